/*
 * Full-screen popup shown over an anchor view, with a rest background image, a rest countdown line
 * and a web page whose address comes from the eye_protect_qrcode URL parameter. attach must run
 * before show: it stores the context, binds the views through bindAnchor, builds the popup and
 * sets up the WebViewController. show loads the image and the page and gives focus to the
 * countdown text, whose key listener reports the back key to the DismissListener. updateCountDown
 * refreshes that text, dismiss blanks the page, and destroyWebView frees the WebView for good.
 */
package com.alvilin.eyeprotect.lockwindow;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.PopupViewHelper;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.webview.WebLoadListener;
import com.alvilin.launcher.webview.WebViewController;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public final class LockWindow extends PopupViewHelper {

    public interface DismissListener {

        void onEyeProtectLockWindowDismiss();
    }

    private DismissListener dismissListener;
    private Context context;
    private ScaleTextView restCountDownText;
    private ImageView restBackground;
    private WebViewController webHelper;
    private WebView webView;
    private String url;

    /**
     * Only load errors are handled. The web view is hidden, but because it is INVISIBLE it keeps
     * its place in the layout.
     */
    private WebLoadListener webCallback = new WebLoadListener() {

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadFinish(String url, boolean isError) {
        }

        @Override
        public void onError(String url) {
            webView.setVisibility(View.INVISIBLE);
        }
    };

    public LockWindow(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void attach(View anchorView) {
        // context is set first because bindAnchor uses it to build the initial countdown text.
        // createPopup then needs the contentView, which must be bound by that point.
        context = anchorView.getContext();
        this.bindAnchor(anchorView);
        this.createPopup();
        // With the wide viewport off, the page lays out at the WebView's own width.
        webView.getSettings().setUseWideViewPort(false);
        //设置页面自适应手机屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        //可以的画,把放大缩小控件 显示出来(右下角会出现"+"和"-"两个按钮)
        webView.getSettings().setBuiltInZoomControls(true);
        //支持放大
        webView.getSettings().setSupportZoom(true);
        webHelper = new WebViewController(context, webView);
        webHelper.setLoadListener(webCallback);
        url = UrlParamsModel.getHttpUrl("eye_protect_qrcode");
    }

    public void detachWebView(ViewGroup webViewParent) {
        if (null != webViewParent && webView != null) {
            webViewParent.removeView(webView);
        }
    }

    @Override
    protected void createPopup() {
        if (this.contentView == null) {
            // Thrown when bindAnchor left no content view.
            throw new IllegalArgumentException();
        }
        this.popupWindow = new PopupWindow(this.contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.popupWindow.update();
        // The popup is focusable so that it receives key events such as back.
        this.popupWindow.setFocusable(true);
    }

    @Override
    protected void bindAnchor(View anchor) {
        super.bindAnchorWithRestView(anchor);
        this.restCountDownText = (ScaleTextView) contentView.findViewById(R.id.eye_protect_rest_count_down);
        this.webView = (WebView) contentView.findViewById(R.id.web_view);
        this.restBackground = (ImageView) contentView.findViewById(R.id.rest_bg);
        this.restCountDownText.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, "00:00")));
        restCountDownText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissListener.onEyeProtectLockWindowDismiss();
                        break;
                    default:
                        break;
                }
                // Returning true consumes every key, not just back, so no key reaches views behind
                // the popup while the text has focus.
                return true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ImageLoaderManager.getInstance().displayImage(context, this.restBackground, new ImageRequest.Builder().setImageResource(R.drawable.eye_protect_rest_bg).setPriority(3).build());
        // Focus goes to the countdown text so that its key listener gets the back key.
        this.restCountDownText.requestFocus();
        // webHelper is null until attach runs, and in that case the page load is skipped.
        if (null != webHelper) {
            LogUtil.d("EyeProtectPopView", "loadUrl " + url);
            webHelper.loadUrl(url, "EyeProtectPopView");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Loading about:blank drops the page content while the popup is hidden, and show loads the
        // URL again.
        webView.loadUrl("about:blank");
    }

    public void updateCountDown(long time) {
        setCountDownText(time);
    }

    public void setCountDownText(long time) {
        String timeStr = DateTimeUtil.formatTimeDynamic(time);
        // The formatted time is inserted into an HTML string resource, so Html.fromHtml renders
        // its markup, as with the initial "00:00".
        this.restCountDownText.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, timeStr)));
    }

    public void destroyWebView() {
        webView.stopLoading();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.destroyDrawingCache();
        webView.removeAllViews();
        webView.destroy();
        // After this, webView is null. dismiss and the error callback must not run afterwards,
        // because both use webView.
        webView = null;
    }
}
