/*
 * Shows a LiveProgramVideoMenuLayout, inflated from a layout resource, in a focusable popup
 * centred over a parent view. Its size comes from dimension resources scaled through ViewScaler.
 * The listener and data setters forward straight to the menu layout. Because the layout exists
 * from construction, these setters can be called before or after showAt.
 */
package com.alvilin.liveprogram.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

import java.util.Map;

public final class VideoMenuPopup extends PopupWindow {
    public VideoMenuPopup(Context context) {
        super(context);

        this.context = context;

        int mWidth = (int)this.context.getResources().getDimension(R.dimen.prevue_video_menu_width);
        int mHeight = (int)this.context.getResources().getDimension(R.dimen.prevue_video_menu_height);

        menuLayout = (LiveProgramVideoMenuLayout)LayoutInflater.from(this.context).inflate(
                R.layout.live_program_video_menu_layout, null);

        setContentView(menuLayout);

        mWidth = ViewScaler.scaleWidth(mWidth);
        mHeight = ViewScaler.scaleHeight(mHeight);

        setWidth(mWidth);
        setHeight(mHeight);
        // PopupWindow relies on a background to handle outside touches, so an empty drawable is
        // set instead of none.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public final void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Focus is requested after the window is shown so that key events reach the menu layout
        // and its key listener.
        menuLayout.requestFocus();
    }

    public final void setOptionMenuListener(LiveProgramVideoMenuLayout.OptionMenuListener l) {
        menuLayout.setOptionMenuDataChangeListener(l);
    }

    public final void setOnKeyListener(View.OnKeyListener l) {
        menuLayout.setOnKeyListener(l);
    }

    public final void setData(Map<String, Object> map) {
        menuLayout.setData(map);
    }

    private Context context;

    private LiveProgramVideoMenuLayout menuLayout;

}
