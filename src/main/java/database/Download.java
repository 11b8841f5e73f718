/*
 * Holds one DOWNLOAD row: a user id, a magazine id and a nullable downloaded value. userID is a
 * primitive long, so it is 0 after the no-argument constructor and can never hold null.
 */
package database;

/**
 * Entity mapped to table DOWNLOAD.
 */
public class Download {

    private long userID;
    private String magID;
    private Long downloaded;

    public Download() {
    }

    public Download(long userID, String magID, Long downloaded) {
        this.userID = userID;
        this.magID = magID;
        this.downloaded = downloaded;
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

    public Long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Long downloaded) {
        this.downloaded = downloaded;
    }

}
