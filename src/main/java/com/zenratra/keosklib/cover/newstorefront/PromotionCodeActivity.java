/*
 * Shows a promotion-code entry screen whose texts come from a serialized promo-code product passed
 * in the launching intent, and collects a code plus an optional second parameter. Submitting, by
 * button or keyboard action, sends both values and the magazine id to the PaymentHandler from
 * PaymentHandler.getInstance for validation. The handler reports back through listener callbacks
 * that reveal a success or error view. The activity registers as listener in onCreate and
 * unregisters in onDestroy, and typed text is kept across recreation through saved instance state.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler.ActivityPasser;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall.MagazineProductPromoCode;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.tracking.TrackingManager.TrackingEventType;

public class PromotionCodeActivity extends Activity implements PaymentHandler.PaymentHandlerInstanceListener {
	/**
	 * Instance-state keys for the typed text; a key is written only for a non-empty field, so a
	 * missing key on restore means that field was blank.
	 */
	private static final String EXTRA_CODE = "code";
	private static final String EXTRA_CODE_PARAM = "code_param";
	public static final String EXTRA_PRODUCTS_PROMOTION_CODE = "promotion_code_product";
	public static final String EXTRA_MAGAZINE_ID = "magazine_id";
	private PaymentHandler mPaymentHandler;
	private String mMagazineExternalId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_code);
		
		// The intent holds a nested bundle under this key, and inside it the product is stored
		// under the same key next to the magazine id.
		Bundle codeBundle = getIntent().getBundleExtra(EXTRA_PRODUCTS_PROMOTION_CODE);
		final MagazineProductPromoCode promoCodeproductInfo = (MagazineProductPromoCode)codeBundle.getSerializable(EXTRA_PRODUCTS_PROMOTION_CODE);
		mMagazineExternalId = codeBundle.getString(EXTRA_MAGAZINE_ID);
		
		TextView title = (TextView) findViewById(R.id.promotions_title);
		title.setText(promoCodeproductInfo.getHeadline());

		// The error and success views repeat the main headline, so the same text shows whichever
		// view is visible.
		title = (TextView) findViewById(R.id.promotions_error_title);
		title.setText(promoCodeproductInfo.getHeadline());
	
		title = (TextView) findViewById(R.id.promotions_success_title);
		title.setText(promoCodeproductInfo.getHeadline());
		
		title = (TextView) findViewById(R.id.promotions_login_title);
		title.setText(promoCodeproductInfo.getTitle());
	
		TextView description = (TextView) findViewById(R.id.promotions_login_description);
		description.setText(promoCodeproductInfo.getDescription());
	
		TextView loginButton = (TextView) findViewById(R.id.promotions_login_button);
		loginButton.setText(promoCodeproductInfo.getButtonLabel());
	
		TextView label = (TextView) findViewById(R.id.promotions_login_code);
		label.setText(promoCodeproductInfo.getCodeName());

		OnEditorActionListener editorActionListener = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView inputEdit, int id, KeyEvent event) {
				// Both Done and Go submit the form, and returning false leaves the event
				// unconsumed so the default editor handling still runs.
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO) {
					loginButtonClicked(null);
				}
				return false;
			}
		};
		
		EditText inputEditCode = (EditText) findViewById(R.id.promotions_login_code_edit);
		inputEditCode.setOnEditorActionListener(editorActionListener);
		EditText inputEditCodeParam = (EditText) findViewById(R.id.promotions_login_code_param_edit);
		inputEditCodeParam.setOnEditorActionListener(editorActionListener);
		
		// The parameter label and field are made visible only when the product names a parameter;
		// null or "" leaves them as the layout defines them.
		if (promoCodeproductInfo.getCodeParamName() != null && !promoCodeproductInfo.getCodeParamName().equals("")){
			label = (TextView) findViewById(R.id.promotions_login_code_param);
			label.setText(promoCodeproductInfo.getCodeParamName());
			label.setVisibility(TextView.VISIBLE);
			
			inputEditCodeParam.setVisibility(EditText.VISIBLE);
		}
		
		// Restoring happens after the listeners are attached, so setting text here does not
		// trigger a submission.
		if (savedInstanceState != null) {
			String code = savedInstanceState.getString(EXTRA_CODE);
			if (code != null) {
				inputEditCode.setText(code);
			}
			
			code = savedInstanceState.getString(EXTRA_CODE_PARAM);
			if (code != null) {
				inputEditCodeParam.setText(code);
			}
		}
		
		// The passer lets the handler fetch this activity when it needs one.
		mPaymentHandler = PaymentHandler.getInstance(new ActivityPasser() {
			@Override public Activity getActivity() {
				return PromotionCodeActivity.this;
			}
		});
		// Paired with the removal in onDestroy so callbacks stop reaching this activity once it is
		// gone.
		mPaymentHandler.addPaymentHandlerInstanceListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
		EditText inputEdit = (EditText) findViewById(R.id.promotions_login_code_edit);
		// Empty fields are skipped, so restore leaves them at their layout default.
		CharSequence code = inputEdit.getText().toString();
		if (!code.equals("")) {
			outState.putString(EXTRA_CODE, code.toString());
		}
		
		inputEdit = (EditText) findViewById(R.id.promotions_login_code_param_edit);
		code = inputEdit.getText().toString();
		if (!code.equals("")) {
			outState.putString(EXTRA_CODE_PARAM, code.toString());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		@SuppressWarnings("unused")
		PaymentHandler mPaymentHandler = PaymentHandler.getInstance(new ActivityPasser() {
			@Override public Activity getActivity() {
				return PromotionCodeActivity.this;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		mPaymentHandler.removePaymentHandlerInstanceListener(this);
		super.onDestroy();
	}
	
	public void closeButtonClicked (View view) {
		// Tracked with no extra data before the screen closes.
		TrackingManager.getInstance().trackEvent(TrackingEventType.COUPON_CLOSE_CLICK, null, 0, null);
		finish();
	}

	public void loginButtonClicked (View view) {

		TrackingManager.getInstance().trackEvent(TrackingEventType.COUPON_ACTIVATE_CLICK, null, 0, null);

		EditText inputEdit = (EditText) findViewById(R.id.promotions_login_code_edit);
		EditText inputParamEdit = (EditText) findViewById(R.id.promotions_login_code_param_edit);
		
		String codeParam = null;
		// A hidden parameter field yields null, while a visible but empty one yields "", so
		// validation can tell the two apart.
		if (inputParamEdit.getVisibility() == View.VISIBLE) {
			codeParam = inputParamEdit.getText().toString();
		}
		// The outcome arrives through the listener methods below rather than as a return value.
		mPaymentHandler.startPromoCodeValidation(inputEdit.getText().toString(), codeParam, mMagazineExternalId);
	}
	
	@Override
	public void onPrintAboValidationSuccess () {
		findViewById(R.id.promotions_success_view).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPrintAboValidationError (String errorMessage) {
		// Only reveals the error view; the passed message is not used here.
		findViewById(R.id.promotions_error_view).setVisibility(View.VISIBLE);
	}
	
	/**
	 * This screen takes no action when the code is already assigned.
	 */
	@Override
	public void onCodeAlreadyAssigned(String currentUserId, boolean oldUserHasPurchase, String currentProductExternalId,
			String currentProductName) {
	}
}
