/*
 * Shows a page in an in-app WebView with a progress bar and back, forward and close controls.
 * onCreate reads the auth callback URL from AuthServiceManager and the target URL from the intent.
 * It then configures the WebView and installs a client that hides the progress bar and restyles
 * the navigation buttons when a page finishes. Navigation to exactly the callback URL is not
 * loaded and closes the activity instead. onPause and onResume pause and resume the WebView and
 * its timers together with the activity.
 */
package com.zenratra.keosklib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenratra.keosklib.cover.AuthServiceManager;

/**
 * {@link WebViewActivity} shows the URL passed in {@link #EXTRA_URL_STRING} inside an app provided WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL_STRING = "com.zenratra.startup.URL_STRING";

    // user agent reported by the WebView
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/94.0.4606.61 Mobile Safari/537.36";

    /**
     * Compared by exact string equality against each navigated URL. If it is null, no URL matches
     * and nothing is intercepted.
     */
    private String authCallbackUrl = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        authCallbackUrl = AuthServiceManager.getInstance().getAuthCallback();
        String urlString = getIntent().getStringExtra(EXTRA_URL_STRING);

        WebView browser = findViewById(R.id.web_view);
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        // The WebView itself may read file and content URLs, while pages loaded from file URLs are
        // denied access to other files and to other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        // Every request reports this fixed user agent instead of the WebView's default.
        settings.setUserAgentString(USER_AGENT);
        browser.setWebViewClient(new WebViewClient() {

            // Both overloads apply the same exact-match rule. Returning true stops the WebView
            // from loading the URL, and returning false lets it load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // for our callback url, do NOT load the page, instead close WebView
                if (url.equals(authCallbackUrl)) {
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // for our callback url, do NOT load the page, instead close WebView
                if (request.getUrl().toString().equals(authCallbackUrl)) {
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden again in onPageFinished.
                ProgressBar p = findViewById(R.id.webview_progressBar);
                p.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressBar p = findViewById(R.id.webview_progressBar);
                p.setVisibility(View.GONE);
                // look whether buttons should be enabled and how
                WebBackForwardList backForwardList = view.copyBackForwardList();
                int currentIndex = backForwardList.getCurrentIndex();
                // maxSize is the last valid history index. Example: with three entries and current
                // index 0, maxSize is 2, so back is shown greyed out and forward is shown active.
                // With a single entry maxSize is 0 and both buttons are hidden.
                int maxSize = backForwardList.getSize() - 1;
                TextView backButton = findViewById(R.id.webview_back);
                TextView forwardButton = findViewById(R.id.webview_forward);
                if (maxSize < 1) {
                    backButton.setVisibility(View.GONE);
                    forwardButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    forwardButton.setVisibility(View.VISIBLE);
                    if (currentIndex > 0) {
                        backButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarButton));
                    } else {
                        backButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarButtonDisabled));

                    }
                    if (currentIndex < maxSize) {
                        forwardButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarButton));
                    } else {
                        forwardButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarButtonDisabled));
                    }
                }

            }
        });
        // Loaded only after both clients are set, so the first page already goes through the
        // callback check and the progress handling.
        browser.loadUrl(urlString);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            webView.onPause();
            // pauseTimers affects every WebView in the process, not only this one; resumeTimers in
            // onResume undoes it.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Closes the WebView.
     */
    public void closeButtonClicked(View v) {
        this.finish();
    }

    /**
     * The buttons are only recolored as disabled in onPageFinished, never actually disabled, so
     * these handlers run on every press.
     */
    public void backButtonClicked(View v) {
        WebView webView = findViewById(R.id.web_view);
        webView.goBack();
    }

    public void forwardButtonClicked(View v) {
        WebView webView = findViewById(R.id.web_view);
        webView.goForward();
    }
}
