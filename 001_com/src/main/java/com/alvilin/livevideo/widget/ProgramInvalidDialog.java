/*
 * Shows a fixed-size dialog with confirm and cancel buttons, whose title and message are set by
 * callers. The constructor inflates the layout at dimensions scaled with ScaleUtil and wires both
 * buttons to onClick. On confirm, onClick runs the registered ConfirmListener and then dismisses;
 * on cancel it only dismisses.
 */
package com.alvilin.livevideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.base.R;

public class ProgramInvalidDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener mOkListener;
    private CancelListener mCancelListener;

    private TextView mTitle;
    private TextView mContent;
    private Button mOkButton;
    private Button mCancelButton;

    private static final String TAG = "ProgramInvalidDialog";

    public ProgramInvalidDialog(Context context) {
        super(context, R.style.dialog_fullscreen_style);
        // Dimensions are read in pixels, cast to int and then scaled. The resulting width and
        // height are fixed on the content view's layout params.
        int dialogSizeWidth = ScaleUtil.scaleSize((int)context.getResources()
                .getDimension(R.dimen.live_program_invalid_dialog_width));
        int dialogSizeHeight = ScaleUtil.scaleSize((int)context.getResources()
                .getDimension(R.dimen.live_program_invalid_dialog_height));
        View mContentView = View.inflate(context, R.layout.live_program_invalid_dialog, null);
        setContentView(mContentView, new ViewGroup.LayoutParams(dialogSizeWidth, dialogSizeHeight));
        // These lookups must follow setContentView, because the dialog has no views before it.
        mTitle = (TextView)findViewById(R.id.title);
        mContent = (TextView)findViewById(R.id.content);
        mOkButton = (Button)findViewById(R.id.confirmButton);
        mCancelButton = (Button)findViewById(R.id.cancelButton);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If onConfirm throws, dismiss is never reached and the exception is only printed, so the
        // dialog stays open.
        try {
            int id = v.getId();
            if (id == R.id.confirmButton) {
                // With no listener set, confirm behaves like cancel.
                if (null != mOkListener) {
                    mOkListener.onConfirm();
                }
                dismiss();
            } else if (id == R.id.cancelButton) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setContent(String content) {
        mContent.setText(content);
    }
    
    public void setOkListener(ConfirmListener l) {
        mOkListener = l;
    }
    
    public void setCancelListener(CancelListener l) {
    }
    
    /**
     * This is an overload for String. A CharSequence that is not a String still goes to
     * Dialog.setTitle, which changes the window title rather than this text view.
     */
    public void setTitle(String str) {
        mTitle.setText(str);
    }
    
    public void setContent(int id) {
        mContent.setText(id);
    }
    
    /**
     * Overrides Dialog.setTitle(int) so that resource titles go to the layout's title view instead
     * of the window title.
     */
    @Override
    public void setTitle(int id) {
        mTitle.setText(id);
    }
    
    public interface ConfirmListener {
        
        public void onConfirm();
    }
    
    public interface CancelListener {

    }
}
