/*
 * Shows a message with a user icon in a full-width popup at the top of the anchor's window, then
 * slides the content from the right edge leftwards until it has left the screen, over
 * scrollDuration milliseconds at a constant speed. With an anchor 1080 wide and content 400 wide,
 * X goes from 1080 to -400, a change of -1480. show reuses the shared instance when there is one
 * and resets its text, icon and scroll fields. It then polls every 100 ms until layout gives a
 * nonzero width, starts the Scroller, reveals the icon and text, runs one step inline and hands
 * the rest to ScrollTask. pinned stops a finished scroll from dismissing the popup until that
 * first step has run.
 */
package com.alvilin.common.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

/**
 * Scrolling toast that shows a message with the Weixin user's icon.
 */

public final class WeixinScrollToast {
    /**
     * Scroll time in milliseconds.
     */
    int scrollDuration = 10000;
    /**
     * True from show until the first scroll step has run. While it is true, a finished scroll
     * leaves the popup open.
     */
    boolean pinned = false;

    private View contentLayout;
    View contentView;
    CircleImageView userIconView;
    TextView messageView;
    PopupWindow popupWindow;

    /**
     * Content geometry for manual layout. Sizes of 0 mean not yet measured.
     */
    int contentWidth;
    int contentHeight;
    float currentX;
    int contentTop;
    Scroller scroller;
    
    View anchorView;
    /**
     * Taken from the anchor and possibly null if it is not attached. show then opens the popup but
     * never starts the scroll, so the icon and text stay invisible.
     */
    Handler handler;

    /** The shared toast while its popup is open; cleared when a finished scroll dismisses it. */
    static WeixinScrollToast instance;

    /** Whether setContentVisible last hid the content; a toast built later starts hidden too. */
    private static boolean contentHidden;

    /**
     * Built through show when no toast is open. The view is not laid out yet, so the sizes read
     * below are 0. The user's icon is loaded only when a profile URL is given; otherwise the icon
     * view keeps its default picture.
     */
    private  WeixinScrollToast(View view,String msg,String profileUrl){
        anchorView = view;
        handler = view.getHandler();
        contentLayout = View.inflate(view.getContext(),R.layout.layout_weixin_scroll_toast_view,null);
        if (contentHidden) {
            contentLayout.setVisibility(View.INVISIBLE);
        }
        contentView = contentLayout.findViewById(R.id.content_view);
        userIconView = (CircleImageView) contentLayout.findViewById(R.id.user_icon);
        if(!StringUtil.isEmpty(profileUrl)){
            ImageFetcher.getImageFetcher(view.getContext()).loadImage(profileUrl,userIconView);
        }
        messageView = (TextView) contentLayout.findViewById(R.id.toast_msg);
        messageView.setText(msg);
        // Icon and text stay hidden until the scroll starts, so they never flash at their
        // unscrolled position.
        if(userIconView != null){
            userIconView.setVisibility(View.INVISIBLE);
        }
        messageView.setVisibility(View.INVISIBLE);

        // Full width so the content can travel across the whole screen width.
        popupWindow = new PopupWindow(contentLayout,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        pinned = true;
        contentWidth = contentView.getWidth();
        contentHeight = contentView.getHeight();
        currentX = 0;
        contentTop = 0;
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }
    
    /**
     * A reused instance gets the default icon when no URL is given, while a new one keeps the
     * layout's picture. Its sizes go back to 0, the unmeasured state.
     */
    public static void show(View view,String msg,String profileUrl){
        if (instance == null) {
            instance = new WeixinScrollToast(view, msg, profileUrl);
        } else {
            instance.anchorView = view;
            instance.handler = view.getHandler();
            if (!StringUtil.isEmpty(profileUrl) && instance.userIconView != null) {
                ImageFetcher.getImageFetcher(view.getContext()).loadImage(profileUrl, instance.userIconView);
            } else if (instance.userIconView != null) {
                instance.userIconView.setImageResource(R.drawable.ic_weixin_user);
            }
            instance.messageView.setText(msg);
            instance.messageView.requestLayout();

            if (instance.userIconView != null) {
                instance.userIconView.setVisibility(View.INVISIBLE);
            }
            instance.messageView.setVisibility(View.INVISIBLE);
            instance.popupWindow.setContentView(instance.contentLayout);
            instance.pinned = true;
            instance.contentWidth = 0;
            instance.contentHeight = 0;
            instance.currentX = 0;
            instance.contentTop = 0;
        }
        // This local shadows the static field but refers to the same object.
        WeixinScrollToast instance = WeixinScrollToast.instance;
        instance.popupWindow.showAtLocation(instance.anchorView,
                Gravity.TOP, 0, 0);
        instance.pinned = true;
        if(instance.handler != null){
            final WeixinScrollToast toast = instance;
            // The first check comes 100 ms after showing, to give layout time to measure the
            // content.
            instance.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.contentWidth = toast.contentView.getWidth();
                    toast.contentHeight = toast.contentView.getHeight();
                    toast.currentX = toast.anchorView.getWidth();
                    toast.contentTop = toast.contentView.getTop();
                    // A zero width means the content is not laid out yet, so the runnable checks
                    // again 100 ms later.
                    if (toast.contentWidth != 0) {
                        toast.scroller.startScroll((int) toast.currentX, 0,
                                -(int) (toast.currentX + toast.contentWidth), 0, toast.scrollDuration);
                        //show icon,msg
                        if (toast.userIconView != null) {
                            toast.userIconView.setVisibility(View.VISIBLE);
                        }
                        toast.messageView.setVisibility(View.VISIBLE);

                        //scroll content view
                        if (toast.handler != null && toast.contentView != null) {
                            // The sizes were just read, so this takes the else branch. Its
                            // one-pixel nudge is replaced as soon as computeScrollOffset reports
                            // the scroller's X.
                            if (toast.contentWidth == 0 && toast.contentHeight == 0) {
                                //get width/height from contentView
                                toast.contentWidth = toast.contentView.getWidth();
                                toast.contentHeight = toast.contentView.getHeight();
                                toast.currentX = toast.anchorView.getWidth();
                                toast.contentTop = toast.contentView.getTop();
                            } else {
                                if (toast.currentX != 0) {
                                    toast.currentX -= 1;
                                }
                                if (toast.currentX == 0) {
                                    toast.currentX = -1;
                                }
                            }

                            if (toast.scroller.computeScrollOffset()) {
                                toast.currentX = toast.scroller.getCurrX();
                                toast.contentView.layout((int) toast.currentX, toast.contentTop,
                                        (int) (toast.currentX + toast.contentWidth), toast.contentTop + toast.contentHeight);
                            }
                            if (toast.scroller.isFinished()) {
                                if (!toast.pinned && toast.popupWindow != null) {
                                    toast.popupWindow.dismiss();
                                }
                            } else {
                                //recursive
                                toast.handler.post(new ScrollTask(toast));
                            }
                        }

                        // Cleared after the first step. The posted ScrollTask runs only after this
                        // runnable returns, so it already sees false and can dismiss when the
                        // scroll ends.
                        toast.pinned = false;
                    }else{
                        toast.handler.postDelayed(this,100);
                    }
                }
            }, 100);
        }
    }
    
    /**
     * Only hides or shows the layout, and a toast built later starts the same way. The popup and
     * the scroll keep running.
     */
    public static void setContentVisible(boolean visible){
        // Stored before the instance check, so the setting applies even when no toast exists yet.
        contentHidden = !visible;
        if(instance != null){
            if(visible){
                if(instance.contentLayout != null){
                    instance.contentLayout.setVisibility(View.VISIBLE);
                }
            }else{
                if(instance.contentLayout != null){
                    instance.contentLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
