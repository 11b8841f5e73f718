/*
 * Builds the list of subscription offers for one magazine cover and shows each as a price button.
 * The constructor filters the server's product list down to subscription products that have a
 * store price, then keeps those whose subscribed state (checked against the locally stored
 * subscriptions) equals showOnlyIfSubscribed. onBindViewHolder looks up the store price again for
 * each kept product, builds the button label and stores the matching ProductInfoResult and
 * subscription id on the holder. The click listener reads those holder fields to log a tracking
 * event by quantity and then start the purchase through PaymentHandler. Buttons get a click
 * listener only when the adapter lists products not yet subscribed.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Util;

import database.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    // The items to display in your RecyclerView
    private ArrayList<MagazineProductsApiCall.MagazineProductItem> mProducts;
    /**
     * Store lookup results, kept so onBindViewHolder can match each product to its price by
     * product id.
     */
    private ArrayList<ProductInfoResult> mProductInfoResults;
    private CoverItem mCoverItem;
    private Activity mActivity;
    /**
     * False when the adapter lists already-subscribed products, so those buttons get no click
     * listener at all.
     */
    private boolean mClickEnabled;

    public SubscriptionAdapter(final CoverItem coverItem, final Activity activity,
                               final MagazineProductsApiCall.MagazineProductsResponse productApiResponse,
                               final ArrayList<ProductInfoResult> productInfoResults, boolean showOnlyIfSubscribed) {
        mProductInfoResults = productInfoResults;
        mActivity = activity;
        mCoverItem = coverItem;
        mClickEnabled = !showOnlyIfSubscribed;

        // Read once here, so subscriptions stored later are not reflected until a new adapter is
        // built.
        List<Subscription> subscriptions = DatabaseFacade.getSubscriptions(activity);

        // check which products are subscription-products and set up the ArrayList for the RecyclerView
        mProducts = new ArrayList<>();
        for (MagazineProductsApiCall.MagazineProductItem product : productApiResponse.getProducts()) {
            for (ProductInfoResult productInfoResult : productInfoResults) {
                // A product qualifies only if the store returned a price for its id that is
                // neither null nor empty and its type is one of the two subscription types; all
                // other products are dropped.
                if (productInfoResult.productInfo.productID.equals(product.getProduct_id())
                        && productInfoResult.productInfo.price != null && !"".equals(productInfoResult.productInfo.price)
                        && (product.getType().equals("subscription") || product.getType().equals("autorenewable-subscription"))) {

                    // check if this product is already subscribed => it is shown only if that matches showOnlyIfSubscribed
                    boolean alreadySubscribed = false;
                    for (Subscription subscription : subscriptions) {
                        // A product counts as subscribed when any stored subscription's price id
                        // equals the product's subscription id.
                        if (product.getSubscriptionId() == subscription.getPriceID().intValue()) {
                            alreadySubscribed = true;
                            break;
                        }
                    }

                    // Example: with showOnlyIfSubscribed false, a product the user already holds
                    // is skipped and an unheld one is added; with true, the reverse.
                    if (alreadySubscribed == showOnlyIfSubscribed) {
                        mProducts.add(product);
                    }
                }
            }
        }
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder; the click listener dereferences it, so the holder must have
         * been bound to a matching product before a tap.
         */
        public ProductInfoResult mProductInfoResult;
        /**
         * Copied from the bound product and passed to startPurchase.
         */
        public int mSubscriptionId;
        public TextView mTextView;

        public SubscriptionViewHolder(TextView textView, boolean clickEnabled) {
            super(textView);
            mTextView = textView;

            // Styling is applied once when the holder is created, not on each bind.
            Util.setNewStorefrontSecondaryButtonColor(mTextView);

            if (clickEnabled) {
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Track the click by subscription length
                        for (MagazineProductsApiCall.MagazineProductItem product : mProducts) {
                            // Finds the bound product by matching its product id to the holder's
                            // store info, then maps its quantity to a tracking event.
                            if (product.getProduct_id().equals(mProductInfoResult.productInfo.productID)) {
                                // Quantities 7, 30, 60, 90 and 180 each map to their own event,
                                // 360 and 365 both map to the twelve-month event, and any other
                                // quantity logs nothing.
                                switch (product.getQuantity()) {
                                    case 7:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_7DAYS_CLICK, mCoverItem, 0, null);
                                        break;
                                    case 30:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_1MONTH_CLICK, mCoverItem, 0, null);
                                        break;
                                    case 60:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_2MONTHS_CLICK, mCoverItem, 0, null);
                                        break;
                                    case 90:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_3MONTHS_CLICK, mCoverItem, 0, null);
                                        break;
                                    case 180:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_6MONTHS_CLICK, mCoverItem, 0, null);
                                        break;
                                    case 360:
                                    case 365:
                                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SUBSCRIPTION_12MONTHS_CLICK, mCoverItem, 0, null);
                                        break;
                                }
                            }
                        }

                        // The purchase starts only after tracking, using the magazine id from the
                        // store info, the cover's external id, title and owner id, and the
                        // subscription id stored at bind time; the ActivityPasser hands the
                        // adapter's activity to PaymentHandler.
                        PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
                            @Override
                            public Activity getActivity() {
                                return mActivity;
                            }
                        }).startPurchase(mProductInfoResult.magazineID,
                                mCoverItem.getMagazineExternalId(),
                                mProductInfoResult.productInfo.productID,
                                mCoverItem.getTitle(),
                                mSubscriptionId,
                                mCoverItem.getOwnerId(),
                                Constants.PurchaseType.SUBSCRIPTION);
                    }
                });
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                     int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_item, parent, false);

        // The cast requires the root view of subscription_item to be a TextView.
        TextView tv = (TextView) v;
        // The click flag is fixed per adapter, so every holder it creates shares the same
        // clickability.
        SubscriptionViewHolder vh = new SubscriptionViewHolder(tv, mClickEnabled);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, final int position) {
        // Get element from your dataset at this position
        // - replace the contents of the view with that element

        MagazineProductsApiCall.MagazineProductItem magazineProductItem = mProducts.get(position);

        // Stays empty, giving a blank button, if no store result matches this product's id.
        String buttonTitle = "";
        // If several store results share the id, each one overwrites the label and holder fields,
        // so the last match wins.
        for (ProductInfoResult productInfoResult : mProductInfoResults) {
            if (productInfoResult.productInfo.productID.equals(magazineProductItem.getProduct_id())) {
                // Default label, e.g. name "Digital" and price "4,99" give "Digital 4,99"; it is
                // kept for quantities with no dedicated string, such as 7 or 60.
                buttonTitle = magazineProductItem.getName() + " " + productInfoResult.productInfo.price;
                switch (magazineProductItem.getQuantity()) {
                    case 30:
                        buttonTitle = mActivity.getResources().getString(R.string.new_storefront_buy_label_monthly, productInfoResult.productInfo.price);
                        break;
                    case 90:
                        buttonTitle = mActivity.getResources().getString(R.string.new_storefront_buy_label_quarterly, productInfoResult.productInfo.price);
                        break;
                    case 180:
                        buttonTitle = mActivity.getResources().getString(R.string.new_storefront_buy_label_halfyearly, productInfoResult.productInfo.price);
                        break;
                    case 365:
                    case 360:
                        buttonTitle = mActivity.getResources().getString(R.string.new_storefront_buy_label_yearly, productInfoResult.productInfo.price);
                        break;
                }
                // A non-empty trial period wraps the label chosen above in the free-trial format
                // string, with the trial period as the first argument.
                if (magazineProductItem.getTrialPeriod() != null && !magazineProductItem.getTrialPeriod().equals("")) {
                    buttonTitle = String.format(mActivity.getResources().getString(R.string.new_storefront_free_trial_label), magazineProductItem.getTrialPeriod(), buttonTitle);
                }

                // Overwritten whenever a match is found, so a recycled holder points at the store
                // info of the product it now shows.
                holder.mProductInfoResult = productInfoResult;
                holder.mSubscriptionId = magazineProductItem.getSubscriptionId();
            }
        }

        holder.mTextView.setText(buttonTitle);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts only the products kept by the constructor's filter.
        return mProducts.size();
    }
}
