/*
 * Plain data holder for one OFFLINE_TRACKING row: a user id, magazine id, event name, date and a
 * properties string, all nullable, written and read by OfflineTrackingDao in constructor-argument
 * order.
 */
package database;

/**
 * Entity mapped to table OFFLINE_TRACKING.
 */
public class OfflineTracking {

    /**
     * Boxed so it can be null before insert; the DAO stores the assigned rowid back here.
     */
    private Long id;
    private String userID;
    private String magID;
    private String event;
    /**
     * Persisted by the DAO as epoch milliseconds and rebuilt from them on load.
     */
    private java.util.Date date;
    /**
     * Kept as a single text value; nothing here parses or checks its content.
     */
    private String properties;

    public OfflineTracking() {
    }

    public OfflineTracking(Long id, String userID, String magID, String event, java.util.Date date, String properties) {
        this.id = id;
        this.userID = userID;
        this.magID = magID;
        this.event = event;
        this.date = date;
        this.properties = properties;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

}
