/*
 * Installs one WebViewClient at construction. Its callbacks forward to whatever actionListener is
 * set at that moment, so the listener can be set late or swapped.
 */
package com.sytevel.orienteering.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytevel.orienteering.main.MainConstant;

/**
 * WebView with JavaScript on that reports page start, finish and error to one ActionListener.
 * A page navigating to MainConstant.PROTOCOL_CHECK_POINT_OK is not loaded; it reports
 * onCheckSuccess instead.
 */
public class CustomWebView extends WebView {

    /**
     * Read on each WebViewClient callback; while it is null the events are dropped.
     */
    private ActionListener actionListener;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so any URL that starts with that value counts, whatever
                // follows it.
                if (url != null && url.startsWith(MainConstant.PROTOCOL_CHECK_POINT_OK)) {
                    if (actionListener != null) {
                        actionListener.onCheckSuccess();
                    }
                    // Returning true cancels the navigation, so the current page stays shown.
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each callback checks for null because the listener may never have been set or
                // may have been cleared.
                if (actionListener != null) {
                    actionListener.onLoadingStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (actionListener != null) {
                    actionListener.onLoadingFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback reports failures of any resource on the page, not only the main
                // document, so one load can reach onLoadingError several times.
                super.onReceivedError(view, request, error);
                if (actionListener != null) {
                    actionListener.onLoadingError(request, error);
                }
            }
        });
    }

    /**
     * Null detaches the current listener.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onLoadingStarted(String url);

        void onLoadingFinished(String url);

        void onLoadingError(WebResourceRequest request, WebResourceError error);

        void onCheckSuccess();
    }
}
