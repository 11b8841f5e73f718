/*
 * STAND-IN for the outside sign-in service (a hosted login with user profiles) that AuthServiceManager talks to.
 * The service is not rebuilt: this stand-in signs nobody in. A login ends without a session, a session check finds
 * none, and a logout always succeeds. It keeps no state and calls no server.
 */
package signin;

import android.content.Context;

import java.util.Map;

public final class SignInService {

    /** Outcome of a sign-in request. */
    public interface Callback {
        /** @param accessToken token of the signed-in session */
        void onSuccess(String accessToken);

        void onFailure(String errorMessage);
    }

    /** Outcome of a user-info request. */
    public interface UserInfoCallback {
        void onSuccess(Map<String, Object> userInfo);

        void onFailure(String errorMessage);
    }

    private static final String NOT_AVAILABLE = "sign-in is not available";

    private static SignInService sInstance;

    private SignInService() {
    }

    public static synchronized SignInService getInstance() {
        if (sInstance == null) {
            sInstance = new SignInService();
        }
        return sInstance;
    }

    /** Starts a login with the app's sign-in parameters; the stand-in never opens a session. */
    public void login(Context context, Map<String, Object> parameters, Callback callback) {
        callback.onFailure(NOT_AVAILABLE);
    }

    /** Reads the user's profile of a session; the stand-in knows no session. */
    public void getUserInfo(String accessToken, UserInfoCallback callback) {
        callback.onFailure(NOT_AVAILABLE);
    }

    /** Ends the session. */
    public void logout(Context context, Callback callback) {
        callback.onSuccess(null);
    }
}
