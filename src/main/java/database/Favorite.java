/*
 * Pairs a user id with a magazine id for one FAVORITE row; userID is a primitive long that
 * defaults to 0 and cannot be null.
 */
package database;

/**
 * Entity mapped to table FAVORITE.
 */
public class Favorite {

    private long userID;
    private String magID;

    public Favorite() {
    }

    public Favorite(long userID, String magID) {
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
