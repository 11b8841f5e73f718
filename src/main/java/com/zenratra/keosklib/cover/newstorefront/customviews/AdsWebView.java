package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenratra.keosklib.WebViewActivity;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;

/**
 * Web view for ad pages; user-clicked links to hosts outside the app whitelist go to a separate
 * WebViewActivity.
 */
public class AdsWebView extends WebView {
    private String mHost;
    private Context mContext;
    
    public AdsWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public AdsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    public void loadAdUrl(String adUrl) {
        // Kept but not read by the link handling below.
        mHost = adUrl;

        loadUrl(adUrl);
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle the URL loading within the same web view
                view.loadUrl(url);
                // Return true to indicate that the URL loading has been handled by your code
                return true;
            }

            // Taps are told apart from redirects by hasGesture(); redirects always stay in this
            // view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("webview", "has gesture: "+request.hasGesture());
                Log.d("webview", "url: "+request.getUrl().toString());

                // request.hasGesture() tells us if a user has clicked the link

                // Handle the URL loading here
                if (request.hasGesture()) {
                    // offer here to open in new webview activity
                    boolean trustedDomain = false;

                    // take url and extract hostname
                    if (request.getUrl() != null) {
                        Uri uri = Uri.parse(request.getUrl().toString());
                        String hostname = uri.getHost();

                        // check against trusted domains here
                        AuthenticationAppSettings appSettings = AppConfig.getInstance().getAppSettings();
                        // Exact host match against the whitelist, e.g. a subdomain of a listed
                        // host does not match; a missing list means nothing is trusted.
                        if (appSettings != null && appSettings.getWhitelistForWebsiteTab() != null && appSettings.getWhitelistForWebsiteTab().contains(hostname)) {
                            trustedDomain = true;
                        }
                    }

                    if (trustedDomain) {
                        // load url inside webview
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    } else {
                        // open new webview activity
                        Intent webviewActivity = new Intent(mContext, WebViewActivity.class);
                        // The extra key must match what WebViewActivity reads.
                        webviewActivity.putExtra(WebViewActivity.EXTRA_URL_STRING, request.getUrl().toString());
                        mContext.startActivity(webviewActivity);
                    }

                    // returning true stops the web view from loading the URL itself
                    return true;
                } else {
                    view.loadUrl(request.getUrl().toString());

                    // Return true to indicate that the URL loading has been handled by your code
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Ad pages need JavaScript to render.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
    }
}
