/*
 * Util is a static helper class with no instances. It builds server URLs by joining a base chosen
 * from sSelectedServer (set through selectServer) with path templates; several of those templates
 * are read from a native library while the class loads. It shows and hides one shared loading
 * dialog: startLoadingAnimation creates the dialog and stopLoadingAnimation tears it down, and
 * both branch on the same AppConfig flag. It also measures the screen, converts between units,
 * styles storefront buttons, and keeps in-app-rating flags and timestamps in the SharedPreferences
 * file named by MY_PRIVATE_DOCUMENT, through one cached preferences object.
 */
package com.zenratra.keosklib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.util.animation.AbstractLoadingAnimation;
import com.zenratra.keosklib.util.animation.DefaultAnimation;
import com.zenratra.keosklib.util.animation.RaschAnimation;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains helper methods.
 *
 */
public final class Util {

	// numbers
	public final static int BYTES_IN_MEGABYTE = 1024 * 1024;
	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824, which still fits in an int (maximum 2,147,483,647); one
	 * more factor of 1024 would overflow.
	 */
	public final static int BYTES_IN_GIGABYTE = BYTES_IN_MEGABYTE * 1024;

	/**
	 * Name of the SharedPreferences file used by getTotalSpaceLimit and by every in-app-rating and
	 * opened-time helper below.
	 */
	public final static String MY_PRIVATE_DOCUMENT = "MyDataDocument";
	public final static String TOTAL_SPACE_LIMIT = "TotalSpaceLimit";
	public final static String KEY_SESSION_CURRENT_USER = "CurrentUserSessionId";

	// the native library must be loaded before any of the strings below are read from it
	static {
		// Java runs static initializers in the order they appear, so this must stay above the
		// first getPinkElephant call; if it fails, class initialization throws
		// UnsatisfiedLinkError and every later use of Util fails with it.
		System.loadLibrary("zoo-lib");
	}

	/**
	 * Native lookup keyed by an integer index; each field below turns the returned bytes into text
	 * with new String(byte[]), which uses the platform default charset.
	 */
	private static native byte[] getPinkElephant(int n);

	/**
	 * The LIVE base comes from the native library; getServerUrlBase reaches INTEG_URL_BASE only
	 * through its default branch.
	 */
	private static final String LIVE_URL_BASE = new String(getPinkElephant(9));
	private static final String INTEG_URL_BASE = new String(getPinkElephant(8));

	/**
	 * getCoverXmlUrl appends 42 when the LIVE server is selected and 610 for any other server.
	 */
	private static final int LIVE_TEST_GROUP_ID = 42;
	private static final int INTEG_TEST_GROUP_ID = 610;

	/**
	 * Volatile, so a switch made by selectServer on one thread is seen by URL builders running on
	 * other threads.
	 */
	public static volatile ServerNames sSelectedServer = ServerNames.LIVE;

	/**
	 * Both base-URL switches have a case for each of the four constants; a constant added without
	 * a case falls to their default branches.
	 */
	public static enum ServerNames{
		LIVE,
		AWS,
		DEV,
		BETA
	}

	/**
	 * These templates are filled with String.format, so their placeholders must match the argument
	 * order and types each getter passes, for example a category id followed by a magazine id
	 * already parsed to int.
	 */
	private static final String COVER_XML_URL = new String(getPinkElephant(4));
	private static final String COVER_IMAGE_URL_TEMPLATE = new String(getPinkElephant(3));
	private static final String INDEX_ZIP_FILE_URL_TEMPLATE = new String(getPinkElephant(7));
	private static final String INDEX_IMAGE_URL_TEMPLATE = new String(getPinkElephant(6));
	private static final String CONTENT_FILE_PATH_URL_TEMPLATE = new String(getPinkElephant(2));

	private static final String LOCAL_MAGAZINE_XML_NAME = "content.xml";

	private static final String MAGAZINE_SEARCH_PATH = new String(getPinkElephant(11));

	/**
	 * The %s is filled with the magazine id exactly as given, not parsed to an int as the native
	 * templates are.
	 */
	private static final String MAGAZINE_CONTENT_ZIP_URL = "/clientapi/v2/magazines/%s/download_file?html_articles=true"; 

	/**
	 * The %s receives the group id string unchanged.
	 */
	private static final String PREVIOUS_ISSUES_URL_BRANDED = "/clientapi/v3/groups/%s/magazines?with_purchase=true";

	private static final String MAGAZINE_CONTENT_XML_URL = "/mobile/minf.php";

	private static final String THUMBS_ZIP_FILE_URL_TEMPLATE = new String(getPinkElephant(14));

	/**
	 * Read once at class load and returned by getDatabaseName.
	 */
	private static final String DATABASE_NAME = new String(getPinkElephant(5));
	private static final String SECOND_PART_FOR_CATEGORY_XML = new String(getPinkElephant(12));
	private static final String THE_KEY = new String(getPinkElephant(15));
	private static final String LOG_TAG = "Util";
	
	public static boolean inDebugMode = false;

	/**
	 * The private constructor keeps the all-static class from being instantiated.
	 */
	private Util() {
	}

	//this method returns the branded app url
	public static String getCoverXmlUrl() {
		// Appends the group id of the selected server to the cover XML path.
		return getServerUrlBase() + COVER_XML_URL + (sSelectedServer == ServerNames.LIVE ? LIVE_TEST_GROUP_ID : INTEG_TEST_GROUP_ID);
	}
	
	//This method reurns the branded app new JSON format URL 
	public static String getCoverJSONUrl (Context context, int subId,int pageStart,int pageLength) {
		// Both values zero means an unpaged request. For example, subId 5 with 0, 0 gives
		// "...keosk_app?category_id=5", while 5, 20, 10 adds "&page_start=20&page_length=10".
		if (pageStart == 0 && pageLength == 0) {
			return String.format(Locale.US, getServerUrlBase() + "/clientapi/v1/magazines/keosk_app?category_id=%d", subId);
		} else {
			return String.format(Locale.US, getServerUrlBase() + "/clientapi/v1/magazines/keosk_app?category_id=%d&page_start=%d&page_length=%d", subId,pageStart,pageLength);
		}
	}

	/**
	 * Encodes content with the charset named by type; if that charset is unsupported, the stack
	 * trace is printed and "" is returned instead of an exception.
	 */
	public static String createEncodedString(String content, String type) {
		String returnStr = "";
		try {
			returnStr = URLEncoder.encode(content, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	//This method reurns the branded app new JSON format URL
	public static String getCoverJSONUrlBrandedApp (Context context,int pageStart,int pageLength) {
		// Uses the same paging rule as getCoverJSONUrl: 0, 0 leaves out both query parameters.
		if (pageStart == 0 && pageLength == 0) {
			return String.format(Locale.US, getServerUrlBase() + "/clientapi/v3/magazines/branded_app");
		}else{
			return String.format(Locale.US, getServerUrlBase() + "/clientapi/v3/magazines/branded_app?page_start=%d&page_length=%d", pageStart,pageLength);
		}
	}
	/**
	 * Reads the resource string as '|'-separated alternating keys and values. "a|1|b|2" gives
	 * {a=1, b=2}. In "a|1|b", the unpaired "b" is dropped because the loop needs i + 1 < length.
	 * The -1 limit keeps trailing empty parts, so "a|" maps a to "". A repeated key keeps its last
	 * value.
	 */
	public static Map<String,Object> getAuth0Parameters(Resources resources){
		Map<String,Object> auth0Params = new HashMap<>();
		String[] parts = resources.getString(R.string.com_auth0_parameters).split("\\|",-1);
		int i = 0;
		while(i + 1 < parts.length){
			auth0Params.put(parts[i],parts[i + 1]);
			i+=2;
		}
		return auth0Params;
	}

	/**
	 * Same base and path as getCoverXmlUrl, but without the group id appended.
	 */
	public static String getCoverXmlUrlRoot() {
		return getServerUrlBase() + COVER_XML_URL;
	}

	/**
	 * magID must be a decimal int; otherwise Integer.parseInt throws NumberFormatException to the
	 * caller.
	 */
	public static String getMagazineSearchPath(String magID) {
		return String.format(Locale.US, getServerUrlBase() + MAGAZINE_SEARCH_PATH, Integer.parseInt(magID));
	}

	/**
	 * Same URL as getMagazineSearchPath with "&l" appended after formatting.
	 */
	public static String getMagazineTextViewPath(String magID) {
		return String.format(Locale.US, getServerUrlBase() + MAGAZINE_SEARCH_PATH, Integer.parseInt(magID)) + "&l";
	}

	/**
	 * Fills the template with categoryID, pageStart and a literal 0, in that order.
	 */
	public static String getSelectedCategoryXmlUrl(final int categoryID, int pageStart,
			int fetchSize) {
		return String.format(Locale.US, getServerUrlBase() + SECOND_PART_FOR_CATEGORY_XML, categoryID, pageStart, 0);
	}

	public static String getCoverImageUrl(final int categoryID, String mID) {
		return String.format(Locale.US, getServerUrlBase() + COVER_IMAGE_URL_TEMPLATE, categoryID, Integer.parseInt(mID));
	}

	public static String getMagazineContentXmlUrl() {
		return String.format(Locale.US, getServerUrlBase() + MAGAZINE_CONTENT_XML_URL);
	}

	/**
	 * mID is inserted as text, so a non-numeric id does not throw here, unlike the getters that
	 * parse it.
	 */
	public static String getMagazineZipFileUrl(String mID) {
		return String.format(Locale.US, getServerUrlBase() + MAGAZINE_CONTENT_ZIP_URL, mID);
	}

	/**
	 * widthImage goes into the third placeholder as a string.
	 */
	public static String getIndexImageUrl(final int categoryID, String mID, String widthImage) {
		return String.format(Locale.US, getServerUrlBase() + INDEX_IMAGE_URL_TEMPLATE, categoryID, Integer.parseInt(mID), widthImage);
	}

	public static String getDatabaseName() {
		return DATABASE_NAME;
	}

	public static String getIndexZipFileUrl(final int categoryID, String mID, String name) {
		return String.format(Locale.US, getServerUrlBase() + INDEX_ZIP_FILE_URL_TEMPLATE, categoryID, Integer.parseInt(mID), name);
	}

	public static String getContentFilePathUrl(final int categoryID, final String magazineID) {
		return String.format(Locale.US, getServerUrlBase() + CONTENT_FILE_PATH_URL_TEMPLATE, categoryID, Integer.parseInt(magazineID));
	}

	public static String getLocalMagazineXmlName() {
		return LOCAL_MAGAZINE_XML_NAME;
	}

	/**
	 * Arguments are groupId and then the parsed magazine id.
	 */
	public static String getThumbnailsZipFileUrl(final int groupId, String mID) {
		return String.format(Locale.US, getServerUrlBase() + THUMBS_ZIP_FILE_URL_TEMPLATE, groupId, Integer.parseInt(mID));
	}

	public static String getTheKey() {
		return THE_KEY;
	}

	public static String getPreviousIssuesUrl(Context context,String groupId) {
		
		// The context argument is not read; only groupId shapes the URL.
		return String.format(Locale.US, getServerUrlBase() + PREVIOUS_ISSUES_URL_BRANDED, groupId);
	}

	/**
	 * Preference key name, exposed publicly.
	 */
	public static final String APP_CHECKSUM_CREATION_DATE_KEY = "app_checksum_creation_date";

	private static final String APP_CHECKSUM_URL = "/clientapi/v3/magazines/branded_app/checksum";

	public static String getAppChecksumUrl() {
		return getServerUrlBase() + APP_CHECKSUM_URL;
	}

	/**
	 * Every server URL getter in this class starts from this value, so changing sSelectedServer
	 * redirects them all at once.
	 */
	public static String getServerUrlBase() {
		switch (sSelectedServer) {
		case LIVE:
			return LIVE_URL_BASE;
		case AWS:
			return "https://alt-storefront.example";
		case DEV:
			return "https://dev.app.articles-host.example";
		case BETA:
			return "https://beta.storefront.example";
		default:
			return INTEG_URL_BASE;
		}
	}

	/**
	 * Statistics hosts are chosen by the same server selection but kept separate from the content
	 * bases.
	 */
	public static String getStatisticsServerUrlBase() {
		switch (sSelectedServer) {
		case LIVE:
			return "https://stats.storefront.example";
		case AWS:
			return "https://stats.alt-storefront.example";
		case DEV:
			return "https://dev.stats.storefront.example";
		case BETA:
			return "https://stats.beta.storefront.example";
		default:
			return "http://dev.stats.storefront.example";
		}
	}

	/**
	 * Takes effect on the next URL built; URLs built earlier keep the old base.
	 */
	public static void selectServer(ServerNames selectedServer) {
		sSelectedServer = selectedServer;
	}

	/**
	 * The background animation image
	 */
	private static Dialog sLoadingDialog = null;
	/**
	 * Shared by startLoadingAnimation and stopLoadingAnimation, so at most one loading dialog is
	 * tracked at a time.
	 */
	private static ImageView sLoadingDialogImageView = null;
	/**
	 * Reused between calls while the caller's context stays the same.
	 */
	private static RaschAnimation sRaschAnimation = null;

	/**
	 * Reusable method for displaying the loading screen.
	 */
	public static void startLoadingAnimation(final Context context) {
		// Any exception, including a ClassCastException when context is not an Activity, is
		// swallowed, and no dialog appears.
		try {

			// Close the dialog, if shown
			if (sLoadingDialog != null) {
				// An earlier dialog is cancelled and forgotten first, so repeated calls never
				// stack dialogs.
				if (sLoadingDialog.isShowing()) {
					try {
						sLoadingDialog.cancel();
					} catch (final Exception ignored) {
					}
				}

				sLoadingDialog = null;
			}

			// A null context only closes the earlier dialog.
			if (context != null) {

				//Set the animation view in a dialog
				sLoadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

				// The view is rebuilt when the context changes because it was created with the
				// earlier context.
				if (sRaschAnimation == null || sRaschAnimation.getContext() != context) {
					sRaschAnimation = new RaschAnimation(context);
				}
				
				// stopLoadingAnimation reads the same flag to decide which fields to clean up, so
				// the flag should not change between a start and its stop.
				if (AppConfig.getInstance().getUseRaschIndicator()) {

					// A view still attached to an earlier dialog's parent must be detached first;
					// setContentView would otherwise throw because the child already has a parent.
					if (sRaschAnimation.getParent() != null) {
						((ViewGroup) sRaschAnimation.getParent()).removeAllViews();
					}

					// set the view to DIALOG
					sLoadingDialog.setContentView(sRaschAnimation);

					// show the dialog and start animation if the context is not finished
					if (!((Activity) context).isFinishing()) {
						// Stopping first resets any animation still running before it is started
						// again with the new dialog.
						sRaschAnimation.stopAnimation();
						sLoadingDialog.show();
						sRaschAnimation.startAnimation();
					}

				} else {
					// set the view to DIALOG
					sLoadingDialog.setContentView(R.layout.custom_loading_dialog_anim);

					//Get the imageView of the animation from the Dialog
					sLoadingDialogImageView = (ImageView) sLoadingDialog.findViewById(R.id.custom_loading_dialog);
					// get the background
					final AnimationDrawable loadingAnim = (AnimationDrawable) sLoadingDialogImageView.getBackground();

					// show the dialog and start animation if the context is not finished
					if (!((Activity) context).isFinishing()) {
						sLoadingDialog.show();
						// AnimationDrawable.start is posted so it runs on a later pass of the UI
						// thread, after show has attached the image view to a window.
						sLoadingDialogImageView.post(new Runnable() {
							@Override
							public void run() {
								loadingAnim.start();
							}
						});

					}

				}
			}
		} catch (final Exception ignored) {
		}
	}

	/**
	 * Stops the loading dialog and the associated animation
	 */
	public static void stopLoadingAnimation() {

		// Failures are swallowed so that stopping never throws to the caller.
		try {

				// The flag is read again here; it decides which branch's fields are cleaned up.
				if (AppConfig.getInstance().getUseRaschIndicator()) {
					if (sRaschAnimation != null) {
						sRaschAnimation.stopAnimation();
					}
					try {
						// If the dialog is no longer showing, the fields are kept and nothing is
						// dismissed.
						if (sLoadingDialog != null && sLoadingDialog.isShowing()) {

							((ViewGroup) sRaschAnimation.getParent()).removeAllViews();

							sLoadingDialog.dismiss();
							sLoadingDialog = null;
							// Clearing the view forces the next start to build a new
							// RaschAnimation.
							sRaschAnimation = null;
						}
					} catch (final IllegalArgumentException ex) {
						// Dialog.dismiss can throw IllegalArgumentException when its window is no
						// longer attached; it is only logged.
						ex.printStackTrace();
					}
				} else {
					if (sLoadingDialogImageView != null && sLoadingDialog != null) {
						// The image is hidden before its frame animation stops, so no
						// half-finished frame stays visible.
						sLoadingDialogImageView.setVisibility(View.GONE);
						final AnimationDrawable loadingAnim = (AnimationDrawable) sLoadingDialogImageView.getBackground();
						loadingAnim.stop();
						try {
							if (sLoadingDialog.isShowing()) {
								sLoadingDialog.dismiss();
								sLoadingDialog = null;
								sLoadingDialogImageView = null;
							}
						} catch (final IllegalArgumentException ex) {
							ex.printStackTrace();
						}
					}
				}

		} catch (final Exception ignored) {
		}
	}
	
	/**
	 * Returns a new indicator on each call, separate from the shared dialog, chosen by the same
	 * AppConfig flag.
	 */
	public static AbstractLoadingAnimation getLoadingIndicator(Context context) {
		if (AppConfig.getInstance().getUseRaschIndicator()) {
			return new RaschAnimation(context);
		} else {
			return new DefaultAnimation(context);
		}
	}

	/**
	 * Checks for a "error" key in a JSON document.
	 */
	public static String parseErrorJson(final String xml) {

		try {
			// Returns the "error" value; JSONObject.getString converts a non-string value to text.
			// Input that is not a JSON object, or has no such key, gives null.
			final JSONObject jsonObj = new JSONObject(xml);
			return jsonObj.getString("error");
		} catch (final JSONException ignored) {
			// the doc doesn't even contain error key
		}

		return null;
	}

	/**
	 * Returns true if a WIFI or mobile network is connected.
	 */
	public static boolean isInternetConnectionAvailable(final Context context) {

		// Only WIFI and MOBILE network types count; a connection of any other type yields false.
		final ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo[] netInfo = connect.getAllNetworkInfo();
		boolean connectedWIFI = false;
		boolean connectedMobile = false;
		for (final NetworkInfo ni : netInfo) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				if (ni.isConnected()) {
					connectedWIFI = true;
				}
			}
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (ni.isConnected()) {
					connectedMobile = true;
				}
			}
		}

		return (connectedWIFI || connectedMobile);
	}

	public static String urlDecodeStr(String decodedUrl){
		try {
			// UTF-8 is always supported, so the catch is not reached; a malformed escape such as
			// "%zz" throws IllegalArgumentException to the caller.
			decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
		}
		catch (final UnsupportedEncodingException ignored) { }

		return decodedUrl;
	}

	/**
	 * With getUsableSpacePart true, the Activity's visible frame is measured without the system
	 * bars, which needs an Activity context; for example, top 63 and bottom 1920 give 1857. With
	 * false, the full display height is used. A null context gives 0.
	 */
	public static int getScreenHeight(Context context, boolean getUsableSpacePart) {

		int result = 0;
		if (context != null) {
			if (getUsableSpacePart) {
				final Window window = ((Activity) context).getWindow();
				final Rect r = new Rect();
				window.getDecorView().getWindowVisibleDisplayFrame(r);

				result = r.bottom - r.top;
			} else {

				final DisplayMetrics metrics = new DisplayMetrics();
				final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				result = metrics.heightPixels;
			}
		}
		return result;
	}

	/**
	 * Same rules as getScreenHeight, but measures horizontally: a visible frame with left 0 and
	 * right 1080 gives 1080.
	 */
	public static int getScreenWidth(Context context, boolean getUsableSpacePart) {

		int result = 0;
		if (context != null) {
			if (getUsableSpacePart) {
				final Window window = ((Activity) context).getWindow();
				final Rect r = new Rect();
				window.getDecorView().getWindowVisibleDisplayFrame(r);

				result = r.right - r.left;
			} else {

				final DisplayMetrics metrics = new DisplayMetrics();
				final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				result = metrics.widthPixels;
			}
		}

		return result;
	}

	public static void setSoftwareLayerForView(View view) {

		// Layer types exist from API 11; below that the call is skipped.
		if (Build.VERSION.SDK_INT >= 11) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public static boolean deviceIsInPortrait(Context context) {

		// Compares the usable width with the full display height; portrait is reported when the
		// width is the smaller of the two.
		return Util.getScreenWidth(context, true) < Util.getScreenHeight(context, false);
	}

	public static int getPopupWidth(Context context) {

		// Integer division: a usable width of 1080 gives 540 - 135 = 405, about three eighths of
		// the width.
		return (Util.getScreenWidth(context, true) / 2 - (Util.getScreenWidth(context, true) / 8));
	}

	public static long getTotalSpaceLimit(Activity activity) {
		long returnValue = 0;
		SharedPreferences mPreferences = activity.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		try {
			// The default is 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int before it
			// is widened to long.
			returnValue = mPreferences.getLong(TOTAL_SPACE_LIMIT, 500 * 1024 * 1024);
		} catch (ClassCastException e) {
			// older versions stored the limit as an int; migrate it to a long
			SharedPreferences.Editor preferencesEditor = mPreferences.edit();
			returnValue = mPreferences.getInt(TOTAL_SPACE_LIMIT, 500 * 1024 * 1024);
			// After this migration the value is stored as a long, so the next call takes the first
			// path; commit writes synchronously.
			preferencesEditor.putLong(TOTAL_SPACE_LIMIT, returnValue);
			preferencesEditor.commit();
		}
		return returnValue;
	}

	/**
	 * Reads the whole stream into a byte array.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {

		// Copies in 1024-byte chunks until read returns -1. The stream is not closed here; the
		// caller still owns it.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
	
	public static void checkForInternetConnection(CheckForInternetConnection.InternetConnectionListener internetConnectionListener ){

		// Asynchronous version: the result reaches the listener, and the calling thread does not
		// wait.
		CheckForInternetConnection checkForInternetConnection = new CheckForInternetConnection();
		checkForInternetConnection.setListener(internetConnectionListener);
		checkForInternetConnection.executeOnThreadPool();
	}
	
	public static boolean checkForInternetConnection (){
		CheckForInternetConnection checkForInternetConnection = new CheckForInternetConnection();
		Boolean isInetConnection = false;
		try {
			// get() blocks the calling thread until the check finishes; on interruption or failure
			// the method returns false.
			isInetConnection = checkForInternetConnection.executeOnThreadPool().get();
		} catch (InterruptedException ie){
			Log.w(LOG_TAG, ie.getMessage());
		} catch (ExecutionException ee){
			Log.w(LOG_TAG, ee.getMessage());
		}
		return isInetConnection;
	}
	public static int getStatusBarHeight(Context context) { 

		Rect r = new Rect(); 
		Window window = ((Activity)context).getWindow(); 
		window.getDecorView().getWindowVisibleDisplayFrame(r); 
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop(); 
		int titleBarHeight = contentViewTop - r.top;
		// The r.top terms cancel, so the result equals the content view's top: with r.top 63 and
		// content top 231, 63 + 168 = 231, which covers the status bar plus any title bar.
		return r.top + titleBarHeight;
	}

	public static Drawable getDrawableFromFile(String path) {
		Drawable thumb = null;
		if (path != null) {
			try {
				FileInputStream fileInputStream = new FileInputStream(path);
				// The file contents pass through Encryption.decryptInputStream before decoding; a
				// null path, a missing file or a null decrypted stream all give null.
				InputStream inputStream = Encryption.decryptInputStream(fileInputStream);
				if (inputStream != null)
					thumb = Drawable.createFromStream(inputStream, null);
			} catch (FileNotFoundException e) {
			}
		}
		return thumb;
	}

	public static String createMd5Hash(String md5) {

		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.reset();
			// getBytes uses the platform default charset, so the same text can hash differently on
			// platforms with different defaults.
			md.update(md5.getBytes());
			byte[] md5Bytes = md.digest();

			int len=md5Bytes.length;
			StringBuilder buf = new StringBuilder(len<<1);
			for (byte byte1 : md5Bytes) {
				// Masking with 0xff treats the byte as unsigned; each byte then becomes two
				// lowercase hex digits, so 0x0A is written "0a" and the result is always 32
				// characters.
				int i = byte1 & 0xff ;
				buf.append(Character.forDigit((i & 0xf0) >> 4, 16));
				buf.append(Character.forDigit(i & 0x0f, 16));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Accepts an optional leading '-' followed only by ASCII digits ('/' is just below '0' and ':'
	 * just above '9'). "+5", "-" and "" give false. Length is not checked, so "99999999999" gives
	 * true although Integer.parseInt would throw on it.
	 */
	public static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		final int length = str.length();
		if (length == 0) {
			return false;
		}
		int i = 0;
		if (str.charAt(0) == '-') {
			if (length == 1) {
				return false;
			}
			i = 1;
		}
		for (; i < length; i++) {
			final char c = str.charAt(i);
			if (c <= '/' || c >= ':') {
				return false;
			}
		}
		return true;
	}

	public static int convertDpToPx(Context context, int dip) { 

		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which
		// becomes 5. dpToPx below truncates and gives 4 for the same input.
		return (int)(dip * scale + 0.5f); 
	} 
	public static int dpToPx(int dp) {
		// Uses the system Resources, so no Context is needed; the result is truncated toward zero.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(int px) {
		// Truncates: 26 px at density 2.625 gives 9.9, which becomes 9.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}
	public static int convertSpToPx(Context context, int sp) {
		// scaledDensity includes the user's font-size setting, so the result grows when larger
		// text is chosen.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(sp * scale + 0.5f);
	}

	public static String capitalizeFistLetter(String str) {
		// "hELLO" becomes "Hello"; an empty string throws StringIndexOutOfBoundsException.
		return str.substring(0, 1).toUpperCase(Locale.US) + str.substring(1).toLowerCase(Locale.US);
	}
	/**
	 * Converts the pixel size to inches through the x and y dpi. Sizes from 6 to 8 inches report
	 * 7, above 8 up to 10 report 10, and anything else is rounded. For example, 1080x1920 at 420
	 * dpi gives about 5.24, so 5.
	 */
	public static int getDeviceDiagonalSize(Context context) {
		final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		windowMgr.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		float widthInInches = width/displayMetrics.xdpi;
		float heightInInches = height/displayMetrics.ydpi;

		double diagonalInches = Math.sqrt((widthInInches * widthInInches) + (heightInInches * heightInInches));

		if (diagonalInches >= 6 && diagonalInches <= 8) {
			return 7;
		}
		if (diagonalInches > 8 && diagonalInches <= 10) {
			return 10;
		}

		return (int) Math.round(diagonalInches);
	}

	public static enum DisplayRatio {
		FourByThree, ThreeByTwo, SixteenByTen, SixteenByNine
	}

	/**
	 * Divides the long side by the short side. 2048x1536 gives 1.333, so FourByThree; 2560x1600
	 * gives 1.6, so SixteenByTen. A ratio outside every range, including values above 1.7 up to
	 * 1.77, keeps the SixteenByNine default.
	 */
	public static DisplayRatio getDeviceDisplayRatio(Context context) {

		DisplayRatio deviceDisplayRatio = DisplayRatio.SixteenByNine;
		float devWidht, devHeight;
		if (deviceIsInPortrait(context)) {
			devWidht = Util.getScreenHeight(context, false);
			devHeight = Util.getScreenWidth(context, false);
		} else {
			devWidht = Util.getScreenWidth(context, false);
			devHeight = Util.getScreenHeight(context, false);
		}
		final double ratio = devWidht / devHeight;

		if (ratio > 1.32 && ratio <= 1.49) {
			deviceDisplayRatio = DisplayRatio.FourByThree;
		} else if (ratio > 1.49 && ratio <= 1.59) {
			deviceDisplayRatio = DisplayRatio.ThreeByTwo;
		} else if (ratio > 1.59 && ratio <= 1.7) {
			deviceDisplayRatio = DisplayRatio.SixteenByTen;
		} else if (ratio > 1.77 && ratio <= 1.84) {
			deviceDisplayRatio = DisplayRatio.SixteenByNine;
		}

		return deviceDisplayRatio;

	}
	public static void translateAnimation(final View viewToAnimate, float x1,
			float x2, float y1, float y2, final boolean showAfter, final boolean hideAfter,
			final Animation.AnimationListener animationListener) {

		// Clearing first stops any running animation so that its listener does not run at the same
		// time as the new one.
		viewToAnimate.clearAnimation();
		// The coordinates are fractions of the parent's size; 0 to 1 on x moves the view one full
		// parent width.
		Animation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, x1,
				TranslateAnimation.RELATIVE_TO_PARENT, x2 , TranslateAnimation.RELATIVE_TO_PARENT,
				y1, TranslateAnimation.RELATIVE_TO_PARENT, y2);
		// Without fill-after the view returns to its layout position when the 75 ms run ends, so
		// hideAfter is what keeps a slid-out view hidden.
		translate.setFillAfter(false);
		translate.setDuration(75);

		translate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

				if (showAfter) {
					viewToAnimate.setVisibility(View.VISIBLE);
				}			
				if (animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			public void onAnimationRepeat(Animation animation) {
				if (animationListener != null) {
					animationListener.onAnimationRepeat(animation);
				}
			}

			public void onAnimationEnd(Animation animation) {
				if (hideAfter) {
					viewToAnimate.setVisibility(View.GONE);
				}
				if (animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}
		});

		viewToAnimate.setAnimation(translate);
		// startNow sets the start time to the current time instead of waiting for the next frame.
		translate.startNow();

	}
	/**
	 * Each setting falls back to its built-in colour when it is null, or when no settings are
	 * loaded.
	 */
	public static void setNewStorefrontPrimaryButtonColor(TextView button) {
		
		//Default colours
		final String newStoreFrontButtonNormalColour = "#018FC5";
		final String newStoreFrontButtonSelectedNewStoreFrontColor = "#00729d";
		final String newStoreFrontTextColour = "#FFFFFF";
		
		String normalButtonColour = null;
		String selectedButtonColor = null;
		String textColour = null;
		AuthenticationAppSettings appSettings = AppConfig.getInstance().getAppSettings();
		if (appSettings != null) {
			normalButtonColour = appSettings.getPrimaryButtonColour();
			selectedButtonColor = appSettings.getPrimaryButtonColourSelected();
			textColour = appSettings.getPrimaryTextColour();
		}
		
		if (normalButtonColour != null) {
			// Normalizes the value to exactly one leading '#': " #018FC5 " becomes "#018FC5".
			// Color.parseColor throws IllegalArgumentException for text it cannot parse.
			normalButtonColour = "#" + normalButtonColour.replace("#", "").trim();
		} else {
			normalButtonColour = newStoreFrontButtonNormalColour;
		}
		if (selectedButtonColor != null) {
			selectedButtonColor = "#" + selectedButtonColor.replace("#", "").trim();
		} else {
			selectedButtonColor = newStoreFrontButtonSelectedNewStoreFrontColor;
		}
		if (textColour != null) {
			textColour = "#"+ textColour.replace("#", "").trim();
		} else {
			textColour = newStoreFrontTextColour;
		}
		

		final StateListDrawable selector = new StateListDrawable();

		// The two state sets are complementary, so exactly one drawable matches at any time.
		selector.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(normalButtonColour)));
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(selectedButtonColor))); 
		// Text shrinks from 14sp down to 10sp in 1sp steps to fit the button.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 10, 14, 1, TypedValue.COMPLEX_UNIT_SP);
		button.setTextColor(Color.parseColor(textColour));
		ViewCompat.setBackground(button, selector);    
	}
	/**
	 * Follows the same steps as the primary button but uses the secondary settings and grey
	 * defaults; the pressed and normal defaults are the same colour.
	 */
	public static void setNewStorefrontSecondaryButtonColor(TextView button) {

		//Default colours set
		final String newStoreFrontButtonNormalColour = "#CCCCCC";
		final String newStoreFrontButtonSelectedNewStoreFrontColor = "#CCCCCC";
		final String newStoreFrontTextColour = "#212121";

		String normalButtonColour = null;
		String selectedButtonColor = null;
		String textColour = null;
		AuthenticationAppSettings appSettings = AppConfig.getInstance().getAppSettings();
		if (appSettings != null) {
			normalButtonColour = appSettings.getSecondaryButtonColour();
			selectedButtonColor = appSettings.getSecondaryButtonColourSelected();
			textColour = appSettings.getSecondaryTextColour();
		}
		
		if (normalButtonColour != null) {
			normalButtonColour = "#" + normalButtonColour.replace("#", "").trim();
		} else {
			normalButtonColour = newStoreFrontButtonNormalColour;
		}
		if (selectedButtonColor != null) {
			selectedButtonColor = "#" + selectedButtonColor.replace("#", "").trim();
		} else {
			selectedButtonColor = newStoreFrontButtonSelectedNewStoreFrontColor;
		}
		if (textColour != null) {
			textColour = "#"+ textColour.replace("#", "").trim();
		} else {
			textColour = newStoreFrontTextColour;
		}

		final StateListDrawable selector = new StateListDrawable();

		selector.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(normalButtonColour)));
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(selectedButtonColor)));

		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 10, 14, 1, TypedValue.COMPLEX_UNIT_SP);
		button.setTextColor(Color.parseColor(textColour));
		ViewCompat.setBackground(button, selector);    
	}

	/**
	 * The long side divided by the short side, unrounded; getDeviceDisplayRatio buckets this same
	 * value.
	 */
	public static float getDeviceDisplayRatioValue(Context context) {

		float devWidht, devHeight;
		if (deviceIsInPortrait(context)) {
			devWidht = Util.getScreenHeight(context, false);
			devHeight = Util.getScreenWidth(context, false);
		} else {
			devWidht = Util.getScreenWidth(context, false);
			devHeight = Util.getScreenHeight(context, false);
		}
		return devWidht / devHeight;
	}

	/**
	 * Half the usable width, plus twice a twelfth of it on 4:3 and 3:2 screens. For example, a
	 * usable width of 2048 on a 4:3 screen gives 1024 + 2 * 170 = 1364.
	 */
	public static int getDetailsViewWidth(Context context) {
		int margin = 0;
		final DisplayRatio displayRatio = Util.getDeviceDisplayRatio(context);
		if (displayRatio == Util.DisplayRatio.FourByThree
				|| displayRatio == Util.DisplayRatio.ThreeByTwo) {
			margin = Util.getScreenWidth(context, true) / 12;
		}
		return (Util.getScreenWidth(context, true) / 2)
				+ (margin * 2);
	}

	public static String getArticleFileName(String articleUrl) {
		String articleName = null;
		// Keeps the path from the last "images/" onward, with that prefix included:
		// "a/images/b.jpg" gives "images/b.jpg". Null, empty text or a URL without that segment
		// gives null.
		if (articleUrl != null && !articleUrl.equals("") && articleUrl.lastIndexOf("images/") != -1) {
			articleName = articleUrl.substring(articleUrl.lastIndexOf("images/"));
		}
		return articleName;
	}

	/**
	 * Sets a white track tint on the progress bar (Android 5 and newer).
	 */
	public static void setProgressBarBackground(ProgressBar progressBar) {

		// setProgressBackgroundTintList exists only from API 21, so older devices keep their
		// default track.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
		}
	}

	/**
	 * Removes later duplicates in place and keeps each first occurrence in order: [a, b, a, c, b]
	 * becomes [a, b, c]. The list must support remove, and a null element throws
	 * NullPointerException when it is compared.
	 */
	public static void removeDuplicatesFromList(List<?> list) {
		if (list == null) {
			return;
		}

		int size = list.size();

		for (int i = 0, j; i < size; i++) {
			for (j = i + 1; j < size; j++) {
				if (list.get(i).equals(list.get(j))) {
					list.remove(j);
					size--;
					// Stepping j back re-checks the element that shifted into the removed slot.
					j--;
				}
			}
		}
	}
	/**
	 * Holds the deduplicated list stored by setAuth0GroupIds, or null.
	 */
	private static ArrayList<String> mAuth0GroupIds = null;

	public static ArrayList<String> getAuth0GroupIds() {

		return mAuth0GroupIds;
	}
	/**
	 * Duplicates are removed through a HashSet, so the original order is not kept; null clears the
	 * stored list.
	 */
	public static void setAuth0GroupIds(ArrayList<String> auth0GroupIds_) {
		if(auth0GroupIds_ !=null) {
			HashSet<String> hs = new HashSet<String>();
			hs.addAll(auth0GroupIds_);
			mAuth0GroupIds = new ArrayList<String>(hs);
		} else {
			mAuth0GroupIds = null;
		}
	}

	/**
	 * Key under which setMagazineOpenedTime stores its timestamp.
	 */
	private static final String MAGAZINE_OPENED_TIME_KEY = "MAGAZINE_OPENED_TIM_EKEY";
	/**
	 * Loaded lazily from the first context passed to any helper below, then reused by all of them.
	 */
	private static SharedPreferences inAppRatingDialogPreferences = null;

	public static void setMagazineOpenedTime(Context context) {

		// Stored in whole seconds since the epoch, not milliseconds.
		final long openingTimestamp = System.currentTimeMillis() / 1000;
		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
		preferencesEditor.putLong(MAGAZINE_OPENED_TIME_KEY, openingTimestamp);
		preferencesEditor.commit();

		final long openTime = inAppRatingDialogPreferences.getLong(MAGAZINE_OPENED_TIME_KEY, 0);
		inAppRatingDialogPreferences.getString("myKeyTester", "sampleValue");

		Log.d("debug", "open time: " + openTime);
	}

	public static long getMagazineOpenedTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		// Returns 0 when no opening time is stored.
		return inAppRatingDialogPreferences.getLong(MAGAZINE_OPENED_TIME_KEY, 0);
	}

	public static void removeMagazineOpenedTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
		preferencesEditor.remove(MAGAZINE_OPENED_TIME_KEY);
		preferencesEditor.commit();
	}

	private static final String LAST_RATED_APP_VERSION = "LAST_RATED_APP_VERSION";
	private static final String INAPPRATING_DIALOG_SHOWN_KEY = "INAPPRATING_DIALOG_SHOWN_KEY";

	public static void setToShownInAppRatingDialog(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}

		String versionName;
		try {
			// Records the current version name together with the shown flag; if the package lookup
			// fails, nothing is written.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
			preferencesEditor.putString(LAST_RATED_APP_VERSION, versionName);
			preferencesEditor.putBoolean(INAPPRATING_DIALOG_SHOWN_KEY, true);
			preferencesEditor.commit();
		} catch (final PackageManager.NameNotFoundException ignored) {
		}
	}

	public static boolean wasInAppRatingDialogShown(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}

		final String lastRatedVersion = inAppRatingDialogPreferences.getString(LAST_RATED_APP_VERSION, null);

		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException ignored) {
		}
		
		// A stored version that differs from the running version counts as not shown, so each new
		// app version starts at false.
		if (lastRatedVersion == null || versionName == null || !lastRatedVersion.equals(versionName)) {
			return false;
		}

		return inAppRatingDialogPreferences.getBoolean(INAPPRATING_DIALOG_SHOWN_KEY, false);

	}

	private static final String INAPPRATING_DIALOG_WAITING_TIME_KEY = "INAPPRATING_DIALOG_WAITING_TIME_KEY";

	public static void setInAppRatingDialogWaitingTime(Context context) {

		// Seconds since the epoch, the same unit as the opened time.
		final long waitingTimestamp = System.currentTimeMillis() / 1000;

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
		preferencesEditor.putLong(INAPPRATING_DIALOG_WAITING_TIME_KEY, waitingTimestamp);
		preferencesEditor.commit();
	}

	public static long getInAppRatingDialogWaitingTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		// Returns 0 when no waiting time is stored.
		return inAppRatingDialogPreferences.getLong(INAPPRATING_DIALOG_WAITING_TIME_KEY, 0);
	}

	public static void removeInAppRatingDialogWaitingTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
		preferencesEditor.remove(INAPPRATING_DIALOG_WAITING_TIME_KEY);
		preferencesEditor.commit();
	}

	private static final String CAN_SHOW_INAPPRATING_DIALOG_AFTER_WAITING_TIME_KEY = "CAN_SHOW_INAPPRATING_DIALOG_AFTER_WAITING_TIME_KEY";

	/**
	 * Only writes true; nothing in this class sets this flag back to false.
	 */
	public static void setCanShowInAppRatingDialogAfterWaitingTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		final SharedPreferences.Editor preferencesEditor = inAppRatingDialogPreferences.edit();
		preferencesEditor.putBoolean(CAN_SHOW_INAPPRATING_DIALOG_AFTER_WAITING_TIME_KEY, true);
		preferencesEditor.commit();
	}

	public static boolean getCanShowInAppRatingDialogAfterWaitingTime(Context context) {

		if (inAppRatingDialogPreferences == null) {
			inAppRatingDialogPreferences = context.getSharedPreferences(MY_PRIVATE_DOCUMENT, Context.MODE_PRIVATE);
		}
		return inAppRatingDialogPreferences.getBoolean(CAN_SHOW_INAPPRATING_DIALOG_AFTER_WAITING_TIME_KEY, false);
	}

	/**
	 * Combines the two ids as categoryId * 100 + position, so 7 and 3 give 703. The result is
	 * unique only while position stays between 0 and 99: category 7 at position 103 gives 803, the
	 * same as category 8 at position 3.
	 */
	public static int buildCacheIndex(int categoryId, int position) {
		return categoryId * 100 + position;
	}
}
