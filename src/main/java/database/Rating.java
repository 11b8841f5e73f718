/*
 * Plain data holder pairing a rating value with a user id and a magazine id; it carries no id
 * field of its own.
 */
package database;

/**
 * Entity mapped to table RATING.
 */
public class Rating {

    /**
     * Boxed so a missing rating is null rather than 0.0.
     */
    private Double rating;
    private long userID;
    private String magID;

    public Rating() {
    }

    public Rating(Double rating, long userID, String magID) {
        this.rating = rating;
        this.userID = userID;
        this.magID = magID;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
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
