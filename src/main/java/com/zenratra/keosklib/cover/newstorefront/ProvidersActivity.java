/*
 * Lets a reader unlock print-subscription access through a provider's login form or, when the app
 * config selects Auth0, shows the signed-in account and its subscribed groups. Without Auth0,
 * onCreate fetches the provider list in the background. It then either opens the login form for
 * the group passed in the intent, or splits the providers into activated ones (listed with a
 * logout option) and not-activated ones (a tappable list fed by ProvidersAdapter). Login, reassign
 * and logout requests go through the shared PaymentHandler, and results come back through the
 * listener callbacks here, which stop the loading animation and clear mIsLoggingIn.
 * mSelectedProvider holds the provider whose form is showing, and the form's buttons read it.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.WebViewActivity;
import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.cover.AuthServiceManagerCallback;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.overview.GroupWithLatestIssueDownloadApiCall;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionListProviders;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProvidersActivity extends Activity implements PaymentHandler.PaymentHandlerInstanceListener{
    /**
     * Full provider list from the last download, activated and not; null until the callback in
     * loadProvidersList fills it. showProvidersList and the non-Auth0 logout loop both walk it.
     */
    private List<MagazineProductsApiCall.MagazineProductExtsub> mProviders;

    //RecyclerView
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter each time showProvidersList runs.
     */
    private ProvidersAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    //PaymentHandler
    private PaymentHandler mPaymentHandler;

    /**
     * Provider whose login form is showing; only showLoginView sets it. onSaveInstanceState saves
     * state only when it is non-null, and onPrintAboValidationSuccess treats null as a success
     * that came from some other provider.
     */
    private MagazineProductsApiCall.MagazineProductExtsub mSelectedProvider = null;
    /**
     * Group whose login form should open directly; it comes from the intent extra, or from the
     * saved bundle after recreation, and is matched against each provider's group id once the list
     * arrives.
     */
    private String mGroupId = null;

    /**
     * Bundle keys for the typed code and second parameter; the group id is saved under
     * EXTRA_GROUP_ID, the same key the intent uses, so onCreate reads both sources with one name.
     */
    private static final String EXTRA_PAK_CODE = "pak_code";
    private static final String EXTRA_PAK_CODE_PARAM = "pak_code_param";

    //Auth0
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    /**
     * Set when the Auth0 profile page is opened, so the next onResume re-checks login and rebuilds
     * the group ids. It is cleared before that check starts, so the check runs once per profile
     * visit.
     */
    private boolean mRefreshTheIdToken = false;
    /**
     * Cleared when onResume starts an app-metadata validation, so the success that follows does
     * not pop up the success view. onPrintAboValidationSuccess sets it back to true afterwards, so
     * only that one success is muted.
     */
    private boolean mCanShowSuccessView = true;
    /**
     * Blocks a second submit, such as the Done key followed by the button, while a validation is
     * in flight. Each of the three PaymentHandler result callbacks clears it.
     */
    private boolean mIsLoggingIn = false;

    // Constants
    private static final String CHROME_BETA = "com.android.chrome.beta";
    private static final String CHROME_DEV = "com.android.chrome.dev";
    private static final String CHROME_SYSTEM = "com.google.android.apps.chrome";
    private static final String CHROME_STABLE = "com.android.chrome";
    /**
     * A browser counts as a custom-tabs provider in getBestBrowserPackage only if it resolves a
     * service for this action.
     */
    private static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";
    private static final long MAX_WAIT_TIME_SECONDS = 1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_providers);

        // EditText Listener for handling ENTER and GO button
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Go both submit the form. Returning false leaves the event unconsumed,
                // so the default handling for the key still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    // The view argument is not read by loginButtonClicked, so null is passed.
                    loginButtonClicked(null);
                }
                return false;
            }
        };

        // Add Listener to both (login, password) EditText views
        EditText codeEdit = ((EditText)findViewById(R.id.providers_login_code_edit));
        codeEdit.setOnEditorActionListener(editorActionListener);
        EditText passwordEdit = ((EditText)findViewById(R.id.providers_login_code_param_edit));
        passwordEdit.setOnEditorActionListener(editorActionListener);

        // Check if some Intent Extras are set
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);

        // Check if Extras need to be loaded (e.g. after rotating screen)
        if (mGroupId == null && savedInstanceState != null) {
            mGroupId = savedInstanceState.getString(EXTRA_GROUP_ID);
            String code = savedInstanceState.getString(EXTRA_PAK_CODE);
            String code_param = savedInstanceState.getString(EXTRA_PAK_CODE_PARAM);
            if (code != null) {
                ((EditText) findViewById(R.id.providers_login_code_edit)).setText(code);
            }
            if (code_param != null) {
                ((EditText)findViewById(R.id.providers_login_code_param_edit)).setText(code_param);
            }
        }

        //Paymenthandler
        mPaymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return ProvidersActivity.this;
            }
        });
        mPaymentHandler.addPaymentHandlerInstanceListener(this);

        // Check which Login-Method should be shown (Auth0 or PrintAbo)
        // Show logout view if user is logged in or list of providers if the user isn't
        if (AppConfig.getInstance().getUseAuth0()) {
            if (AuthServiceManager.getInstance().getIsLoggedIn()) {
                showAuth0Logout();
            }
        } else {
            loadProvidersList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The returned handler is discarded; the call only passes this activity to the handler
        // again on each resume.
        PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return ProvidersActivity.this;
            }
        });

        // Runs once after the profile page was opened (see profileButtonClicked). It re-reads the
        // login and rebuilds the subscription group ids from the returned user info.
        if (AppConfig.getInstance().getUseAuth0() && mRefreshTheIdToken) {
            mRefreshTheIdToken= false;
            AuthServiceManager.getInstance().checkLoginStatus(ProvidersActivity.this, true, new AuthServiceManagerCallback() {
                @Override
                public void loginStatus(boolean isLoggedIn, Map<String, Object> userInfos) {

                    if(isLoggedIn) {
                        for(Map.Entry<String, Object> entry : userInfos.entrySet()) {
                            // The key is matched by suffix, so a prefixed key ending in
                            // app_metadata also matches. The break means only the first match is
                            // used.
                            if(entry.getKey().endsWith("app_metadata")) {
                                // add group ids to Util#auth0CurrentGroupIds
                                ArrayList<String> groupIds = new ArrayList<>();
                                // Example: subscriptions [{gid: "12"}, {name: "x"}] yields
                                // groupIds ["12"]. Entries without a gid are skipped.
                                Map<String, Object> appMetaData = (Map<String, Object>)entry.getValue();
                                if(appMetaData.containsKey("subscriptions")) {
                                    ArrayList<Map<String, Object>> subscriptions = (ArrayList<Map<String, Object>>)appMetaData.get("subscriptions");
                                    for(Map<String, Object> subscription : subscriptions) {
                                        if(subscription.containsKey("gid")) {
                                            groupIds.add((String)subscription.get("gid"));
                                        }
                                    }
                                    // call server based validation
                                    mCanShowSuccessView = false;
                                    mPaymentHandler.startAppMetadataValidation(appMetaData);
                                }
                                // Reached even when app_metadata has no subscriptions, and then an
                                // empty list is passed.
                                Util.setAuth0GroupIds(groupIds);
                                break;
                            }
                        }
                        // The view update is posted with runOnUiThread because this callback is
                        // not assumed to run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fill the app display
                                showAuth0Logout();
                            }
                        });
                    } else {
                        // When logged out, only the animation is stopped and the screen is left as
                        // it is.
                        Util.stopLoadingAnimation();
                    }
                }

            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only an open login form is saved. Its provider's group id becomes the group to reopen,
        // and empty fields are skipped so onCreate leaves them untouched.
        if (mSelectedProvider != null) {
            savedInstanceState.putString(EXTRA_GROUP_ID, mSelectedProvider.getGroup_id());

            EditText codeEdit = ((EditText) findViewById(R.id.providers_login_code_edit));
            EditText codeEditParam = ((EditText) findViewById(R.id.providers_login_code_param_edit));

            String code = codeEdit.getText().toString();
            String code_param = codeEditParam.getText().toString();

            if (!code.equals("")) {
                savedInstanceState.putString(EXTRA_PAK_CODE, code);
            }
            if (!code_param.equals("")) {
                savedInstanceState.putString(EXTRA_PAK_CODE_PARAM, code_param);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so the shared handler stops calling back into this
        // instance.
        mPaymentHandler.removePaymentHandlerInstanceListener(this);
        super.onDestroy();
    }

    public void closeButtonClicked(final View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_CLOSE_CLICK, null, 0, null);
        this.finish();
    }

    /**
     * Reads the code and, only when the provider defines a second parameter, the password field.
     * It then asks the handler to validate with the last argument false. The result arrives in
     * onPrintAboValidationSuccess, onPrintAboValidationError or onCodeAlreadyAssigned.
     */
    public void loginButtonClicked(final View v) {
        // check, if login process is already running
        if(mIsLoggingIn) {
            return;
        }
        // set loading animation & indicate, that login process is running
        Util.startLoadingAnimation(ProvidersActivity.this);
        mIsLoggingIn = true;

        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_LOGIN_CLICK, null, 0, null);

        EditText codeEdit = ((EditText) findViewById(R.id.providers_login_code_edit));
        String code = codeEdit.getText().toString();
        String code_param = null;

        // A null or empty parameter name means the provider uses a single field, and code_param
        // then stays null rather than becoming an empty string.
        if (mSelectedProvider.getCodeParamName() != null && !mSelectedProvider.getCodeParamName().equals("")) {
            EditText passwordEdit = ((EditText) findViewById(R.id.providers_login_code_param_edit));
            code_param = passwordEdit.getText().toString();
        }

        mPaymentHandler.startProviderPrintAboValidation(code, code_param, mSelectedProvider.getProviderId(), false);
    }

    public void forgetPasswordButtonClicked(final View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_PASSWORDRESET_CLICK, null, 0, null);
        showWebView(mSelectedProvider.getForget_password_url());
    }

    public void registerButtonClicked(final View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_REGISTER_CLICK, null, 0, null);
        showWebView(mSelectedProvider.getWebButtonUrl());
    }

    // Validates the entered code again, reassigning it
    public void reassignCodeButtonClicked(final View v) {
        // Hides the error view that onCodeAlreadyAssigned showed, then resends the current inputs
        // with the last argument true. No mIsLoggingIn guard or tracking event is involved on this
        // path.
        Util.startLoadingAnimation(ProvidersActivity.this);

        View errorView = findViewById(R.id.providers_error_view);
        errorView.setVisibility(View.GONE);

        EditText codeEdit = ((EditText) findViewById(R.id.providers_login_code_edit));
        String code = codeEdit.getText().toString();
        String code_param = null;

        if (mSelectedProvider.getCodeParamName() != null && !mSelectedProvider.getCodeParamName().equals("")) {
            EditText passwordEdit = ((EditText) findViewById(R.id.providers_login_code_param_edit));
            code_param = passwordEdit.getText().toString();
        }

        mPaymentHandler.startProviderPrintAboValidation(code, code_param, mSelectedProvider.getProviderId(), true);
    }

    public void logoutButtonClicked(final View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_LOGOUT_CLICK, null, 0, null);

        // Nothing happens until the user confirms. With Auth0, both the handler and the Auth0
        // manager log out. Otherwise there is one handler logout for each distinct provider id
        // among the activated providers.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.PAK_pakLogoutKey);
        adb.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (AppConfig.getInstance().getUseAuth0()) {
                    mPaymentHandler.startLogoutFromAuth0();
                    // call Auth0 logout method
                    AuthServiceManager.getInstance().logout(ProvidersActivity.this);
                } else {
                    // Several activated entries can share a provider id, and the set collapses
                    // them. Example: activated ids A, A, B give two startLogout calls, one for A
                    // and one for B.
                    Set<String> uniqueProviderIds = new HashSet<String>();

                    for (int i = 0; i < mProviders.size(); i++) {
                        MagazineProductsApiCall.MagazineProductExtsub e = mProviders.get(i);
                        if (e.isActivated()) {
                            uniqueProviderIds.add(e.getProviderId());
                        }
                    }

                    Iterator<String> it = uniqueProviderIds.iterator();

                    while (it.hasNext()) {
                        mPaymentHandler.startLogout(it.next());
                    }
                }
            }
        });
        adb.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    /**
     * Goes through all apps that handle VIEW intents and have a warmup service. Picks the one chosen
     * by the user if there is one, otherwise makes a best effort to return a valid package name.
     *
     * @param context {@link Context} to use for accessing {@link PackageManager}.
     * @return The package name recommended to use for connecting to custom tabs related components.
     */
    public String getBestBrowserPackage(Context context){
        PackageManager dummyPackageManager = context.getPackageManager();
        Intent dummyBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        String defaultBrowserPackage = null;

        // On M and later, MATCH_ALL is passed so the lookup is not limited to default-category
        // activities; earlier versions use MATCH_DEFAULT_ONLY. Either way the resolved package is
        // only a candidate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ResolveInfo resolveInfo = dummyPackageManager.resolveActivity(dummyBrowserIntent, PackageManager.MATCH_ALL);
            if(resolveInfo != null)
                defaultBrowserPackage = resolveInfo.activityInfo.packageName;
        }

        else
        {
            ResolveInfo resolveInfo = dummyPackageManager.resolveActivity(dummyBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(resolveInfo != null)
                defaultBrowserPackage = resolveInfo.activityInfo.packageName;
        }


        // Of all activities that handle the view intent, only packages that also resolve a
        // custom-tabs service in their own package are kept.
        List<ResolveInfo> allBrowserResolveInfo = dummyPackageManager.queryIntentActivities(dummyBrowserIntent, 0);
        List<String> allBrowserPackages = new ArrayList<String>();
        for (ResolveInfo browserResolveInfo : allBrowserResolveInfo)
        {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(browserResolveInfo.activityInfo.packageName);
            if(dummyPackageManager.resolveService(serviceIntent, 0) != null)
                allBrowserPackages.add(browserResolveInfo.activityInfo.packageName);
        }

        // Order of preference: the resolved default, then Chrome stable, system, beta and dev,
        // then the first qualifying browser, and null if none qualify. A null default never
        // matches. Example: the default lacks the service while stable and beta both qualify, so
        // stable is returned.
        if(allBrowserPackages.contains(defaultBrowserPackage))
            return defaultBrowserPackage;

        else if(allBrowserPackages.contains(CHROME_STABLE))
            return CHROME_STABLE;

        else if(allBrowserPackages.contains(CHROME_SYSTEM))
            return CHROME_SYSTEM;

        else if(allBrowserPackages.contains(CHROME_BETA))
            return CHROME_BETA;

        else if(allBrowserPackages.contains(CHROME_DEV))
            return CHROME_DEV;

        else if(!allBrowserPackages.isEmpty())
            return allBrowserPackages.get(0);

        return null;
    }

    // Opens the Auth0 profile
    public void profileButtonClicked(View v) {
        // Auth0 profile functionality
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PAK_PROFILE_CLICK, null, 0, null);
        // Makes the next onResume re-read the login and refresh the subscription groups once the
        // profile page is left.
        mRefreshTheIdToken = true;
        AuthServiceManager.getInstance().openProfile(ProvidersActivity.this);
    }

    @Override
    public void onPrintAboValidationSuccess() {
        // With Auth0, the success view is skipped once after a background metadata check and then
        // re-armed. Otherwise, a success with no form open means another provider validated, so
        // the list is reloaded and that provider moves to the activated section.
        if(AppConfig.getInstance().getUseAuth0()) {

            if(mCanShowSuccessView) {
                // Show success view
                View successView = findViewById(R.id.providers_success_view);
                successView.setVisibility(View.VISIBLE);
            }
            mCanShowSuccessView = true;
        } else {
                        // Show success view
            View successView = findViewById(R.id.providers_success_view);
            if (mSelectedProvider != null) {
                successView.setVisibility(View.VISIBLE);
            } else {
                // If some other provider validated successfully -> reload providers view
                loadProvidersList();
            }
        }

        Util.stopLoadingAnimation();

        mIsLoggingIn = false;
    }

    @Override
    public void onPrintAboValidationError(String errorMessage) {

        // Show error view
        View errorView = findViewById(R.id.providers_error_view);
        // Hides the second text that the already-assigned layout uses, and shows the plain message
        // with its OK button, so the shared error view looks the same whichever error was shown
        // before.
        TextView errorText2 = (TextView) findViewById(R.id.providers_error_text2);
        errorText2.setVisibility(View.GONE);
        TextView errorText = (TextView) findViewById(R.id.providers_error_text);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);

        View okenButton = findViewById(R.id.providers_error_ok_button);
        okenButton.setVisibility(View.VISIBLE);

        errorView.setVisibility(View.VISIBLE);

        Util.stopLoadingAnimation();

        mIsLoggingIn = false;
    }

    @Override
    public void onCodeAlreadyAssigned(String errorMessage, boolean isMail, String groupId, String providerId) {

        // Show error view
        View errorView = findViewById(R.id.providers_error_view);

        TextView errorText = (TextView) findViewById(R.id.providers_error_text);
        errorText.setVisibility(View.GONE);

        TextView errorTitle = (TextView) findViewById(R.id.providers_error_title);
        errorTitle.setText(mSelectedProvider.getLoginpage_headline());
        errorTitle.setVisibility(View.VISIBLE);

        TextView errorTextHeadline = (TextView) findViewById(R.id.providers_error_text_headline);

        TextView errorText2 = (TextView) findViewById(R.id.providers_error_text2);
        errorText2.setVisibility(View.VISIBLE);
        // Splits the message at its first period: the text up to and including it becomes the
        // headline, and the rest becomes the body. Example: "Code in use. Reassign?" gives the
        // headline "Code in use." and the body " Reassign?". With no period, or one at index 0,
        // all the text goes to the body and the headline keeps its earlier visibility.
        int index = errorMessage.indexOf(".");
        if (index > 0) {
            errorTextHeadline.setText(errorMessage.substring(0, index + 1));
            errorText2.setText(errorMessage.substring(index + 1));
            errorTextHeadline.setVisibility(View.VISIBLE);
        } else {
            errorText2.setText(errorMessage);
        }

        View containerButtons = findViewById(R.id.providers_error_button_container);
        containerButtons.setVisibility(View.VISIBLE);

        errorView.setVisibility(View.VISIBLE);

        Util.stopLoadingAnimation();

        mIsLoggingIn = false;
    }

    // Show Simple UI specific Logout Screen
    private void showAuth0Logout() {

        // Hides the provider login form and registration, since Auth0 accounts use neither.
        findViewById(R.id.providers_login).setVisibility(View.GONE);
        findViewById(R.id.providers_registration).setVisibility(View.GONE);

        String list = "";
        // Grab groupIds from Util
        if(Util.getAuth0GroupIds() != null) {
            for (String groupId : Util.getAuth0GroupIds()) {
                if(CoverManager.getMenuGroups() != null) {
                    for (GroupWithLatestIssueDownloadApiCall.Group group : CoverManager.getMenuGroups()) {
                        if (group.getExternal_id().equals(groupId)) {
                            list += "\n" + "\u2022" + "    " + group.getTitle();
                            break;
                        }
                    }
                }
            }
        }

        // check if profile button should be shown
        String profile_url = getString(R.string.com_auth0_profile);
        View profileButton = findViewById(R.id.providers_profile_button);
        // The profile button appears only if the profile string resource is longer than three
        // characters.
        if(profile_url != null && profile_url.length() > 3) {
            profileButton.setVisibility(View.VISIBLE);
        } else {
            profileButton.setVisibility(View.GONE);
        }

        // show list of activated providers or warn user, that no providers could be found
        TextView descriptionTitle =  (TextView) findViewById(R.id.providers_logout_title);
        TextView descriptionLabel = (TextView) findViewById(R.id.providers_logout_description);
        // With no matched groups the description is hidden, and the hint title is set only while
        // the profile button is visible; otherwise the title keeps its layout text.
        if(list.length() > 0) {
            descriptionTitle.setText(getResources().getString(R.string.PAK_loggedin_list_key));
            descriptionLabel.setText(list);
            descriptionLabel.setVisibility(View.VISIBLE);
        } else {
            if(profileButton.getVisibility() != View.GONE) {
                descriptionTitle.setText(getResources().getString(R.string.auth0_hint));
            }
            descriptionLabel.setVisibility(View.GONE);
        }

        findViewById(R.id.providers_logout_list).setVisibility(View.VISIBLE);

        TextView headlineLabel = (TextView) findViewById(R.id.providers_title);
        headlineLabel.setText(R.string.PAK_your_account_key);
    }

    /**
     * Splits mProviders into two groups: activated entries become bullet lines in the logout view,
     * and the rest feed a new ProvidersAdapter. Each section is hidden when it has no entries, and
     * both can show at once.
     */
    private void showProvidersList() {

        // hide Login views
        findViewById(R.id.providers_login).setVisibility(View.GONE);
        findViewById(R.id.providers_registration).setVisibility(View.GONE);

        List<MagazineProductsApiCall.MagazineProductExtsub> providers = new ArrayList<MagazineProductsApiCall.MagazineProductExtsub>();

        String list = "";
        boolean showLogoutList = false;
        boolean showProviderList = false;

        // In the Providers some providers were already activated, others not
        // the user has the possibility to log out of activated providers,
        // the not activated Providers are shown in a scrolling list
        for (int i = 0; i < mProviders.size(); i++) {
            MagazineProductsApiCall.MagazineProductExtsub e = mProviders.get(i);
            if (e.isActivated()) {
                list += "\n" + "\u2022" + "    " + e.getGroup_name();
                showLogoutList = true;
            } else {
                providers.add(e);
                showProviderList = true;
            }
        }

        if (showLogoutList) {
            // check if profile button should be shown
            String profile_url = getString(R.string.com_auth0_profile);
            View profileButton = findViewById(R.id.providers_profile_button);
            if(profile_url != null && profile_url.length() > 3) {
                profileButton.setVisibility(View.VISIBLE);
            } else {
                profileButton.setVisibility(View.GONE);
            }

            // show logout view
            View logoutListContainer = findViewById(R.id.providers_logout_list);
            logoutListContainer.setVisibility(View.VISIBLE);

            TextView activatedProviders = (TextView) findViewById(R.id.providers_logout_description);
            activatedProviders.setText(list);
        } else {
            View logoutListContainer = findViewById(R.id.providers_logout_list);
            logoutListContainer.setVisibility(View.GONE);
        }

        if (showProviderList) {

            // showProviderList
            View providerListContainer = findViewById(R.id.providers_list);
            providerListContainer.setVisibility(View.VISIBLE);

            // init RecyclerView for not activated providers
            mRecyclerView = (RecyclerView) findViewById(R.id.providers_not_activated_recycler_view);
            // A new layout manager and adapter are made on each call, so a reload after another
            // provider's success replaces the old rows.
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new ProvidersAdapter(providers, this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            View providerListContainer = findViewById(R.id.providers_list);
            providerListContainer.setVisibility(View.GONE);
        }

        TextView headlineLabel = (TextView) findViewById(R.id.providers_title);
        headlineLabel.setText(R.string.PAK_your_account_key);
    }

    // Provider has to log in
    public void showLoginView(MagazineProductsApiCall.MagazineProductExtsub provider)
    {
        mSelectedProvider = provider;

        // hide providers list
        View providerListContainer = findViewById(R.id.providers_list);
        providerListContainer.setVisibility(View.GONE);
        // hide logout list
        View logoutListContainer = findViewById(R.id.providers_logout_list);
        logoutListContainer.setVisibility(View.GONE);
        // show login View
        View loginContainer = findViewById(R.id.providers_login);
        loginContainer.setVisibility(View.VISIBLE);
        // show registration view
        View registrationContainer = (View) findViewById(R.id.providers_registration);
        registrationContainer.setVisibility(View.VISIBLE);
        // set headline
        TextView headlineLabel = (TextView) findViewById(R.id.providers_title);
        headlineLabel.setText(mSelectedProvider.getLoginpage_headline());
        // set login view content
        TextView loginTitle = (TextView) findViewById(R.id.providers_login_title);
        loginTitle.setText(mSelectedProvider.getLoginpage_form_title());
        TextView code = (TextView) findViewById(R.id.providers_login_code);
        code.setText(mSelectedProvider.getCodeName());
        EditText codeEdit = (EditText) findViewById(R.id.providers_login_code_edit);
        codeEdit.setInputType(mSelectedProvider.getCodeInputType());

        // The second field, the forgot link and the registration block each appear only when the
        // matching provider value is neither null nor empty.
        if (mSelectedProvider.getCodeParamName() != null && !mSelectedProvider.getCodeParamName().equals("")) {
            TextView password = (TextView) findViewById(R.id.providers_login_code_param);
            password.setText(mSelectedProvider.getCodeParamName());
            password.setVisibility(View.VISIBLE);
            EditText passwordEdit = (EditText) findViewById(R.id.providers_login_code_param_edit);
            passwordEdit.setVisibility(View.VISIBLE);
            passwordEdit.setInputType(mSelectedProvider.getCodeParamInputType());
        }
        //set Button Text
        TextView loginButton = (TextView) findViewById(R.id.providers_login_button);
        loginButton.setText(mSelectedProvider.getLoginpage_button_label());

        // set forget text
        if (mSelectedProvider.getForget_password_url() != null && !mSelectedProvider.getForget_password_url().equals("")) {
            TextView forget = (TextView) findViewById(R.id.providers_login_forget);
            // The forgot label gets a trailing arrow; tapping it opens the forgot-password URL in
            // the web view.
            forget.setText(mSelectedProvider.getForget_password_label() + " \u2192");
            forget.setVisibility(View.VISIBLE);
        }

        // set optional description
        TextView description = (TextView) findViewById(R.id.providers_login_description);
        description.setText(mSelectedProvider.getDescription());

        //set registration
        if (mSelectedProvider.getWebButtonUrl() != null && !mSelectedProvider.getWebButtonUrl().equals("")) {
            registrationContainer.setVisibility(View.VISIBLE);

            TextView registrationTitle = (TextView) findViewById(R.id.providers_registration_title);
            registrationTitle.setText(mSelectedProvider.getHeadline());

            TextView registrationDescription = (TextView) findViewById(R.id.providers_registration_description);
            registrationDescription.setText(mSelectedProvider.getWebDescription());

            TextView registrationButton = (TextView) findViewById(R.id.providers_registration_button);
            registrationButton.setText(mSelectedProvider.getWebButton());
        } else {
            registrationContainer.setVisibility(View.GONE);
        }
    }

    private void showWebView(final String url) {
        // Passes the URL to WebViewActivity as a string extra.
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("com.zenratra.startup.URL_STRING", url);
        startActivity(webViewIntent);
    }

    /**
     * Fetches the providers on a thread pool with the loading animation running, and every
     * listener outcome stops that animation. On success the list is stored, and then either the
     * provider matching mGroupId gets its login form, or the overview is shown when no group was
     * requested.
     */
    private void loadProvidersList() {

        Util.startLoadingAnimation(ProvidersActivity.this);

        PrintAboConnectionListProviders call = new PrintAboConnectionListProviders(this);
        call.setListener(new AbstractGenericAPICall.GenericApiCallListener<List<MagazineProductsApiCall.MagazineProductExtsub>>() {

            @Override
            public void onCallFinished(String url, List<MagazineProductsApiCall.MagazineProductExtsub> download, int statusCode) {

                Util.stopLoadingAnimation();

                mProviders = download;

                if (mGroupId != null) {

                    // If no provider has the requested group id, the loop ends without showing
                    // either view.
                    for (int i = 0; i < download.size(); i++) {
                        MagazineProductsApiCall.MagazineProductExtsub provider = download.get(i);
                        if (provider.getGroup_id().equals(mGroupId)) {
                            showLoginView(provider);
                            return;
                        }
                    }
                } else {
                    showProvidersList();
                }
            }

            @Override
            public void onCallAborted(String serverCallId, boolean canRetry, int statusCode, String errorMessage) {
                // Abort and resend only stop the animation; no retry is started here.
                Util.stopLoadingAnimation();
            }

            @Override
            public void onCallNeedsToBeSentAgain(String serverCallId) {
                Util.stopLoadingAnimation();
            }
        });
        call.executeOnThreadPool(new Void[0]);
    }
}
