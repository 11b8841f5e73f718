/*
 * Plain data holder pairing a user id with a magazine id; it has no id field, so ViewedDao treats
 * each row as keyless.
 */
package database;

/**
 * Entity mapped to table VIEWED.
 */
public class Viewed {

    private long userID;
    private String magID;

    public Viewed() {
    }

    public Viewed(long userID, String magID) {
        this.userID = userID;
        this.magID = magID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

}
