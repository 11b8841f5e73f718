/*
 * Shows an inline buy panel over a magazine reader, with the issue's cover, a single-issue price
 * button and buttons for subscriptions, provider access and promotion codes. The host inflates the
 * view, then calls setActivity and setCoverItem, and later passes in the product response.
 * Inflation runs init, which finds the child views and wires their click handlers.
 * setMagazineProducts checks the response and then runs initPrices, which pulls products and store
 * prices from the shared PaymentHandler and decides which buttons appear. The cover download ends
 * by resizing the cover view to fit device-dependent bounds.
 */
package com.zenratra.keosklib.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.cover.AuthServiceManagerCallback;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.newstorefront.PromotionCodeActivity;
import com.zenratra.keosklib.cover.newstorefront.ProvidersActivity;
import com.zenratra.keosklib.cover.newstorefront.SubscriptionActivity;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.smarticle.SmarticleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MagazineViewerBuyView extends RelativeLayout {
    /**
     * Set by setActivity. hide, every click handler and the ActivityPasser read it, so it must be
     * set before the panel is shown or used.
     */
    private Activity mActivity;
    private ImageView mCoverImageView;
    private AppCompatTextView mSingleButton;
    private AppCompatTextView mSubscriptionButton;
    private AppCompatTextView mMySubscriptionButton;
    private AppCompatTextView mPakButton;
    private AppCompatTextView mPromoCodeButton;
    private TextView mCloseButton;
    /**
     * Fully transparent placeholder shown in the cover view while the large cover downloads.
     */
    private Drawable mTransparentDrawable = new ColorDrawable(0);
    /**
     * Records a hideCloseButton request made before inflation, when mCloseButton does not exist
     * yet. init applies it.
     */
    private boolean mNeedToHideCloseButton = false;

    private MagazineProductsApiCall.MagazineProductsResponse mMagazineProducts;
    private CoverItem mCoverItem;
    private PaymentHandler mPaymentHandler;
    private ImageDownloader mImageDownloader;
    /**
     * Gives PaymentHandler the activity on demand. Each call returns the current mActivity, so a
     * later setActivity is seen without building a new passer.
     */
    private PaymentHandler.ActivityPasser mActivityPasser;

    public MagazineViewerBuyView(Context context) {
        super(context);
    }

    public MagazineViewerBuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineViewerBuyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children can only be looked up once inflation is done, so every findViewById and
        // listener setup waits until this point.
        super.onFinishInflate();

        init();
    }

    private void init() {
        mCloseButton = (TextView)findViewById(R.id.magazine_viewer_buy_close_button);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.INLINESTOREFRONT_CLOSE_CLICK, mCoverItem, 0, null);

                hide();
            }
        });

        // Applies a hideCloseButton call that came before inflation.
        if (mNeedToHideCloseButton)
            mCloseButton.setVisibility(GONE);
            
        mCoverImageView = (ImageView)findViewById(R.id.magazine_viewer_buy_cover);
        mSingleButton = (AppCompatTextView)findViewById(R.id.magazine_viewer_buy_single_button);
        mSubscriptionButton = (AppCompatTextView)findViewById(R.id.magazine_viewer_buy_subscribe_button);
        mMySubscriptionButton = (AppCompatTextView)findViewById(R.id.magazine_viewer_buy_my_subscription_button);
        mPakButton = (AppCompatTextView)findViewById(R.id.magazine_viewer_buy_pak_button);
        mPromoCodeButton = (AppCompatTextView)findViewById(R.id.magazine_viewer_buy_promo_code_button);

        Util.setNewStorefrontPrimaryButtonColor(mSingleButton);
        Util.setNewStorefrontSecondaryButtonColor(mSubscriptionButton);
        Util.setNewStorefrontSecondaryButtonColor(mMySubscriptionButton);
        Util.setNewStorefrontSecondaryButtonColor(mPakButton);
        Util.setNewStorefrontSecondaryButtonColor(mPromoCodeButton);
        
        File coversPath = null;

        // If external storage is not mounted, the exception is swallowed and coversPath stays
        // null. The downloader is then built with a null folder.
        try {
            coversPath = Paths.createFolder(Paths.getPath(getContext(), Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e1) { e1.printStackTrace(); }

        mImageDownloader = new ImageDownloader(true, coversPath, 50, 30, -1, null);
        
        mPromoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.INLINESTOREFRONT_COUPON_CLICK, mCoverItem, 0, null);

                // Reads the products from the payment handler's store rather than from
                // mMagazineProducts. The promo code object is taken from that response.
                MagazineProductsApiCall.MagazineProductsResponse response =
                        mPaymentHandler.getMagazineProducts(mCoverItem.getMagId());
                
                Intent promotionCodeActivityIntent = new Intent(getContext(), PromotionCodeActivity.class);
                Bundle bundle = new Bundle();
                // The promo code product and the magazine id go into a nested Bundle. That Bundle
                // is then stored under the same "promotion_code_product" key as the intent extra.
                bundle.putSerializable("promotion_code_product", response.getPromoCode());
                bundle.putString("magazine_id", mCoverItem.getMagazineExternalId());
                promotionCodeActivityIntent.putExtra("promotion_code_product", bundle);
                mActivity.startActivity(promotionCodeActivityIntent);
            }
        });
        
        mSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.INLINESTOREFRONT_SUBSCRIPTION_CLICK, mCoverItem, 0, null);

                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                intent.putExtra("coverItem", mCoverItem);
                mActivity.startActivity(intent);
            }
        });

        mPakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.INLINESTOREFRONT_PAK_CLICK, mCoverItem, 0, null);

                // When Auth0 is on, the providers screen opens only for a logged-in user.
                // Otherwise any stored Auth0 group ids are cleared and the login flow starts, and
                // the providers screen is not opened by this tap. Without Auth0 it opens at once.
                if (AppConfig.getInstance().getUseAuth0()) {
                    final AuthServiceManager authManager = AuthServiceManager.getInstance();
                    authManager.checkLoginStatus(mActivity, false, new AuthServiceManagerCallback() {
                        @Override
                        public void loginStatus(boolean isLoggedIn, Map<String, Object> userInfo) {
                            if (isLoggedIn) {
                                Intent intent = new Intent(mActivity, ProvidersActivity.class);
                				intent.putExtra("group_id", mCoverItem.getGroupExternalId());
                				mActivity.startActivity(intent);
                            } else {
                            	Util.setAuth0GroupIds(null);
                                authManager.login(mActivity);
                            }
                        }
                    });
                }
                else {
                    Intent intent = new Intent(getContext(), ProvidersActivity.class);
    				intent.putExtra("group_id", mCoverItem.getGroupExternalId());
    				mActivity.startActivity(intent);
                }
            }
        });
        
        // Created last in init. initPrices hands it to PaymentHandler.getInstance, so prices must
        // not be set up before inflation.
        mActivityPasser = new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return mActivity;
            }
        };
    }

    /**
     * Can be called before or after inflation. After inflation the button is hidden at once.
     * Before it, the request is stored in mNeedToHideCloseButton.
     */
    public void hideCloseButton() {
        if (mCloseButton != null)
            mCloseButton.setVisibility(GONE);
        else
            mNeedToHideCloseButton = true;
    }

    public void show() {
        // Animates in only from GONE, so repeated calls do not restart the slide.
        if (getVisibility() == GONE)
            Util.translateAnimation(this, 1.0f, 0.0f, 0.0f, 0.0f, true, false, null);
    }
    
    public void hide() {
        // Exact class comparison: only MagazineViewer and SmarticleActivity themselves, not
        // subclasses, get their toolbar auto-hide turned back on. For any other activity only the
        // slide-out runs.
        if (mActivity.getClass() == MagazineViewer.class){
            MagazineViewer mViewer = (MagazineViewer)mActivity;
            mViewer.mMagazineToolbar.setCanHideToolbar(true);
        }else if(mActivity.getClass() == SmarticleActivity.class){
            SmarticleActivity mSmarticleActivity = (SmarticleActivity) mActivity;
            mSmarticleActivity.mMagazineToolbar.setCanHideToolbar(true);
        }
        // Animates out only while VISIBLE, so a second hide does nothing.
        if (getVisibility() == VISIBLE)
            Util.translateAnimation(this, 0.0f, 1.0f, 0.0f, 0.0f, false, true, null);
    }
    
    /**
     * Must run after inflation, since mImageDownloader and mCoverImageView are created in init. It
     * must also run before setMagazineProducts, which compares against mCoverItem.
     */
    public void setCoverItem(CoverItem coverItem) {
        mCoverItem = coverItem;
        
        // Passes the cover's update timestamp along with the URL. The cover view is resized only
        // on onDownloadFinished. Aborted or cancelled downloads leave the view at its layout size.
        mImageDownloader.downloadImage(coverItem.getLargeCoverUrl(), mCoverImageView, mTransparentDrawable, null, new ImageDownloader.SimpleImageDownloadListener() {
            @Override
            public void onDownloadAborted(boolean cancelled, String statusData) { }
            @Override
            public void onDownloadStarted() { }
            @Override
            public void onDownloadFinished(ImageView downloadedImage) {
                computeCenterImageDimensions();
            }
        }, 0, coverItem.getUpdateTimestamp());
    }
    
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setMagazineProducts(MagazineProductsApiCall.MagazineProductsResponse
            magazineProducts) {

        // Drops null responses, error responses and responses whose cover has a different magazine
        // id than the current cover. An answer for another cover therefore cannot change this
        // panel's buttons.
        if ((magazineProducts != null) && (magazineProducts.getError() == null) &&
                magazineProducts.getCoverItem().getMagId().equals(mCoverItem.getMagId())) {
                    
            mMagazineProducts = magazineProducts;
            
            initPrices();
        }
    }

    private void initPrices() {
        
    // The payment handler is looked up here, not in init. The promo code click handler uses
    // mPaymentHandler, so it needs initPrices to have run first.
    mPaymentHandler = PaymentHandler.getInstance(mActivityPasser);
    boolean wasMagazinePurchased = DatabaseFacade.wasMagazinePurchased(null, getContext(), mCoverItem.getMagId());
    
    MagazineProductsApiCall.MagazineProductsResponse magazineProductsResponse =
            this.mPaymentHandler.getMagazineProducts(mCoverItem.getMagId());
    
    ArrayList<ProductInfoResult> productData = this.mPaymentHandler.getProductInfo(mCoverItem.getMagId());
        
    // With no product response in the handler, every button keeps whatever visibility it already
    // had.
    if (magazineProductsResponse == null)
        return;

    // Buying buttons are considered only when the response lists products and the cover is for
    // sale. Otherwise the single, subscribe and my-subscription buttons are hidden.
    if (magazineProductsResponse.getProducts() != null && mCoverItem.isForSale()) {
        boolean subs = DatabaseFacade.wasSubscriptionPurchased(null, magazineProductsResponse);
        
        // "My subscription" appears only when this issue was bought and a subscription from this
        // response was bought too.
        if(wasMagazinePurchased) {

            if (subs)
            	mMySubscriptionButton.setVisibility(VISIBLE);
            else
            	mMySubscriptionButton.setVisibility(GONE);
        } else {
        	mMySubscriptionButton.setVisibility(GONE);
        }
            
            if (productData != null && productData.size() != 0) {
                final ArrayList<ProductInfoResult> tmpProductData = productData;

                boolean foundSubscriptionButton = false;

                // Each server product is matched to the store price entry with the same product
                // id. The inner loop breaks at the first match that has a non-empty price. A
                // matching entry with a null or empty price is skipped, and the search goes on to
                // later entries.
                for (int i=0; i<magazineProductsResponse.getProducts().size(); i++) {
                    MagazineProductsApiCall.MagazineProductItem productDataFromList =
                            magazineProductsResponse.getProducts().get(i);

                    for (final ProductInfoResult productInfoResult : tmpProductData) {
                        if (productInfoResult.productInfo.productID.equals(productDataFromList.getProduct_id())) {
                            if (productInfoResult.productInfo.price != null) {
                                if (!"".equals(productInfoResult.productInfo.price)) {
                                    // Non-consumable products drive the single-issue button. It
                                    // shows a price label and starts a SINGLE_ISSUE purchase. It
                                    // is hidden if this magazine was already bought. If several
                                    // non-consumables match, the last one processed sets the label
                                    // and the listener.
                                    if (productDataFromList.getType().equals("non-consumable")) {
                                        if(!wasMagazinePurchased) {
                                        	
                                            String price = productInfoResult.
                                                    productInfo.price;
                                            
                                            // Example: with price "2,99", the buy template is
                                            // filled with "2,99". If the product has the trial
                                            // period "7 days", that result is wrapped again by the
                                            // free-trial template together with "7 days".
                                            String label = String.format(getResources().
                                                    getString(R.string.new_storefront_buy_label), price);
                                            
                                            // if there is free trial show it on button
                                            if(productDataFromList.getTrialPeriod() != null && !productDataFromList.getTrialPeriod().equals(""))
                                            	label = String.format(getResources().
                                                        getString(R.string.new_storefront_free_trial_label),
                                                        productDataFromList.getTrialPeriod(), label);
                                            
                                            mSingleButton.setText(label);
                                            // The listener captures this product's match, so a tap
                                            // buys the product whose price is shown on the button.
                                            mSingleButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                	TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.INLINESTOREFRONT_SINGLEPURCHASE_CLICK, mCoverItem, 0, null);

                                                	PaymentHandler.getInstance(mActivityPasser).
                                                            startPurchase(
                                                                    productInfoResult.magazineID,
                                                                    mCoverItem.getMagazineExternalId(), 
                                                                    productInfoResult.productInfo.productID, 
                                                                    mCoverItem.getTitle(),
                                                                    productDataFromList.getSubscriptionId(),
                                                                    mCoverItem.getOwnerId(),
                                                                    Constants.PurchaseType.SINGLE_ISSUE
                                                                    );
                                                }
                                            });
                                            mSingleButton.setVisibility(VISIBLE);
                                        } else {
                                            mSingleButton.setVisibility(GONE);
                                        }

                                    } else if (productDataFromList.getType().equals("subscription") ||
                                            (productDataFromList.getType().equals("autorenewable-subscription"))) {
                                        // A priced subscription or auto-renewable subscription
                                        // only decides whether the subscribe button is visible.
                                        // SubscriptionActivity handles the choice of plan.
                                        foundSubscriptionButton = true;

                                        
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }

                // Set only after all products are scanned, so a single priced subscription
                // anywhere in the list is enough to show the button.
                if (foundSubscriptionButton)
                    mSubscriptionButton.setVisibility(VISIBLE);
                else
                    mSubscriptionButton.setVisibility(GONE);
            } else
                this.mPaymentHandler.getProductInfo(mCoverItem.getMagId());
        } else {
            mSingleButton.setVisibility(View.GONE);
            mSubscriptionButton.setVisibility(View.GONE);
            mMySubscriptionButton.setVisibility(View.GONE);
        }

        // Provider and promo code buttons are independent of the for-sale check above. Both are
        // hidden once this issue was bought.
        if (!wasMagazinePurchased) {
        	// With Auth0 on, the provider button always shows the auth label and ignores the
        	// response's external subscription. Without Auth0 it shows only when the response has
        	// an external subscription, using that entry's label.
        	if(AppConfig.getInstance().getUseAuth0()) {
       	            mPakButton.setVisibility(View.VISIBLE);
       	            mPakButton.setText(getContext().getString(R.string.auth_button_label));
       	        } else if (magazineProductsResponse.getExtsub() != null) {
            mPakButton.setVisibility(View.VISIBLE);
            mPakButton.setText(magazineProductsResponse.getExtsub().getButtonLabel());
        } else {
            mPakButton.setVisibility(View.GONE);
        }
            
            // The promo code button appears with the server's label only when the response carries
            // a promo code. The promo code click handler reads that same object.
            if (magazineProductsResponse.getPromoCode() != null) {
                mPromoCodeButton.setVisibility(View.VISIBLE);
                mPromoCodeButton.setText(magazineProductsResponse.getPromoCode().getButtonLabel());
            } else {
                mPromoCodeButton.setVisibility(View.GONE);
            }
        } else {
            mPakButton.setVisibility(View.GONE);
            mPromoCodeButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Scales the cover view so it fits both a fixed width and a maximum height, chosen by device
     * class, while keeping the image's height-to-width ratio. With no drawable there is nothing to
     * measure, and the layout is left as it is.
     */
    private void computeCenterImageDimensions() {
        final Drawable drawable = mCoverImageView.getDrawable();

        if (drawable == null)
            return;

        // Height over width. For example, a 600×900 cover gives 1.5.
        float drawableAspectRatio = (float)drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
        float centerImageWidth = 0;
        float centerImageHeight = 0;
        float maxAvailableHeight = 0;
        
        // Tablets with a smallest width under 720 get 290 by 450 dp limits, larger tablets 410 by
        // 550 dp, and phones 267 by 356 dp.
        if (Dimensions.isTablet(getResources())) {
            if (Dimensions.getSmallestWidthDpi(getResources()) < 720) {
                centerImageWidth = Util.dpToPx(290);
                maxAvailableHeight = Util.dpToPx(450);
            } else {
                centerImageWidth = Util.dpToPx(410);
                maxAvailableHeight = Util.dpToPx(550);
            }
        } else {
            centerImageWidth = Util.dpToPx(267);
            maxAvailableHeight = Util.dpToPx(356);
        }
        
        centerImageHeight = centerImageWidth * drawableAspectRatio;
        
        // When the width-first height is too tall, the height is capped and the width is shrunk to
        // match. On a phone a ratio of 1.5 gives 267×1.5 = 400.5 dp, which is over 356. The height
        // becomes 356 dp and the width 356×(600/900) ≈ 237.3 dp.
        if (centerImageHeight > maxAvailableHeight) {
            float drawableAspectRatioInverse = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            centerImageHeight = maxAvailableHeight;
            centerImageWidth = maxAvailableHeight * drawableAspectRatioInverse;
        }

        LayoutParams folderLayoutParams = (LayoutParams)mCoverImageView.getLayoutParams();
        
        // Without layout params, for example before the view is attached to a parent, the computed
        // size is dropped.
        if (folderLayoutParams != null) {
            // Rounded to whole pixels because layout params take int sizes. Setting the params
            // again makes the view lay itself out anew at the new size.
            folderLayoutParams.width =  Math.round(centerImageWidth);
            folderLayoutParams.height = Math.round(centerImageHeight);
            mCoverImageView.setLayoutParams(folderLayoutParams);
        }
    }

}
