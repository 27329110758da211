/*
 * A dialog that shows an icon and tip text from a fixed layout, with the icon sized from two
 * dimension resources scaled by ScaleUtil. Key events are swallowed by default, so no key
 * dismisses it. After setShieldingKeyEvent(false) keys pass through, and any key press dismisses
 * it.
 */
package com.alvilin.weixin.weixinphoto.widget;

import com.alvilin.livevideo.R;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;
import shared.util.text.helper.LogHelper;

public class ReminderDialog extends Dialog {

    private TextView mTitleView;
    private ImageView mIconView;
    
    private boolean mShieldKeyEventState = true;
    
    /**
     * defaultWidth and defaultHeight are dimension resource ids, not pixel values.
     */
    public ReminderDialog(Context context, int defaultWidth, int defaultHeight) {
        super(context, R.style.Theme_Weixin_ReminderDialog);
        init(defaultWidth, defaultHeight);
    }
    
    private void init(int defaultWidth, int defaultHeight) {
        View view = View.inflate(getContext(), R.layout.weixin_photo_reminder_dialog, null);
        setContentView(view);
        mTitleView = (TextView) findViewById(R.id.tip);
        mIconView = (ImageView) findViewById(R.id.icon);
        // getDimension yields pixels as a float; it is cut to int before scaling.
        int width = ScaleUtil.scale((int) getContext().getResources().getDimension(defaultWidth));
        int height = ScaleUtil.scale((int) getContext().getResources().getDimension(defaultHeight));
        
        ViewGroup.LayoutParams params = mIconView.getLayoutParams();
        params.width = width;
        params.height = height;
        mIconView.setLayoutParams(params);
    }
    
    /**
     * Returning false while shielded keeps the event from reaching onKeyDown, so even Back cannot
     * close the dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mShieldKeyEventState) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogHelper.logInt("onKeyDown....", keyCode, "Dialog");
        // With shielding off, any key press dismisses the dialog before the default handling runs.
        if (!mShieldKeyEventState) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setContent(int tip, int image) {
        if (mTitleView != null) {
            mTitleView.setText(tip);
        }
        if (mIconView != null) {
            mIconView.setImageResource(image);
        }
    }
    
    /**
     * Set dialog's background darker
     * @param value dim amount, between 0 and 1.0
     */
    public void setDialogAlpha (float value) {
        // Values outside 0 to 1 are ignored and leave the dim unchanged.
        if (value < 0 || value > 1) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();  
        params.dimAmount = value;  
        getWindow().setAttributes(params);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    
    public void setImage(int image) {
        // -1 is treated as no image, and the icon is left as it was.
        if (image != -1 && mIconView != null) {
            mIconView.setImageResource(image);
        }
    }
    
    /**
     * Set whether shielding key events 
     * @param state true:shield, false:do not shield
     */
    public void setShieldingKeyEvent(boolean state) {
        mShieldKeyEventState = state;
    }
    

}
