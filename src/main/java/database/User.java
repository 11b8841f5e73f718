/*
 * Plain data holder for one USER row: an email, a password, an app id and a payment user id, all
 * strings, plus a nullable row id.
 */
package database;

/**
 * Entity mapped to table USER.
 */
public class User {

    /**
     * Boxed so it can be null until SQLite assigns a rowid on insert.
     */
    private Long id;
    private String email;
    /**
     * Kept as the exact string it is given; nothing in this class transforms it.
     */
    private String password;
    private String appID;
    private String paymentUserID;

    public User() {
    }

    public User(Long id, String email, String password, String appID, String paymentUserID) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.appID = appID;
        this.paymentUserID = paymentUserID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPaymentUserID() {
        return paymentUserID;
    }

    public void setPaymentUserID(String paymentUserID) {
        this.paymentUserID = paymentUserID;
    }

}
