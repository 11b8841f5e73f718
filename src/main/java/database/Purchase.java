/*
 * Plain data holder for one PURCHASE row: price details, a transaction id and receipt, a
 * registered flag, the buying user's id and a magazine id.
 */
package database;

/**
 * Entity mapped to table PURCHASE.
 */
public class Purchase {

    /**
     * Boxed so it can be null until a rowid is assigned on insert.
     */
    private Long id;
    private String localizedPrice;
    /**
     * Boxed, like priceID and registered, so an absent value is null rather than 0 or false.
     */
    private Double price;
    private Integer priceID;
    /**
     * Three states: true, false, or null when not yet set.
     */
    private Boolean registered;
    private String transID;
    private String transReceipt;
    /**
     * Primitive, so it can never be null and defaults to 0 when the no-argument constructor is
     * used.
     */
    private long userID;
    private String magID;

    public Purchase() {
    }

    /**
     * Arguments follow the field order above; an absent id, price, priceID or registered is passed
     * as null, while userID must always be given.
     */
    public Purchase(Long id, String localizedPrice, Double price, Integer priceID, Boolean registered, String transID, String transReceipt, long userID, String magID) {
        this.id = id;
        this.localizedPrice = localizedPrice;
        this.price = price;
        this.priceID = priceID;
        this.registered = registered;
        this.transID = transID;
        this.transReceipt = transReceipt;
        this.userID = userID;
        this.magID = magID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public void setLocalizedPrice(String localizedPrice) {
        this.localizedPrice = localizedPrice;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getPriceID() {
        return priceID;
    }

    public void setPriceID(Integer priceID) {
        this.priceID = priceID;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getTransReceipt() {
        return transReceipt;
    }

    public void setTransReceipt(String transReceipt) {
        this.transReceipt = transReceipt;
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
