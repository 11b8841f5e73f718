/*
 * Fetches the products, the print subscription provider (extsub) and the promo code texts of one
 * magazine. The constructor keeps the CoverItem and builds the URL from its external id. The
 * handler parses the body whatever the status, attaches the CoverItem to the result, and calls
 * onCallFinished, so a server error reaches the listener as a normal result whose getError is set.
 * The nested types are Gson-filled shapes whose field names match the JSON keys; missing keys
 * leave objects null and numbers 0.
 */
package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

import java.io.Serializable;
import java.util.List;

/**
 * HTTP(S) GET call for the products (single issue, subscriptions), the print subscription provider
 * and the promo code of a magazine. A server error arrives as a response whose getError() is set.
 */
public class MagazineProductsApiCall extends AbstractGenericOverviewApiCall<MagazineProductsApiCall.MagazineProductsResponse> {

    /**
     * Never sent to the server; it only travels with the parsed response, so the listener gets the
     * cover the products belong to.
     */
    private final CoverItem mCoverItem;

    public MagazineProductsApiCall(Context context, CoverItem coverItem) {
        super(context);
        mCoverItem = coverItem;
        // The external id is read here, so a null coverItem throws at construction rather than
        // when the call runs.
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/magazines/" + coverItem.getMagazineExternalId() + "/products");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // Without a listener nothing is parsed.
        if (getGenericListener() == null) {
            return;
        }
        MagazineProductsResponse response = null;
        // Unlike the other calls here, the status is not checked. A 500 with the body
        // {"error":"..."} parses and is delivered through onCallFinished, so callers must check
        // getError.
        try {
            response = new Gson().fromJson(responseString, MagazineProductsResponse.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Null comes from a body that fails to parse, or from an empty body, for which Gson
        // returns null.
        if (response == null) {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode, "no products received");
            return;
        }
        // Set after parsing, because the field is transient and Gson never fills it.
        response.coverItem = mCoverItem;
        getGenericListener().onCallFinished(getUrlString(), response, statusCode);
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    public static class MagazineProductsResponse {
        /**
         * transient keeps Gson from reading or writing this field; it is filled only in
         * onOverviewApiCallResponseReceived.
         */
        private transient CoverItem coverItem;
        /**
         * Set only when the server answers with an error; it is null in a normal answer.
         */
        private String error;
        private List<MagazineProductItem> products;
        private MagazineProductExtsub extsub;
        /**
         * Named after the JSON key; it is exposed as getPromoCode.
         */
        private MagazineProductPromoCode promo_code;

        public CoverItem getCoverItem() {
            return coverItem;
        }

        public String getError() {
            return error;
        }

        public List<MagazineProductItem> getProducts() {
            return products;
        }

        public MagazineProductExtsub getExtsub() {
            return extsub;
        }

        public MagazineProductPromoCode getPromoCode() {
            return promo_code;
        }
    }

    /**
     * One purchasable product of the magazine. subscription_id and quantity are 0 when their keys
     * are missing.
     */
    public static class MagazineProductItem {
        private String product_id;
        private String type;
        private int subscription_id;
        private int quantity;
        private String name;
        /**
         * Kept as the server's string; nothing here interprets it.
         */
        private String trial_period;

        public String getProduct_id() {
            return product_id;
        }

        public String getType() {
            return type;
        }

        public int getSubscriptionId() {
            return subscription_id;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getName() {
            return name;
        }

        public String getTrialPeriod() {
            return trial_period;
        }
    }

    /**
     * A print subscription (PAK) provider of the magazine's group, with the texts of its login page.
     */
    public static class MagazineProductExtsub implements Serializable {
        /**
         * group_id and group_name identify the magazine's group, whose print subscription this
         * provider handles; both are null when absent.
         */
        private String group_id;
        private String group_name;
        private String provider_id;
        /**
         * False both when the server says not activated and when the key is missing.
         */
        private boolean activated;
        private String button_label;
        private String headline;
        private String description;
        private String code_name;
        private String code_param_name;
        /**
         * Both input types are kept as the integers sent by the server; this class does not
         * interpret them.
         */
        private int code_input_type;
        private int code_param_input_type;
        private String loginpage_headline;
        private String loginpage_form_title;
        private String loginpage_button_label;
        private String forget_password_url;
        private String forget_password_label;
        private String web_button;
        private String web_button_url;
        private String web_description;

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getProviderId() {
            return provider_id;
        }

        public boolean isActivated() {
            return activated;
        }

        public String getButtonLabel() {
            return button_label;
        }

        public String getHeadline() {
            return headline;
        }

        public String getDescription() {
            return description;
        }

        public String getCodeName() {
            return code_name;
        }

        public String getCodeParamName() {
            return code_param_name;
        }

        public int getCodeInputType() {
            return code_input_type;
        }

        public int getCodeParamInputType() {
            return code_param_input_type;
        }

        public String getLoginpage_headline() {
            return loginpage_headline;
        }

        public String getLoginpage_form_title() {
            return loginpage_form_title;
        }

        public String getLoginpage_button_label() {
            return loginpage_button_label;
        }

        public String getForget_password_url() {
            return forget_password_url;
        }

        public String getForget_password_label() {
            return forget_password_label;
        }

        public String getWebButton() {
            return web_button;
        }

        public String getWebButtonUrl() {
            return web_button_url;
        }

        public String getWebDescription() {
            return web_description;
        }
    }

    /**
     * The texts shown for entering a promo code; code_name and code_param_name are the labels of
     * the code and its optional extra parameter, like the fields of the same names in
     * MagazineProductExtsub.
     */
    public static class MagazineProductPromoCode implements Serializable {
        private String headline;
        private String title;
        private String description;
        private String button_label;
        private String code_name;
        private String code_param_name;

        public String getHeadline() {
            return headline;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getButtonLabel() {
            return button_label;
        }

        public String getCodeName() {
            return code_name;
        }

        public String getCodeParamName() {
            return code_param_name;
        }
    }
}
