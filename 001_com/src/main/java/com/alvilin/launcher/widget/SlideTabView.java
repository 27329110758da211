/*
 * Tab label that draws an update badge at its right edge while any notification action it listens
 * to is in the true state. For its Page it registers the change action and each item action with
 * NotificationDispatcher and keeps their states in mStates, and onReceived updates one state and
 * recomputes the badge. Listeners are created on window attach and in updatePageData, and removed
 * on detach and before each page change. Selecting the tab clears the page's own action, and a
 * true state for that action arriving while selected is held in isDelayNotify and replayed on
 * deselection.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.notification.NotificationListener;
import app.display.scale.ScaleUtil;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SlideTabView extends ScaleTextView implements NotificationListener {

    private static final String TAG = "SlideTabView";

    /**
     * Shared by all instances and loaded once, together with the two sizes below.
     */
    private static Drawable sUpdateIcon;
    private static int sIconWidth;
    private static int sIconHeight;
    /**
     * True while at least one registered action is true; onDraw reads it.
     */
    private boolean mHasNotification;
    /**
     * Null until the first registration; destroyNotifications clears it but never nulls it.
     */
    private Map<String, Boolean> mStates;
    private Page mPageData;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawUpdateIcon(canvas);
    }

    private void init() {
        if (sUpdateIcon == null) {
            sUpdateIcon = getResources().getDrawable(R.drawable.update_icon);

            // Screen scale relative to 1280x720; the smaller axis scale decides which side is
            // scaled, and the other keeps the icon's aspect ratio.
            float scaleW = ApplicationInfo.sWidthPixels / 1280.0F;
            float scaleH = ApplicationInfo.sHeightPixels / 720.0F;

            if (scaleW >= scaleH) {
                // Example: an intrinsic 40x20 icon whose height scales to 30 gets width round(30 *
                // 40 / 20) = 60.
                sIconHeight = ScaleUtil.scaleHeight(sUpdateIcon.getIntrinsicHeight());
                sIconWidth = Math.round(sIconHeight * sUpdateIcon.getIntrinsicWidth() * 1.0f / sUpdateIcon.getIntrinsicHeight());
            } else {
                sIconWidth = ScaleUtil.scaleWidth(sUpdateIcon.getIntrinsicWidth());
                sIconHeight = Math.round(sIconWidth * sUpdateIcon.getIntrinsicHeight() * 1.0f / sUpdateIcon.getIntrinsicWidth());
            }
        }
    }

    private void drawUpdateIcon(Canvas canvas) {
        if (mHasNotification) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Right-aligned and centred with a 4-pixel upward shift. Example: view height 60 and
            // icon height 30 give top (60 - 30 - 4) / 2 = 13 and bottom 43.
            sUpdateIcon.setBounds(viewWidth - sIconWidth,
                    (viewHeight - sIconHeight - 4) / 2,
                    viewWidth,
                    (viewHeight - sIconHeight - 4) / 2 + sIconHeight);
            sUpdateIcon.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment registers listeners for the current page and detachment removes them all.
        createNotifications(mPageData);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyNotifications();
    }

    @Override
    public void onReceived(String action, Bundle intentData) {
        if (intentData == null) {
            // A missing bundle counts as state false.
            intentData = new Bundle();
        }
        boolean newState = intentData.getBoolean("state", false);
        LogUtil.v(TAG, "&&&&&&&&&&& onNotify: " + action + "  " + newState);
        if (action == null) {
            return;
        }
        boolean is_chase_drama = intentData.getBoolean("is_chase_drama", false);// 是否是追剧更新的通知
        // 追剧更新通知且当前可见时弹出提示
        if (newState && "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION".equals(action) && is_chase_drama && isShown()) {
            this.showNotification();
        }
        // While this tab is selected, a true state for its own change action is not stored; it is
        // held until setSelected(false).
        if (newState && isSelected() && mPageData != null && mPageData.getChangeAction() != null && mPageData.getChangeAction().equals(action)) {
            // When the page is selected and the new state is true,
            // delay the notification until the tab is deselected
            isDelayNotify = true;
            return;
        }

        Map<String, Boolean> states = mStates;
        if (null == states) {
            // host view never attach to window
            // or all notifications are removed
            return;
        }

        // update states map
        states.put(action, newState);

        // decide if the icon should be displayed
        boolean newHasNotification = false;
        // The badge shows if any state is true. Example: {a: false, b: true} gives true.
        Iterator<Boolean> iterator = states.values().iterator();
        while (iterator.hasNext()) {
            Boolean o = iterator.next();
            if (o.booleanValue()) {
                newHasNotification = true;
                break;
            }
        }

        // Redraws only when the badge state actually flips.
        if (newHasNotification != mHasNotification) {
            mHasNotification = newHasNotification;
            invalidate();
        }
    }

    void updatePageData(Page page) {
        // destroyNotifications clears the badge, so its previous value is restored to keep it
        // visible across the relabel until the next state update.
        boolean oldHasNotification = mHasNotification;
        // 先销毁通知监听
        destroyNotifications();
        if (null == page) {
            setText("");
        } else {
            setText(page.label);
        }
        mHasNotification = oldHasNotification;
        invalidate();
        // 后创建通知监听
        createNotifications(page);

        Page old = mPageData;
        // page data changed: notify the new page's action
        if (old != null && page != null && !old.equals(page)) {
            LogUtil.v(TAG, "send notify action: " + page.getChangeAction());
            Bundle data = new Bundle();
            data.putBoolean("state", true);
            onReceived(page.getChangeAction(), data);
        }

        // Stored last, so the onReceived call above still sees the previous page when testing the
        // selected case.
        mPageData = page;
    }

    private void createNotifications(Page page) {
        if (null != page) {
            // register page action
            createNotification(page.getChangeAction());
            for (ItemData item : page.getItemDataList()) {
                createNotification(item.getAction());
            }
        }
    }

    /**
     * A null action is ignored and an action already in the map is not registered twice; new
     * actions start false.
     */
    private void createNotification(String action) {
        if (null != action) {
            Map<String, Boolean> states = mStates;
            if (null == states) {
                states = new HashMap<>(2);
                states.put(action, false);
                mStates = states;
            } else if (!states.containsKey(action)) {
                states.put(action, false);
            } else {
                // action has already been registered
                return;
            }
            NotificationDispatcher.addListener(action, this);
        }
    }

    /**
     * Every registered action is unregistered, then the map is emptied so later onReceived calls
     * find no entries.
     */
    private void destroyNotifications() {
        if (mHasNotification) {
            mHasNotification = false;
            invalidate();
        }
        Map<String, Boolean> states = mStates;
        if (null != states) {
            Set<String> set = states.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String action = iterator.next();
                NotificationDispatcher.removeListener(action, this);
            }
            states.clear();
        }
    }

    private void showNotification() {
        Context context = this.getContext();
        // Long-duration toast with a custom layout, placed at the bottom with a scaled vertical
        // offset.
        Toast toast = new Toast(context);
        View chaseDramaToastView = View.inflate(context, R.layout.launcher_chase_drama_update_layout, null);
        toast.setView(chaseDramaToastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, ScaleUtil.scaleHeight((int) getResources().getDimension(R.dimen.ChaseDramaToastYOffset)));
        toast.show();
    }

    /**
     * Set when a true state for the page's change action arrives while the tab is selected.
     */
    private boolean isDelayNotify = false;

    @Override
    public void setSelected(boolean selected) {
        // The superclass runs first so isSelected already holds the new value inside the
        // onReceived calls below.
        super.setSelected(selected);
        if (selected && mPageData != null) { // selected: clear the page notification
            LogUtil.v(TAG, "clear notify action: " + mPageData.getChangeAction());
            Bundle intent = new Bundle();
            intent.putBoolean("state", false);
            // Selecting sends false for the page's change action, removing its part of the badge.
            onReceived(mPageData.getChangeAction(), intent);
        }
        if (!selected && isDelayNotify && mPageData != null) { // deselected: deliver the delayed notification
            // The replay carries the chase-drama flag, so it shows the toast only if the action is
            // the chase-drama action and the tab is shown.
            isDelayNotify = false;
            Bundle intent = new Bundle();
            intent.putBoolean("state", true);
            intent.putBoolean("is_chase_drama", true);
            onReceived(mPageData.getChangeAction(), intent);
        }
    }
}
