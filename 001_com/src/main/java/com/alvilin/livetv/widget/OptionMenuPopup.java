/*
 * Wraps an inflated OptionMenuLayout in a focusable PopupWindow sized from scaled dimensions. Menu
 * operator, state refreshes, focus, video source and favorite changes are passed straight through
 * to that layout.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.livevideo.R;

import app.display.scale.ScaleUtil;

public class OptionMenuPopup extends PopupWindow {

    private OptionMenuLayout menuLayout;
    
    public OptionMenuPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        menuLayout = (OptionMenuLayout)inflater.inflate(R.layout.option_menu_view_layout, null);
        
        Resources resources = context.getResources();
        // Sizes come from dimension resources, with width and height scaled separately by
        // ScaleUtil.
        int width = (int)resources.getDimension(R.dimen.option_menu_view_width);
        int height = (int)resources.getDimension(R.dimen.option_menu_view_height);
        int pWidth = ScaleUtil.scaleWidth(width);
        int pHeight = ScaleUtil.scaleHeight(height);
        
        setContentView(menuLayout);
        setWidth(pWidth);
        setHeight(pHeight);
        // An empty BitmapDrawable gives the window a background that draws nothing; PopupWindow
        // uses a background for outside-touch and back-key dismissal.
        setBackgroundDrawable(new BitmapDrawable()); 
        setFocusable(true);
        setOutsideTouchable(true); 
    }
    
    public void setMenuOperator(OptionMenuLayout.MenuOperator operator) {
        menuLayout.setIMenuOperator(operator);
    }

    /**
     * type is passed through unchanged for OptionMenuLayout to interpret.
     */
    public void refreshState(Channel currentChannel, int type) {
        menuLayout.refreshState(currentChannel, type);
    }

    public void focusMenu() {
        menuLayout.requestFocus();
    }

    public void updateVideoSource(Channel channel) {
        menuLayout.onVideoSourceChanged(channel);
    }

    public void updateFavorite(boolean favorite) {
        menuLayout.onFavChanged(favorite);
    }
}
