/*
 * Plain data holder for one MAGAZINE_VIEWED row: a nullable row id, a magazine id, a date and a
 * user id, which MagazineViewedDao reads and writes in the order of the constructor arguments.
 */
package database;

/**
 * Entity mapped to table MAGAZINE_VIEWED.
 */
public class MagazineViewed {

    /**
     * Boxed so it can stay null before insert; the DAO then lets SQLite assign a rowid and stores
     * it back here.
     */
    private Long id;
    private String magID;
    private java.util.Date magDate;
    private long userID;

    public MagazineViewed() {
    }

    public MagazineViewed(Long id, String magID, java.util.Date magDate, long userID) {
        this.id = id;
        this.magID = magID;
        this.magDate = magDate;
        this.userID = userID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public java.util.Date getMagDate() {
        return magDate;
    }

    public void setMagDate(java.util.Date magDate) {
        this.magDate = magDate;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

}
