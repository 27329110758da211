/*
 * Shows a full-screen rotating standby ad and reacts to the remote menu key. The constructor shows
 * the loader's first image, sends the exposure ping, builds the overlays and posts the first tick.
 * StandbyHandler then keeps reading and writing adLoader, currentDrawable and imageSwitcher.
 * Pressing menu sends a click ping, stops the rotation and opens the order through a scheme
 * intent, the browser or AdLandingPageActivity. Detaching stops the ticks, releases the loader and
 * may schedule the next standby request.
 */
package com.tencent.tads.standby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.StandbyAdLoader;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.main.AdServiceHandler;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.ITadView;
import com.tencent.tads.main.SLog;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.report.AdReporter;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.splash.AdLandingPageActivity;
import com.tencent.tads.utility.DeviceUtil;

public class StandbyView extends FrameLayout implements ViewSwitcher.ViewFactory, ITadView {
	private FrameLayout container = null;
	/**
	 * Package-visible so StandbyHandler can swap images; its two child views come from makeView.
	 */
	ImageSwitcher imageSwitcher = null;
	private AdServiceHandler serviceHandler = AppAdConfig.getInstance()
			.getAdServiceHandler();
	/**
	 * The image now on screen. StandbyHandler compares the next image with it by reference to
	 * decide whether anything changed.
	 */
	Drawable currentDrawable = null;
	private LinearLayout menuLayout = null;
	/**
	 * Bound to the thread that builds the view, because Handler's no-argument constructor uses the
	 * current thread's looper. Message 1 is the only message posted or removed.
	 */
	Handler handler = new StandbyHandler(this);
	private IAdUtil.ITadRequestListener listener;
	StandbyAdLoader adLoader;

	public StandbyView(Context context, StandbyAdLoader adLoader, IAdUtil.ITadRequestListener listener) {
		super(context);
		this.container = new FrameLayout(context);
		this.listener = listener;
		this.adLoader = adLoader;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.imageSwitcher = new ImageSwitcher(context);
		this.container.addView(this.imageSwitcher, params);
		this.imageSwitcher.setFactory(this);
		// Both animations use DeviceUtil.sHeight as the horizontal distance, so the new image
		// slides in from the left and the old one slides out to the right, each over the
		// configured animation time.
		Animation inAnimation = new TranslateAnimation(-DeviceUtil.sHeight, 0.0F, 0.0F, 0.0F);
		inAnimation.setDuration(AdConfig.getInstance().getStandbyAnimation());
		this.imageSwitcher.setInAnimation(inAnimation);
		Animation outAnimation = new TranslateAnimation(0.0F, DeviceUtil.sHeight, 0.0F, 0.0F);
		outAnimation.setDuration(AdConfig.getInstance().getStandbyAnimation());
		this.imageSwitcher.setOutAnimation(outAnimation);
		this.currentDrawable = adLoader.getResDrawable();
		// The exposure ping is sent even when no image is available.
		adLoader.doExpousurePing();
		// Without a first image, the container is never added, no menu is built and no tick is
		// posted. The listener is told at once that the ad ended.
		if (this.currentDrawable != null) {
			this.imageSwitcher.setImageDrawable(this.currentDrawable);
			addView(this.container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// buildMenuViews must run before updateMenuVisibility, which does nothing while
			// menuLayout is still null.
			buildMenuViews();
			updateMenuVisibility();
			this.handler.sendEmptyMessageDelayed(1, AdConfig.getInstance().getStandbyInterval());
		} else {
			notifyAdEnd();
		}
	}

	/**
	 * Returns true for the menu key even when the loader is empty, so that key is always consumed;
	 * every other key returns false.
	 */
	public boolean onKeyEvent(KeyEvent event) {
		boolean done = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU: // 菜单键
			if (!this.adLoader.isEmpty()) {
				jumpToAd(this.adLoader.getTadOrder());
			}
			done = true;
		}
		return done;
	}

	public View getView() {
		return this;
	}

	public void updateMenuVisibility() {
		if (this.menuLayout != null) {
			int visbility = View.VISIBLE;
			TadOrder order = this.adLoader.getTadOrder();
			// The menu is GONE when there is no order, the order is empty, or it has no URL,
			// because pressing the menu key would then open nothing.
			if ((order == null) || (order.isEmpty()) || (TextUtils.isEmpty(order.url))) {
				visbility = View.GONE;
			}
			// Visibility is set only when it differs, so the repeated calls on each image change
			// leave the view alone.
			if (this.menuLayout.getVisibility() != visbility) {
				this.menuLayout.setVisibility(visbility);
			}
		}
	}

	public void buildMenuViews() {
		// Every size below is scaled from a 1080p design value by the screen width, so padding 24,
		// text 30 and gap 4 keep their proportions on other screens.
		int sWidth = Utils.sWidth;
		int xPadding = Utils.getValueRelativeTo1080P(sWidth, 24);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int defaultTextSize = Utils.getValueRelativeTo1080P(sWidth, 30);
		int gap = Utils.getValueRelativeTo1080P(sWidth, 4);
		this.menuLayout = new LinearLayout(getContext());
		this.menuLayout.setVisibility(View.GONE);
		this.menuLayout.setPadding(xPadding, 0, xPadding, 0);
		this.menuLayout.setGravity(Gravity.CENTER);
		// RoundRectShape takes x and y radii for each of the four corners, so eight equal entries
		// give every corner the same radius as the side padding.
		float[] radius = { xPadding, xPadding, xPadding, xPadding,
				xPadding, xPadding, xPadding, xPadding };
		RoundRectShape rShape = new RoundRectShape(radius, null, null);
		ShapeDrawable shape = new ShapeDrawable(rShape);
		shape.getPaint().setColor(-1090519040);
		shape.getPaint().setStyle(Paint.Style.FILL);
		this.menuLayout.setBackgroundDrawable(shape);
		TextView btn1 = new TextView(getContext());
		btn1.setText("按");
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		btn1.setTextColor(Integer.MAX_VALUE);
		this.menuLayout.addView(btn1, buttonParams);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = gap;
		textParams.rightMargin = gap;
		SpannableString spanString = new SpannableString("菜单键");
		// 0xFFFF7000 is opaque orange.
		ForegroundColorSpan span = new ForegroundColorSpan(-36864);
		spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView text = new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		text.setText(spanString);
		this.menuLayout.addView(text, textParams);
		Bitmap bitmap = Utils.bitmapFromAssets(getContext(), "images/ad_standby_menu.png");
		int imgSize = Utils.getValueRelativeTo1080P(sWidth, bitmap.getHeight());
		ImageView iconView = new ImageView(getContext());
		iconView.setImageBitmap(bitmap);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgSize, imgSize);
		imgParams.rightMargin = gap;
		this.menuLayout.addView(iconView, imgParams);
		LinearLayout.LayoutParams btn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView btn2 = new TextView(getContext());
		btn2.setText("了解更多");
		btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		btn2.setTextColor(Integer.MAX_VALUE);
		this.menuLayout.addView(btn2, btn2Params);
		int menuHeight = Utils.getValueRelativeTo1080P(sWidth, 60);
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, menuHeight);
		// The menu sits inside the safe margins.
		menuParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		menuParams.bottomMargin = Utils.getVerticalSafeMargin(sWidth);
		menuParams.rightMargin = Utils.getHorizontalSafeMargin(sWidth);
		// Added after the image container, so the FrameLayout draws the menu above the ad image.
		addView(this.menuLayout, menuParams);
		Bitmap bitmap2 = Utils.bitmapFromAssets(getContext(), "images/ad_standby_tip.png");
		int height = Utils.getValueRelativeTo1080P(sWidth, bitmap2.getHeight());
		int width = Utils.getValueRelativeTo1080P(sWidth, bitmap2.getWidth());
		ImageView tipView = new ImageView(getContext());
		tipView.setImageBitmap(bitmap2);
		FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(width, height);
		// The tip mirrors the menu in the opposite corner.
		tipParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		tipParams.bottomMargin = Utils.getVerticalSafeMargin(sWidth);
		tipParams.leftMargin = Utils.getHorizontalSafeMargin(sWidth);
		addView(tipView, tipParams);
	}

	/**
	 * Called by the ImageSwitcher for each of its two views. The black background fills any area
	 * the ad image does not cover.
	 */
	public View makeView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	private void jumpToAd(TadOrder order) {
		if (order != null) {
			AdReporter.doClickPing(order);
			// Pending ticks are dropped so the slideshow stops once the ad is opened.
			this.handler.removeMessages(1);
			// Scheme types 1 and 2 are handed to the service handler as intent data, and any other
			// type opens the order URL. A failure in the scheme path is logged and swallowed.
			if ((order.openSchemeType == 1) || (order.openSchemeType == 2)) {
				try {
					notifyAdJump();
					SLog.e("StandbyView", "getOpenSchemeType: " + order.openSchemeType);
					this.serviceHandler.handleIntentUri(getContext(), order.getSchemeData());
				} catch (Throwable e) {
					SLog.e("Splash Click ERROR: " + e);
				}
			} else {
				SLog.e("StandbyView", "jumpToAdLandingPage: " + order.url);
				openLandingPage(order.url);
			}
		}
	}

	/**
	 * Adds report item 955 for the current order when the loader is not empty, then tells the
	 * listener about the jump.
	 */
	private void notifyAdJump() {
		SLog.d("StandbyView", "onAdJump");
		if (!this.adLoader.isEmpty()) {
			AdReporter.addReportItem(this.adLoader.getTadOrder(), 955);
		}
		SLog.d("StandbyView", "onAdJump");
		if (this.listener != null) {
			this.listener.onTadJump();
		}
		SLog.d("StandbyView", "onAdJump finish");
	}

	private void openLandingPage(String url) {
		// The browser is used only when the configured way is 0 and Utils.isIntercepted(url) is
		// false. Otherwise the in-app landing page opens with the URL and the loader's oid.
		if ((AppAdConfig.getInstance().getOpenLandingPageWay() == 0)
				&& (!Utils.isIntercepted(url))) {
			openInBrowser(url);
		} else {
			notifyAdJump();
			Intent intent = new Intent(getContext(), AdLandingPageActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
			// context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("AD_LANDING_PAGE_URL", url);
			intent.putExtra("AD_LANDING_PAGE_OERDER", this.adLoader.getOid());
			intent.putExtra("original_from", false);
			getContext().startActivity(intent);
		}
	}

	private void openInBrowser(String url) {
		try {
			if (url != null) {
				notifyAdJump();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// no activity can open the URL; ignore
		}
	}

	/**
	 * Always passes false to onTadEnd; a null listener is skipped.
	 */
	public void notifyAdEnd() {
		SLog.d("StandbyView", "onAdPlayEnd");
		if (this.listener != null) {
			this.listener.onTadEnd(false);
		}
		SLog.d("StandbyView", "onAdPlayEnd finish");
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The rotation is stopped before the loader is released, so no queued tick asks a released
		// loader for images. A new standby request is scheduled after the configured wait only
		// when standby is enabled.
		this.handler.removeMessages(1);
		this.adLoader.release();
		if (AdConfig.getInstance().isStandbyEnabled()) {
			AdManager2.scheduleStandbyRequest(AdConfig.getInstance().getStandbyWait());
		}
	}
}
