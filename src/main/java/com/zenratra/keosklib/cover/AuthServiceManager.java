package com.zenratra.keosklib.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordatix.elektrorad.BuildConfig;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.WebViewActivity;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.Map;

import signin.SignInService;

/**
 * The app's side of the user sign-in (used when AppConfig.getUseAuth0() is on): the login state, login, logout,
 * the profile page and the callback URL that ends a page of the sign-in service in {@link WebViewActivity}.
 * The sign-in service itself is {@link SignInService}.
 */
public class AuthServiceManager {

    private static final String LOG_TAG = AuthServiceManager.class.getSimpleName();

    /**
     * Built from the application id as "<application id>://callback". A page of the sign-in
     * service ends by loading this URL.
     */
    private static final String AUTH_CALLBACK = BuildConfig.APPLICATION_ID + "://callback";

    private static AuthServiceManager sInstance;

    private final SignInService mSignInService;
    private String mAccessToken;
    private Map<String, Object> mUserInfos;
    private boolean mIsLoggedIn;
    // set while a page of the sign-in service is open; its return is handled in callbackCalled
    private boolean mWaitingForCallback;

    private AuthServiceManager() {
        mSignInService = SignInService.getInstance();
    }

    /**
     * Synchronized so two threads cannot create two managers; the login state lives only in this
     * one instance.
     */
    public static synchronized AuthServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthServiceManager();
        }
        return sInstance;
    }

    /**
     * @return the URL the sign-in service's pages go to when they are done
     */
    public String getAuthCallback() {
        return AUTH_CALLBACK;
    }

    public boolean getIsLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * Called in onResume of the screens: after a page of the sign-in service (login, profile) was open, the login
     * state is read again.
     */
    public void callbackCalled(Activity activity) {
        // Cleared first, so a later onResume does not read the state again.
        if (mWaitingForCallback) {
            mWaitingForCallback = false;
            checkLoginStatus(activity, true, new AuthServiceManagerCallback() {
                @Override
                public void loginStatus(boolean isLoggedIn, Map<String, Object> userInfos) {
                    Log.i(LOG_TAG, "login state after callback: " + isLoggedIn);
                }
            });
        }
    }

    /**
     * Answers whether a user is signed in, with the user's profile. The known profile is used unless forceRefresh
     * is set.
     */
    public void checkLoginStatus(Activity activity, boolean forceRefresh, final AuthServiceManagerCallback callback) {
        // Without an access token nobody is signed in, and the service is not asked.
        if (mAccessToken == null) {
            setLoggedOut();
            callback.loginStatus(false, null);
        } else if (!forceRefresh && mUserInfos != null) {
            callback.loginStatus(true, mUserInfos);
        } else {
            mSignInService.getUserInfo(mAccessToken, new SignInService.UserInfoCallback() {
                @Override
                public void onSuccess(Map<String, Object> userInfo) {
                    // Only a successful profile read marks the user as signed in here; an unusable
                    // token ends in onFailure and the logged-out state.
                    mUserInfos = userInfo;
                    mIsLoggedIn = true;
                    callback.loginStatus(true, userInfo);
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.i(LOG_TAG, "no session: " + errorMessage);
                    setLoggedOut();
                    callback.loginStatus(false, null);
                }
            });
        }
    }

    public void login(Context context) {
        // Set before the login page opens, so the next callbackCalled in onResume reads the login
        // state again.
        mWaitingForCallback = true;
        mSignInService.login(context, Util.getAuth0Parameters(context.getResources()), new SignInService.Callback() {
            @Override
            public void onSuccess(String accessToken) {
                mAccessToken = accessToken;
                // The profile is cleared so that the next checkLoginStatus fetches it for the new
                // token.
                mUserInfos = null;
                mIsLoggedIn = true;
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.i(LOG_TAG, "login failed: " + errorMessage);
                setLoggedOut();
            }
        });
    }

    public void logout(Activity activity) {
        mSignInService.logout(activity, new SignInService.Callback() {
            @Override
            public void onSuccess(String accessToken) {
                setLoggedOut();
                // Group ids are cleared only when logout succeeds; a failed logout keeps the whole
                // login state.
                Util.setAuth0GroupIds(null);
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.i(LOG_TAG, "logout failed: " + errorMessage);
            }
        });
    }

    /**
     * Opens the user's profile page of the sign-in service.
     */
    public void openProfile(Activity activity) {
        // As in login, the return from the profile page is handled in callbackCalled, which
        // refreshes the profile.
        mWaitingForCallback = true;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL_STRING, activity.getString(R.string.com_auth0_profile));
        activity.startActivity(intent);
    }

    private void setLoggedOut() {
        mAccessToken = null;
        mUserInfos = null;
        mIsLoggedIn = false;
    }
}
