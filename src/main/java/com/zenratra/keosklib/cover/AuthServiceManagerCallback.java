package com.zenratra.keosklib.cover;

import java.util.Map;

/**
 * Answer of {@link AuthServiceManager#checkLoginStatus}. It may come off the UI thread.
 */
public interface AuthServiceManagerCallback {

    /**
     * @param isLoggedIn true if a user is signed in
     * @param userInfos  the user's profile (with the namespaced "app_metadata"), null when nobody is signed in
     */
    void loginStatus(boolean isLoggedIn, Map<String, Object> userInfos);
}
