/*
 * Hosts an embedded YouTube player in a WebView sized to a given width at a 16:9 ratio. load
 * stores the width and video id, then posts a runnable that sets the layout width and runs a
 * connection check. The result either builds and loads the iframe page or attaches a black panel
 * with a message. The inner chrome client moves the player's fullscreen view into the activity's
 * decor view and removes it again.
 */
package com.zenratra.keosklib.viewer.smarticle.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratra.keosklib.util.CheckForInternetConnection;
import com.zenratra.keosklib.util.Util;

public class YoutubeView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Set by the constructor or by the first load that passes a non-null id; once it is set, ids
     * passed to later loads are ignored.
     */
    private String mVideoId = null;
    private WebView mWebView;
    /**
     * Width in pixels from the latest load. getVideoHeight and the iframe markup both read it, so
     * it is 0 until load runs.
     */
    private int mWidth;
    private RelativeLayout mErrorContainer;
    private String internetError = "Internet connection required for video playback";
    private final static float YOUTUBE_ASPECT_RATIO = 16f / 9f;

    public YoutubeView(Context context, String videoId) {
        super(context);
        mVideoId = videoId;
        init(context);
    }

    public YoutubeView(Context context) {
        super(context);
        init(context);
    }

    public int getVideoHeight() {
        // For example, a width of 1600 gives round(1600 / 1.777…) = 900.
        return Math.round(mWidth / YOUTUBE_ASPECT_RATIO);
    }

    private void init(Context context) {
        setOnTouchListener(this);
        setBackgroundColor(Color.BLACK);

        MyChromeBrowser mProductListItem = new MyChromeBrowser();

        mWebView = new WebView(context);
        WebSettings webSettings = mWebView.getSettings();
        // The embedded YouTube player runs as JavaScript inside the page, so it needs this
        // setting.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        // WebView reports fullscreen video requests to its chrome client, which MyChromeBrowser
        // handles.
        mWebView.setWebChromeClient(mProductListItem);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Built up front but attached only when a connection check fails.
        mErrorContainer = new RelativeLayout(context);
        mErrorContainer.setBackgroundColor(Color.BLACK);
        mErrorContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(internetError);
        text.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        text.setLayoutParams(params);
        mErrorContainer.addView(text);
    }

    public void load(final int width, String videoId) {
        mWidth = width;
        // With no id from the constructor or this call there is nothing to play, though the width
        // is still stored.
        if (videoId == null && mVideoId == null) return;

        if (mVideoId == null && videoId != null) {
            mVideoId = videoId;
        }
        // Runs on a later pass of the current thread's looper. getLayoutParams must be non-null by
        // then, so this view has to have been added to a parent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getLayoutParams().width = mWidth;

                Util.checkForInternetConnection(
                        new CheckForInternetConnection.InternetConnectionListener() {
                            @Override
                            public void onInternetConnectionCheckFinished(boolean hasInternet) {
                                if (hasInternet) {
                                    createIframe(mWidth, mVideoId);
                                } else {
                                    // A view that already has a parent throws when added again, so
                                    // the panel is added at most once. Any WebView attached
                                    // earlier stays in place beneath it.
                                    if (mErrorContainer.getParent() == null) {
                                        addView(mErrorContainer);
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void createIframe(int width, String videoId) {
        // Fixes a div at width × getVideoHeight() pixels and fills it with the embed iframe. The
        // URL takes its id from the field mVideoId.
        String iframe = "<html><body style='margin:0;padding:0;background:black;'><div style='width: " + width
                + "px;height:" + getVideoHeight()
                + "px;'><iframe width='100%' height='100%' src='https://www.youtube.com/embed/" + mVideoId
                + "?modestbranding=0&showinfo=0&rel=0' frameborder='0' allowfullscreen=\"allowfullscreen\""
                + " mozallowfullscreen=\"mozallowfullscreen\" msallowfullscreen=\"msallowfullscreen\""
                + " oallowfullscreen=\"oallowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\""
                + " scrolling='no'></iframe></div></body></html>";

        // mWebView is added only on the first successful call; later calls reuse it.
        if (mWebView.getParent() == null) {
            addView(mWebView);
        }
        // Each call replaces the page loaded before, so a repeated load swaps the video in the
        // same WebView.
        mWebView.loadData(iframe, "text/html", "UTF-8");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch events dispatched to this layout itself are reported as handled.
        return true;
    }

    private class MyChromeBrowser extends WebChromeClient {

        /**
         * Non-null only while a fullscreen view is shown; onHideCustomView clears it together with
         * the callback.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(final View view,
                                     final WebChromeClient.CustomViewCallback callback) {
            // If a view is already showing, a second show request hides that view and does not
            // show the new one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCustomView != null) {
                        onHideCustomView();
                        return;
                    }
                    mCustomView = view;
                    mCustomView.setBackgroundColor(Color.BLACK);
                    // Requires the context to be an Activity whose decor view is a FrameLayout;
                    // otherwise the casts throw ClassCastException.
                    FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow()
                            .getDecorView();
                    mCustomViewCallback = callback;
                    decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mCustomView.bringToFront();
                }
            });
        }

        @Override
        public void onHideCustomView() {
            // Must follow a show, because mCustomViewCallback is called here and is null at any
            // other time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow()
                            .getDecorView();
                    decor.removeView(mCustomView);
                    mCustomView = null;
                    // Notifying the callback lets the WebView take the player back from
                    // fullscreen.
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }
            });
        }

    }
}
