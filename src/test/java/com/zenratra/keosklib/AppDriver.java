package com.zenratra.keosklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.serverapi.auth.Authentificator;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import kioskstub.StubServer;

/**
 * Runs the app under Robolectric the way a phone does: the stand-in server is up, the app's services are there to be
 * bound, and every activity or service the app starts is started; posted work and answers from the server are run
 * until a condition holds. Robolectric itself starts nothing the app asks for.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 30000;
    private static final Duration FRAME = Duration.ofMillis(16);

    private final Application mApp;
    private final Map<String, Service> mServices = new HashMap<>();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final List<Intent> mStarted = new ArrayList<>();
    private final Set<String> mHeld = new HashSet<>();
    private int mStartId;

    public AppDriver() throws Exception {
        StubServer.ensureStarted();
        // the app's singletons outlive a test's application: start each test from a fresh process state
        resetStatic("com.zenratra.keosklib.util.AppConfig", "mInstance");
        resetStatic("com.zenratra.keosklib.database.DatabaseManager", "sInstance");
        resetStatic("com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler", "sPaymentHandler");
        resetStatic("com.zenratra.keosklib.statistics.Statistics", "sInstance");
        // an earlier test's activities are never destroyed: their receivers must not get this test's broadcasts
        resetStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
        // the store stand-in owns nothing an earlier test paid for
        resetStatic("playstore.billing.PlayStoreBilling", "sInstance");
        mApp = RuntimeEnvironment.getApplication();
        // answers to an earlier test's calls may still arrive: they find the configuration of this process
        com.zenratra.keosklib.util.AppConfig.getInstance(mApp);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (ServiceInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls).create().get();
            Intent intent = new Intent(mApp, cls);
            mServices.put(info.name, service);
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), service.onBind(intent));
        }
    }

    private static void resetStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Activities of these classes are recorded but not started (a test looks at their intent). */
    public AppDriver hold(Class<? extends Activity> cls) {
        mHeld.add(cls.getName());
        return this;
    }

    /** Launches the app's entry activity with the given intent (a launcher's, or one with extras). */
    public AppDriver launch(Intent intent) {
        intent.setClass(mApp, EntryActivity.class);
        start(intent);
        return this;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public AppDriver runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        repeat(what, condition, this::step, () -> "; on screen: " + current());
        return this;
    }

    /** What an API call answered, as its listener got it. */
    public static class Result<T> implements com.zenratra.keosklib.serverapi.AbstractGenericAPICall.GenericApiCallListener<T> {
        public T response;
        public String aborted;
        public boolean resend;
        public volatile boolean done;

        public void onCallFinished(String url, T r, int status) { response = r; done = true; }
        public void onCallAborted(String url, boolean c, int status, String msg) { aborted = "aborted " + status + " " + msg; done = true; }
        public void onCallNeedsToBeSentAgain(String url) { resend = true; done = true; }
    }

    /** Sends an API call as the app does and waits for its answer. */
    public static <T> Result<T> answer(com.zenratra.keosklib.serverapi.AbstractGenericAPICall<T> call) {
        Result<T> result = new Result<>();
        call.setListener(result);
        call.executeOnThreadPool();
        await("the answer of " + call.getUrlString(), () -> result.done);
        return result;
    }

    /** Lets the app's background work of this test (e.g. audio players getting ready) end within it. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // server calls run on pools of their own: no thread may be in a task's background work, and its answer is handled
        await("the background work", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty()
                && Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                        .anyMatch(frame -> frame.getClassName().startsWith("android.os.AsyncTask")))
                && shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view as a finger does: at its centre on the screen, through the activity; fails unless it lies wholly on the screen. */
    public static void tap(Activity activity, View view) {
        // the screen a finger sees has been laid out
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || shown.width() != view.getWidth() || shown.height() != view.getHeight()) {
            throw new AssertionError("not wholly on the screen: " + view + " shows " + shown);
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        // a list's item clicks once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()).plus(FRAME));
    }

    /** Runs posted work only (the clock moves on by a frame each round) until the condition holds; fails after the timeout. */
    public static void await(String what, BooleanSupplier condition) {
        repeat(what, condition, () -> shadowOf(Looper.getMainLooper()).idleFor(FRAME), () -> "");
    }

    private static void repeat(String what, BooleanSupplier condition, Runnable round, Supplier<String> screen) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + screen.get());
            }
            round.run();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's start without its screens: authenticates at the stand-in server as CoverManagerStartup does.
     *  @return the user id, or how the authentication ended */
    public String authenticate() {
        final String[] user = new String[1];
        Authentificator authentificator = new Authentificator();
        authentificator.setListener(new Authentificator.AuthentificatorListener() {
            public void onAuthentified(String userId) { user[0] = userId; }
            public void onAborted(boolean cancelled, String message) { user[0] = "aborted: " + message; }
            public void onAppTokenWarning(Date d, String link, String message) { }
            public void onAppTokenExpired(Date d, String link, String message) { user[0] = "expired"; }
        });
        authentificator.authentificate(mApp);
        await("the app token", () -> user[0] != null);
        return user[0];
    }

    /** One round: posted work (the clock moves on by a frame), then the activities and services the app started. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            mStarted.add(intent);
            if (intent.getComponent() != null && !mHeld.contains(intent.getComponent().getClassName())) {
                start(intent);
            }
        }
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            Service service = intent.getComponent() != null ? mServices.get(intent.getComponent().getClassName()) : null;
            if (service != null) {
                service.onStartCommand(intent, 0, ++mStartId);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(mActivities)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                mActivities.remove(c);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity top = current();
            if (top != null && !top.isFinishing()) {
                controllerOf(top).pause().stop();
            }
            mActivities.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started an unknown activity: " + intent, e);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : mActivities) {
            if (c.get() == activity) return c;
        }
        throw new IllegalStateException();
    }

    /** The activity on top, or null. */
    public Activity current() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).get().isFinishing()) return mActivities.get(i).get();
        }
        return null;
    }

    /** The storefront of CoverManager on top, or null. */
    public NewStorefrontFragment storefront() {
        Activity top = current();
        return top instanceof CoverManager ? (NewStorefrontFragment) ((CoverManager) top).getSupportFragmentManager().findFragmentByTag("CurrentFragment") : null;
    }

    /** The last started intent of an activity of that class (also a held one), or null. */
    public Intent started(Class<? extends Activity> cls) {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            Intent intent = mStarted.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        return null;
    }
}
