/*
 * Web view panel that shows a page together with a spinning loading image and an error text.
 * onFinishInflate binds the views, enables JavaScript and installs a WebViewClient. That client
 * shows the loader when a page starts, hides it when loading ends, and shows the error text on an
 * error. mIsLoadError is shared between loadUrl, which clears it, and those callbacks; destroy
 * tears the web view down and leaves mWebView null.
 */
package com.alvilin.launcher.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * @Description: 用户信息
 */
public class UserLoginView extends ScaleLayoutParamsRelativeLayout {

    private static final String TAG = "UserLoginView";
    private static final String JS_INTERFACE_NAME = "OpenTV";
    /**
     * Set by onReceivedError and cleared by loadUrl; while it is set, onPageFinished leaves the
     * loader state alone.
     */
    boolean mIsLoadError;
    ImageView mLoadView;
    private AnimationDrawable mAnimationDrawable;
    private WebLoadListener mWebLoadListener;
    TextView mErrorTextView;
    WebView mWebView;

    public UserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void runAnimation() {
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    final void setLoadingVisibility(int visibility) {
        if (mLoadView != null) {
            mLoadView.setVisibility(visibility);
            if (visibility == VISIBLE) {
                runAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    private void stopAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * 销毁webview.
     */
    public void destroy() {
        removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);
        mWebView.freeMemory();
        mWebView.clearHistory();
        mWebView.destroyDrawingCache();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * 隐藏错误消息.
     */
    public void hideErrorView() {
        mErrorTextView.setVisibility(GONE);
    }

    /**
     * load加载url.
     *
     * @param url url.
     */
    public void loadUrl(String url) {
        // Cleared first so an error from the previous page doesn't stop onPageFinished from hiding
        // the loader for this one.
        mIsLoadError = false;
        hideErrorView();
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the following lines, which read the bound mLoadView and mWebView; the
        // cast needs the loading image's drawable to be an AnimationDrawable.
        ButterKnife.bind(this);
        mAnimationDrawable = (AnimationDrawable) mLoadView.getDrawable();
        // Color 0 is fully transparent, so whatever lies behind the web view shows through the
        // page.
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * 设置设置在js回调方法, 这个方法自己实现.
     * @param callback js回调类
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setJSCallback(Object callback) {
        // Page scripts reach the callback's methods through the global name OpenTV.
        mWebView.addJavascriptInterface(callback, JS_INTERFACE_NAME);
    }

    public void setWebLoadListener(WebLoadListener webLoadListener) {
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLoadingVisibility(VISIBLE);
        }

        public void onPageFinished(WebView view, String url) {
            if (!mIsLoadError) {
                setLoadingVisibility(GONE);
            }
        }

        // The error text is shown and the loader hidden directly here; the flag set first keeps
        // the later onPageFinished call from acting.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mIsLoadError = true;
            mErrorTextView.setVisibility(VISIBLE);
            mErrorTextView.setText(R.string.user_info_issuccessful);
            setLoadingVisibility(GONE);
        }
    };

    public interface WebLoadListener {
    }
}
