/*
 * Shows a message, with an optional user avatar, in a full-width popup at the top of the anchor
 * view's window and slides it from right to left until it has left the screen. A single static
 * instance holds the views, popup and Scroller; show() either builds that instance or resets its
 * fields, then posts a runnable that waits until the content has been laid out. Once it has a
 * width, the runnable starts the Scroller and hands off to scroll(), which moves the content one
 * step per handler post. When the Scroller finishes and scrolling is false, the popup is dismissed
 * and the instance is released.
 */
package com.alvilin.common.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvilin.common.cache.CacheManager;
import com.alvilin.base.util.StringUtils;
import com.alvilin.livevideo.R;

/**
 * 水平方向滚动显示的提示
 * 功能：
 *  1、滚动显示用户头像和消息文字
 */
public final class ScrollToast {
	
	/**
	 * Scroll time in milliseconds passed to the Scroller, so the content crosses the anchor width
	 * plus its own width in this time at constant speed.
	 */
	int duration = 10000;
	
	View anchorView;
	CircleImageView userIcon;
	TextView messageText;
	
	/**
	 * Stays true from show() until the measuring runnable has started the scroll; scroll()
	 * dismisses the popup at the end only when this is false.
	 */
	boolean scrolling = false;
	Handler handler;
	PopupWindow popupWindow;
	View contentView;
	int contentWidth, contentHeight;
	
	Scroller scroller;
	/**
	 * Left edge of contentView in popup coordinates; it starts at the anchor width, which places
	 * the content just past the right side.
	 */
	float currentX;
	int contentTop;
	private View rootView;
	/**
	 * Shared instance while the popup is showing. show() calls made before it is dismissed reuse
	 * its views, scroller and popup instead of building new ones.
	 */
	private static ScrollToast instance;

	/**
	 * 显示提示并开始滚动
	 * @param view 用于确定显示位置的控件
	 * @param msg 显示的消息
	 * @param url 用户头像地址
	 */
	public static void show(View view,String msg,String url) {
		if (instance == null) {
			instance = new ScrollToast(view,msg,url);
		}else {
			instance.anchorView = view;
			instance.handler = view.getHandler();
			
			// The icon view is looked up only when the first show() for this instance had a URL;
			// while it is null, later URLs are neither loaded nor shown.
			if (!StringUtils.isEmpty(url) && instance.userIcon != null) {
				CacheManager cm = CacheManager.getInstance(view.getContext());
				cm.loadImage(url, instance.userIcon);
			}else {
				if (instance.userIcon != null) {
					instance.userIcon.setImageResource(R.drawable.ic_weixin_user);
				}
			}
			instance.messageText.setText(msg);
			instance.messageText.requestLayout();
			
			if (instance.userIcon != null) {
				instance.userIcon.setVisibility(View.INVISIBLE);
			}
			instance.messageText.setVisibility(View.INVISIBLE);
			instance.popupWindow.setContentView(instance.rootView);
			
			instance.scrolling = true;
			// Zeroed so that scroll() measures again if it runs before the runnable has filled
			// these in.
			instance.contentWidth = 0;
			instance.contentHeight = 0;
			instance.currentX = 0;
			instance.contentTop = 0;
		}
        instance.popupWindow.showAtLocation(instance.anchorView, Gravity.TOP, 0, 0);
        instance.scrolling = true;
        
        // Without a handler (the anchor is not attached), nothing is scheduled and the popup stays
        // shown with its contents invisible.
        if (instance.handler != null) {
            instance.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					instance.contentWidth = instance.contentView.getWidth();
					instance.contentHeight = instance.contentView.getHeight();
					instance.currentX = instance.anchorView.getWidth();
					instance.contentTop = instance.contentView.getTop();
					
					if (instance.contentWidth != 0) {
						// With an anchor 1080 px wide and content 400 px wide, this scrolls from
						// x=1080 by -1480 to x=-400, where the right edge of the content reaches
						// 0.
						instance.scroller.startScroll((int)instance.currentX, 0, -(int)(instance.currentX+instance.contentWidth), 0,instance.duration);
						if (instance.userIcon != null) {
							instance.userIcon.setVisibility(View.VISIBLE);
						}
						instance.messageText.setVisibility(View.VISIBLE);
						scroll(instance);
			        	
						// Cleared only after the scroll has started, so the popup is dismissed
						// when this scroll ends unless another show() sets it to true again first.
						instance.scrolling = false;
					}else {
						// 布局尚未完成，稍后重试
						instance.handler.postDelayed(this, 100);
					}
				}
			}, 100);
        }
	}
	
	/**
	 * Moves the content for one frame to the Scroller's current x and reposts itself with
	 * handler.post until the Scroller finishes, then dismisses the popup.
	 */
	private static void scroll(final ScrollToast toast) {
    	if (toast.handler == null || toast.contentView == null) {
			return;
		}
    	
    	// Both sizes are zero only after show() reset them, so the view is measured here instead
    	// of being stepped.
    	if (toast.contentWidth == 0 && toast.contentHeight == 0) {
    		toast.contentWidth = toast.contentView.getWidth();
        	toast.contentHeight = toast.contentView.getHeight();
    		toast.currentX = toast.anchorView.getWidth();
            toast.contentTop = toast.contentView.getTop();
		} else {
			// 每次减1像素
			if (toast.currentX != 0) {
				toast.currentX -= 1;
			}
			
			if (toast.currentX == 0) {
				toast.currentX = -1;
			}
		}
    	
    	// While the Scroller is running, its position replaces the one-pixel step made above.
    	if (toast.scroller.computeScrollOffset()) {
    		toast.currentX = toast.scroller.getCurrX();
    		toast.contentView.layout((int)toast.currentX, toast.contentTop, (int)(toast.currentX + toast.contentWidth), toast.contentTop + toast.contentHeight);
		}
		if (!toast.scroller.isFinished()) {
			toast.handler.post(new Runnable() {
				@Override
				public void run() {
					scroll(toast);
				}
			});
		}else {
			// 滚动结束且没有新的显示请求时，撤销PopupWindow
			if (!toast.scrolling && toast.popupWindow != null) {
				toast.popupWindow.dismiss();
				// Clears the shared reference so the next show() builds a new toast.
				if (instance == toast) {
					instance = null;
				}
			}
		}
    }
	
	private ScrollToast(View view,String msg,String url) {
		this.anchorView = view;
        handler = view.getHandler();
        
        rootView = View.inflate(view.getContext(), R.layout.layout_weixin_scroll_toast_view, null);
        contentView = rootView.findViewById(R.id.content_view);
        if (!StringUtils.isEmpty(url)) {
        	userIcon = (CircleImageView) rootView.findViewById(R.id.user_icon);
        	CacheManager cm = CacheManager.getInstance(view.getContext());
    		cm.loadImage(url, userIcon);
		}
		messageText = (TextView) rootView.findViewById(R.id.toast_msg);
        messageText.setText(msg);
        if (userIcon != null) {
        	userIcon.setVisibility(View.INVISIBLE);
		}
        messageText.setVisibility(View.INVISIBLE);
        popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        scrolling = true;
        // These read as zero because the inflated view has not been laid out yet; the real sizes
        // are read after the popup is shown.
        contentWidth = contentView.getWidth();
    	contentHeight = contentView.getHeight();
		currentX = 0;
        contentTop = 0;
        // A LinearInterpolator keeps the speed constant over the whole duration.
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
	}

	/**
	 * 设置是否显示提示内容
	 * @param visible 是否可见
	 */
	public static void setContentVisible(boolean visible) {
		// INVISIBLE keeps the popup's size; the scroll loop keeps running while the content is
		// hidden.
		if (instance != null) {
			if (visible) {
				if (instance.rootView != null) {
					instance.rootView.setVisibility(View.VISIBLE);
				}
			}else {
				if (instance.rootView != null) {
					instance.rootView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
