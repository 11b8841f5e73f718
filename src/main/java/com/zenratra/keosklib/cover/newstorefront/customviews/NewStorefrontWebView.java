/*
 * A FrameLayout that inflates a layout holding a WebView and an indeterminate progress bar, sets
 * up the WebView and, when the app settings give a weblink URL, loads it at once. The host of the
 * URL loaded last is kept in mInitialUrl. A link to that host, or to a host in the settings'
 * website-tab whitelist, loads inside the view; other links are cancelled and handed to an
 * external ACTION_VIEW activity. The progress bar shows from each page start until that page
 * finishes, and the hosting screen forwards pause, resume and back presses to the matching public
 * methods.
 */
package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.util.AppConfig;

/**
 * A view with a {@link WebView} which is initialized with the weblink URL from the app settings.
 */

public class NewStorefrontWebView extends FrameLayout {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Base for the same-host check in both override callbacks, replaced on each load. While it is
     * null, or has no host, every link navigation is cancelled.
     */
    private Uri mInitialUrl;

    public NewStorefrontWebView(Context context) {
        super(context);
        initView();
    }

    public NewStorefrontWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Records the URL as the new base before loading, so later link checks compare against its
     * host. A URL string without a host makes both override callbacks cancel every link.
     */
    public void loadUrl(String url) {
        mInitialUrl = Uri.parse(url);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; addView at the end of initView is what attaches it to this
        // view.
        View view = inflater.inflate(R.layout.new_storefront_webview_fragment, null, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateBar);
        mWebView = (WebView) view.findViewById(R.id.new_storefront_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // File URLs may not read other files or other origins, even though plain file and content
        // access stay on.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Stays null when there are no app settings or no weblink; then nothing loads until
        // loadUrl is called.
        String url = null;
        AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
        if (settings != null) {
            url = settings.getWeblinkUrl();
        }
        if (url != null) {
            mInitialUrl = Uri.parse(url);
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = true;
                if (mInitialUrl != null) {
                    if (mInitialUrl.getHost() != null) {
                        String host = android.net.Uri.parse(url).getHost();
                        // check if the host is the same as the one of the initial URL
                        if (mInitialUrl.getHost().equals(host)) {
                            shouldOverride = false;
                        } else {
                           // As in initView, the app settings may be null here.
                           AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
                            if (settings != null && settings.getWhitelistForWebsiteTab() != null && settings.getWhitelistForWebsiteTab().contains(host)) {
                                shouldOverride = false;
                            } else {
                                //try to open the link in a browser
                                try {
                                    // Failures to start, such as no activity that handles the URI,
                                    // are swallowed, and the link is then simply not opened.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    view.getContext().startActivity(i);

                                } catch (Exception ex) {
                                    // do nothing
                                }
                            }
                        }
                    }
                }
                return shouldOverride;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean shouldOverride = true;
                if (mInitialUrl != null && mInitialUrl.getHost() != null) {
                    if (request.getUrl() != null && request.getUrl().getHost() != null) {
                        String host = Uri.parse(request.getUrl().toString()).getHost();
                        AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
                        if (host.equals(mInitialUrl.getHost()) || (settings != null && settings.getWhitelistForWebsiteTab() != null && settings.getWhitelistForWebsiteTab().contains(host))) {
                            shouldOverride = false;
                        }
                    }
                    if (shouldOverride) {
                        try {
                            // try to open the link in an external browser
                            Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            view.getContext().startActivity(i);
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                }

                return shouldOverride;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageStarted and onPageFinished pair up so that the bar covers every
                // navigation, including in-view links and back steps.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        addView(view);
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers acts on all WebViews in the process, so onResume must follow for any of
            // them to run JavaScript timers again.
            mWebView.pauseTimers();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    /**
     * Returns true when it used the back press to step back in history, and false to tell the
     * caller to handle the press itself.
     */
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

}
