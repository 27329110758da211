package com.alvilin.prevue.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.livevideo.R;
import com.alvilin.ui.ViewScaler;

import java.util.Map;

/** The prevue player's menu popup, centred over the video, around PrevueVideoMenuLayout. */
public class PrevueVideoMenu extends PopupWindow {
    private final PrevueVideoMenuLayout mMenuLayout;

    public PrevueVideoMenu(Context context) {
        super(context);
        mMenuLayout = (PrevueVideoMenuLayout) LayoutInflater.from(context).inflate(R.layout.prevue_video_menu_layout, null);
        setContentView(mMenuLayout);
        setWidth(ViewScaler.scaleWidth((int) context.getResources().getDimension(R.dimen.prevue_video_menu_width)));
        setHeight(ViewScaler.scaleHeight((int) context.getResources().getDimension(R.dimen.prevue_video_menu_height)));
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        mMenuLayout.requestFocus();
    }

    public void setMenuData(Map<String, Object> data) {
        mMenuLayout.setMenuData(data);
    }

    public void setOnMenuListener(PrevueVideoMenuLayout.OnMenuListener listener) {
        mMenuLayout.setOnMenuListener(listener);
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        mMenuLayout.setOnKeyListener(listener);
    }
}
