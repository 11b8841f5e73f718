package com.zenratra.keosklib.payment;

import java.io.Serializable;

/**
 * The store's information on one product, for the magazine whose products were queried; sent by
 * {@link PaymentService} in the PRODUCT_INFOS_RETRIEVED broadcast.
 */
public class ProductInfoResult implements Serializable {

    /** The internal magazine ID, or {@link Constants#MAGAZINE_ID_NOT_FOUND}. */
    public String magazineID;

    /**
     * Never null in the results PaymentService builds.
     */
    public ProductInfo productInfo;

    public ProductInfoResult(String magazineID, ProductInfo productInfo) {
        this.magazineID = magazineID;
        this.productInfo = productInfo;
    }

    /**
     * A product as the store knows it.
     */
    public static class ProductInfo implements Serializable {

        /**
         * The product id exactly as it was queried.
         */
        public String productID;

        /** The localized price, "" if the store has none. */
        public String price;

        /**
         * Serializable because a list of results travels as an extra of the broadcast.
         */
        public ProductInfo(String productID, String price) {
            this.productID = productID;
            this.price = price;
        }
    }
}
