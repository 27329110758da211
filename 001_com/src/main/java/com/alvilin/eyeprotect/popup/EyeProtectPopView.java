/*
 * Shows a full-screen rest popup with a countdown text, a QR image and a web view that loads the
 * URL configured under eye_protect_qrcode. attachTo must run first. It inflates the layout, builds
 * the PopupWindow, configures the WebView and creates the WebViewController with a
 * PopupWebListener, which hides the web view on a load error. show then loads the image and the
 * URL, and updateCountDown refreshes the remaining time. close tears down the web view, the image
 * and the listeners.
 */
package com.alvilin.eyeprotect.popup;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.BasePopup;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.R;
import com.alvilin.launcher.webview.WebLoadListener;
import com.alvilin.launcher.webview.WebViewController;
import com.alvilin.ui.widget.ScaleTextView;

import shared.util.text.helper.LogHelper;

public class EyeProtectPopView extends BasePopup {
	WebView webView;
    private Context context;
    private String url;
	private ScaleTextView countDownText;
    private ImageView qrImage;
	private WebViewController webLoader;
	/**
	 * Created at construction so attachTo can hand it to the controller. It reads the
	 * package-visible webView field back from this popup.
	 */
	private WebLoadListener webListener = new PopupWebListener(this);
	LockWindowDismissListener dismissListener;
	
	public static interface LockWindowDismissListener {
		public void onEyeProtectLockWindowDismiss();
	}
	
	@Override
	public void show() {
		super.show();
		
		// 显示二维码图片
		ImageLoaderManager.getInstance().displayImage(context, qrImage,
                new ImageRequest.Builder().setImageResource(R.drawable.eye_protect_btn_qr_code).setDiskCacheStrategy(3).build());
		
        // Focus goes to the countdown text because it carries the key listener set in onBind and
        // attachTo.
        countDownText.requestFocus();
        // webLoader is only assigned in attachTo. Without it the QR page is never loaded.
        if (webLoader != null) {
            LogHelper.logAppended(LogHelper.builder("loadUrl "), url, "EyeProtectPopView");
            webLoader.loadUrl(url, "EyeProtectPopView");
        }
	}
	
	public void close() {
		// Leaves webView null, so attachTo must run again before another show or dismiss.
		releaseWebView();
        ImageLoaderManager.getInstance().displayResource(context, qrImage, 0);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Detaching the listener stops PopupWebListener from reaching the web view that was just
		// released.
		webLoader.setLoadListener((WebLoadListener) null);
		dismissListener = null;
	}
	
    public void releaseWebView() {
        if (webView != null) {
            // The blank page replaces the current content before the view is detached and
            // destroyed. destroy comes last so no call reaches a destroyed WebView.
            webView.loadUrl("about:blank");
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

	@Override
	protected void onBind(View view) {
        // Inflates the same layout and finds the same views as attachTo, but creates no popup
        // window or controller. It expects context to be set already.
        initViews(view, R.layout.layout_eye_protect_rest);
		countDownText = (ScaleTextView) contentView.findViewById(R.id.eye_protect_rest_count_down);
		webView = (WebView) contentView.findViewById(R.id.web_view);
		qrImage = (ImageView)contentView.findViewById(R.id.eye_protect_qrcode);
		// The notice starts at 00:00 until updateCountDown supplies a time.
		countDownText.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, "00:00")));
		countDownText.setOnKeyListener(new FiveChildClickListener(this));
	}
	
	@Override
	public void attachTo(View view) {
        context = view.getContext();
		initViews(view, R.layout.layout_eye_protect_rest);
		countDownText = (ScaleTextView) contentView
				.findViewById(R.id.eye_protect_rest_count_down);
		webView = (WebView) contentView.findViewById(R.id.web_view);
		qrImage = (ImageView)contentView.findViewById(R.id.eye_protect_qrcode);
		countDownText.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, "00:00")));
		countDownText.setOnKeyListener(new FiveChildClickListener(this));

        // createPopupWindow needs the contentView produced by initViews above, otherwise it
        // throws.
        createPopupWindow();
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webLoader = new WebViewController(view.getContext(), webView);
        webLoader.setLoadListener(webListener);
        // The URL is resolved here but only loaded in show.
        url = UrlParamsModel.getHttpUrl("eye_protect_qrcode");
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
        // Blanks the page while hidden. The view itself is not destroyed, unlike in close.
        webView.loadUrl("about:blank");
	}
	
	@Override
	protected void createPopupWindow() {
		if (contentView != null) {
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// A focusable popup window receives key events, so the countdown text's key listener
			// can fire.
			popupWindow.update();
			popupWindow.setFocusable(true);
		} else {
			// A null contentView means initViews has not run.
			throw new IllegalArgumentException();
		}
	}
	
	public EyeProtectPopView(LockWindowDismissListener listener) {
		dismissListener = listener;
	}
	
	public void updateCountDown(long millis) {
		// setText touches the view, so a caller on the countdown's timer thread must post to the
		// UI thread first.
		String duration = DateTimeUtil.formatTimeDynamic(millis);
		countDownText.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, duration)));
	}
}
