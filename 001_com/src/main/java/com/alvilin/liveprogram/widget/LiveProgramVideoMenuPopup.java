/*
 * Focusable popup that inflates the video menu layout, sizes itself from dimension resources
 * scaled by ScaleUtil, and shows centred over a parent view. Its setters hand listeners and data
 * straight to the layout. The layout's child views are found during inflation in the constructor,
 * so setData can be called any time after construction.
 */
package com.alvilin.liveprogram.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import app.display.scale.ScaleUtil;

import java.util.Map;

public class LiveProgramVideoMenuPopup extends PopupWindow {
    
	private Context context;
	private LiveProgramVideoMenuLayout menuLayout;

	@SuppressWarnings("deprecation")
	public LiveProgramVideoMenuPopup(Context context) {
		super(context);
		this.context = context;
		int width = (int) this.context.getResources().getDimension(R.dimen.live_program_option_menu_width);
		int height = (int) this.context.getResources().getDimension(R.dimen.live_program_option_menu_height);
		menuLayout = (LiveProgramVideoMenuLayout) LayoutInflater.from(this.context).inflate(R.layout.live_program_video_menu_layout, null);
        this.setContentView(menuLayout);
        
        width = ScaleUtil.scaleWidth(width);
        height = ScaleUtil.scaleHeight(height);
        this.setWidth(width);
        this.setHeight(height);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
	}
	
	public void show(View parentView) {
		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// Moves focus into the layout so key events reach its dispatchKeyEvent.
		menuLayout.requestFocus();
	}
	
	public void setOptionMenuListener(LiveProgramVideoMenuLayout.OptionMenuListener listener) {
        menuLayout.setOptionMenuDataChangeListener(listener);
    }
	
	public void setOnKeyListener(View.OnKeyListener onKeyListener) {
	    menuLayout.setOnKeyListener(onKeyListener);
	}
	
	public void setData(Map<String, Object> map) {
	    menuLayout.setData(map);
	}
}
