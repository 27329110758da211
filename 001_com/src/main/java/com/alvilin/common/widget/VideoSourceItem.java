/*
 * List item for one video source showing a definition tag, provider logo, name and cache hint,
 * plus logo text with a loading tail. Child views and the focus frame drawable are fetched in
 * onFinishInflate, so the update methods rely on inflation having finished. Pressed state toggles
 * an overlay, selection plays or clears an animation, and while selected inside a focused parent,
 * draw paints a translucent focus frame beneath the children.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.image.CacheManager;
import com.alvilin.base.util.Logger;
import com.alvilin.common.util.ViewAnimator;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.ProviderUtils;

/**
 * 节目源项控件
 * 
 */
public class VideoSourceItem extends ScaleLayoutParamsRelativeLayout {
	/**
	 * Filled from the focus drawable's own padding; draw widens the frame by these amounts.
	 */
	private Rect focusPadding = new Rect();
	/**
	 * Reused by draw on every frame instead of allocating a new Rect.
	 */
	private Rect drawingRect = new Rect();
	private Drawable focusDrawable;
	private TextView logoText;
	private LoadText logoTail;
	private ImageView tagView;
	private ImageView logoView;
	private TextView titleView;
	private TextView cacheTextView;
	private View pressedView;

	public VideoSourceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoSourceItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoSourceItem(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		logoText = (TextView) findViewById(R.id.logo_text);
		logoTail = (LoadText) findViewById(R.id.logo_tail);
		tagView = (ImageView) findViewById(R.id.tag);
		logoView = (ImageView) findViewById(R.id.logo);
		titleView = (TextView) findViewById(R.id.title);
		cacheTextView = (TextView) findViewById(R.id.cache_text);
		pressedView = findViewById(R.id.pressed_view);

		focusDrawable = getResources().getDrawable(
				R.drawable.launcher_item_focused);
		focusDrawable.getPadding(focusPadding);
	}

	/**
	 * 设置节目源的数据
	 * 
	 * @param source
	 * @param cacheManager
	 */
	public final void updateSource(Sources source, CacheManager cacheManager) {
		if (source != null) {
			try {
			    // Checks run from blue-ray down to high definition, so the first match wins; no
			    // match clears the tag, and an exception from any check leaves the tag unchanged.
			    if (ProgramGroup.isBlueRay(source.alvilin_definition)) {
	                tagView.setBackgroundResource(R.drawable.blue_ray_tag_big);
	            } else if (ProgramGroup.isSuperDefinition(source.alvilin_definition)) {
	                tagView.setBackgroundResource(R.drawable.super_definition_tag_big);
	            } else if (ProgramGroup.isHighDefinition(source.alvilin_definition)) {
	                tagView.setBackgroundResource(R.drawable.high_definition_tag_big);
	            } else {
	                tagView.setBackgroundDrawable(null);
	            }
			} catch (Exception e) {
				// ignore
			}
			// Without a cache manager the logo image is not loaded, but the title and cache hint
			// are still updated.
			if (cacheManager != null) {
				cacheManager.loadImage(ProviderUtils.getLogoUrl(getContext(), source), logoView);
			}
			Logger.d("icon","the logo of provider :" + ProviderUtils.getLogoUrl(getContext(), source));
			titleView.setText(ProviderUtils.getDisplayName(getContext(), source));
			cacheTextView.setVisibility(source.isPromptCache ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * 设置logo文字
	 * 
	 * @param text
	 * @param anime
	 */
	public final void setLogoText(String text, boolean anime) {
		// The tail animation is only started here; clearLogo is what stops it.
		if (anime) {
			logoTail.startLoading();
		}
		logoText.setText(text);
	}

	/**
	 * 清除LOGO
	 */
	public final void clearLogo() {
		logoTail.stopLoading();
		logoText.setText("");
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The parent is invalidated too, so it repaints with the new pressed state.
		if (pressed) {
			pressedView.setVisibility(View.VISIBLE);
		} else {
			pressedView.setVisibility(View.INVISIBLE);
		}
		if (getParent() != null) {
			((View) getParent()).invalidate();
		}
	}
	
	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		if (selected) {
			ViewAnimator.playSelectedAnimation(getContext(), this);
		} else {
			clearAnimation();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The frame is drawn only when this item is selected and its parent has focus, and before
		// super.draw so the children paint over it.
		if (isSelected() && getParent() != null && ((View) getParent()).isFocused()) {
			final Rect r = drawingRect;
			getDrawingRect(r);
			final Drawable selector = this.focusDrawable;
			final Rect padding = this.focusPadding;
			// With a 200x100 drawing rect at 0,0, focus padding 10 per side and view padding 4 per
			// side, the frame starts at -6,-6 and is 212x112.
			final int left = r.left - padding.left + getPaddingLeft();
			final int top = r.top - padding.top + getPaddingTop();
			final int right = r.width() + padding.left + padding.right
					- getPaddingLeft() - getPaddingRight();
			final int bottom = r.height() + padding.top + padding.bottom
					- getPaddingTop() - getPaddingBottom();
			// Restoring in finally keeps the translation from affecting super.draw.
			canvas.save();
			try {
				canvas.translate(left, top);
				// Alpha 200 of 255 makes the frame slightly translucent.
				selector.setAlpha(200);
				selector.setBounds(0, 0, right, bottom);
				selector.draw(canvas);
			} finally {
				canvas.restore();
			}
		}
		super.draw(canvas);
	}
}
