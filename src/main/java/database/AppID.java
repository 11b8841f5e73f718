/*
 * Holds one APP_ID row (row key, app id string, user id); AppIDDao fills it from the database and
 * writes it back.
 */
package database;

/**
 * Entity mapped to table APP_ID.
 */
public class AppID {

    private Long id;
    private String appID;
    /**
     * Primitive, so an unset user id is 0, matching the NOT NULL column.
     */
    private long userID;

    public AppID() {
    }

    public AppID(Long id, String appID, long userID) {
        this.id = id;
        this.appID = appID;
        this.userID = userID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

}
