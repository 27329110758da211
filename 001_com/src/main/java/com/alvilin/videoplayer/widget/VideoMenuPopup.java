/*
 * Wraps a LiveVideoMenuLayout in a focusable popup whose size comes from dimension resources
 * scaled by ViewScaler. Menu data, listeners, bookmark visibility and bookmark state are all
 * forwarded straight to the layout. show centers the popup over a parent view and then notifies
 * and focuses the layout; destroy forwards teardown to the layout and does not dismiss the popup.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

/**
 * 视频播放菜单
 */
public final class VideoMenuPopup extends PopupWindow {
    private Context mContext;
    private LiveVideoMenuLayout mMenuLayout;

    public VideoMenuPopup(Context context) {
        super(context);
        mContext = context;

        int width = (int) mContext.getResources().getDimension(R.dimen.video_menu_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.video_menu_height);

        // Inflated with a null root, so the XML root's layout params are ignored and the popup
        // size is set explicitly below.
        mMenuLayout = (LiveVideoMenuLayout) LayoutInflater.from(mContext).inflate(
                R.layout.video_menu_layout, null);
        setContentView(mMenuLayout);
        width = ViewScaler.scaleWidth(width);
        height = ViewScaler.scaleHeight(height);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take key events, which the layout's key listener depends on.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public final void show(final View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Notify and focus come after showAtLocation so the layout is already attached when it
        // requests focus.
        mMenuLayout.showNotify();
        mMenuLayout.requestFocus();
    }

    public final void setOptionMenuListener(LiveVideoMenuLayout.OptionMenuChangeListener l) {
        mMenuLayout.setOptionMenuDataChangeListener(l);
    }

    public final void setKeyListener(View.OnKeyListener l) {
        mMenuLayout.setOnKeyListener(l);
    }

    public final void setMenuData(LiveVideoParams options) {
        mMenuLayout.setData(options);
    }

    /** Shows or hides the bookmark row (its description and button). */
    public final void setFavVisibility(int visibility) {
        mMenuLayout.findViewById(R.id.fav_layout).setVisibility(visibility);
    }

    public final void destroy() {
        mMenuLayout.onDestroy();
    }

    public final void updateFavState(boolean inFav) {
        mMenuLayout.onFavChanged(inFav);
    }
}
