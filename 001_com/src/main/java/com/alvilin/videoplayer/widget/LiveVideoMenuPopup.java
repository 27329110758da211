/*
 * Popup window that hosts an inflated LiveVideoMenuLayout, sized from two dimension resources
 * scaled through ScaleUtil and shown centred over a parent view. Data, listeners, favourite state
 * and release are all forwarded to that one layout, which lives as long as the popup.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.display.scale.ScaleUtil;
import com.alvilin.common.entity.livevideo.LiveVideoParams;

public class LiveVideoMenuPopup extends PopupWindow {

    private Context context;
    private LiveVideoMenuLayout menuLayout;

    public LiveVideoMenuPopup(Context context) {
        super(context);
        this.context = context;

        // getDimension returns pixels as a float; the cast truncates it before ScaleUtil scales
        // width and height below.
        int dpWidth = (int) this.context.getResources().getDimension(
                R.dimen.option_popup_width);
        int dpHeight = (int) this.context.getResources().getDimension(
                R.dimen.option_popup_height);

        LayoutInflater inflater = LayoutInflater.from(this.context);
        menuLayout = (LiveVideoMenuLayout) inflater.inflate(
                R.layout.option_menu, null);

        setContentView(menuLayout);
        int width = ScaleUtil.scaleWidth(dpWidth);
        int height = ScaleUtil.scaleHeight(dpHeight);
        setWidth(width);
        setHeight(height);

        // A non-null background is what lets setOutsideTouchable dismiss the popup on outside
        // touches, and focusable lets the menu receive key events.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);

        // 这里不要忘记了加上
        menuLayout.showNotify();
        // Focus is requested only after showAtLocation, once the layout is attached to the shown
        // popup window, so it can take key input.
        menuLayout.requestFocus();
    }

    public void setOptionMenuListener(LiveVideoMenuLayout.OptionMenuChangeListener listener) {
        menuLayout.setOptionMenuDataChangeListener(listener);
    }

    public void setKeyListener(View.OnKeyListener keyListener) {
        menuLayout.setOnKeyListener(keyListener);
    }

    public void setData(LiveVideoParams data) {
        menuLayout.setData(data);
    }

    public void release() {
        menuLayout.onDestroy();
    }

    public void setFavorite(boolean fav) {
        menuLayout.onFavChanged(fav);
    }
}
