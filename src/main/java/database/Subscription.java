/*
 * Plain data holder for one SUBSCRIPTION row, filled either through the all-fields constructor or
 * through the no-argument constructor and the setters. The Integer and String fields may be null,
 * while userID and canceled are primitives and so default to 0 and false.
 */
package database;

/**
 * Entity mapped to table SUBSCRIPTION.
 */
public class Subscription {

    private Integer priceID;
    private Integer quantity;
    private Integer subscriptionID;
    private String type;
    private long userID;
    /**
     * SubscriptionDao stores this as 1 or 0, and a NULL or non-positive stored value reads back as
     * false.
     */
    private boolean canceled;

    /**
     * Leaves every field at its default, so userID is 0 and canceled is false until they are set.
     */
    public Subscription() {
    }

    public Subscription(Integer priceID, Integer quantity, Integer subscriptionID, String type, long userID, boolean canceled) {
        this.priceID = priceID;
        this.quantity = quantity;
        this.subscriptionID = subscriptionID;
        this.type = type;
        this.userID = userID;
        this.canceled = canceled;
    }

    public Integer getPriceID() {
        return priceID;
    }

    public void setPriceID(Integer priceID) {
        this.priceID = priceID;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(Integer subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

}
