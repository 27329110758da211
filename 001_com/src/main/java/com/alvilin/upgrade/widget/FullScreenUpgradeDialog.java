/*
 * Shows an UpgradeView full screen and forwards its button click to an OnStartUpgradeListener.
 * setUpgradeInfo sets whether the upgrade is forced. While it is forced, dismiss and back presses
 * are swallowed, so the dialog stays up until a later setUpgradeInfo call clears the flag. show()
 * then moves focus onto the view's button.
 */
package com.alvilin.upgrade.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import com.alvilin.livevideo.R;

public class FullScreenUpgradeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "FullScreenUpgradeDialog";
    private OnStartUpgradeListener mUpgradeListener;
    private UpgradeView mUpgradeView;
    private boolean mForceUpgrade = false;

    public FullScreenUpgradeDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The view is inflated with a null parent, so the layout's root must itself be an
        // UpgradeView or this cast fails.
        mUpgradeView = (UpgradeView) LayoutInflater.from(context).inflate(
                R.layout.upgrade_view, null);
        mUpgradeView.setOnClickListenerForButton(this);
        setContentView(mUpgradeView);
    }

    @Override
    public void dismiss() {
        if(!mForceUpgrade) {
            super.dismiss();
        } else {
            Log.v(TAG, "force upgrade do nothing ???????");
        }
    }

    @Override
    public void onBackPressed() {
        if (!mForceUpgrade) {
            super.onBackPressed();
        } else {
            Log.v(TAG, "force upgrade do nothing >>>>>>>>");
        }
    }

    @Override
    public void onClick(View view) {
        // A click with no listener set does nothing. Exceptions thrown by the listener are printed
        // and swallowed.
        try {
            Log.v(TAG, "upgrade service >>> " + mUpgradeListener);
            if (mUpgradeListener != null) {
                mUpgradeListener.onStartUpgrade();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the view's bitmaps. Afterwards the button's nine-patch is gone, so no progress fill is
     * drawn.
     */
    public void release() {
        mUpgradeView.release();
    }

    public void requestFocus() {
        mUpgradeView.requestFocus();
    }

    public void setOnStartUpgradeListener(OnStartUpgradeListener listener) {
        mUpgradeListener = listener;
    }

    public void setUpgradeInfo(boolean forceUpgrade, String screenshot, String versionMsg,
                               String readme) {
        mForceUpgrade = forceUpgrade;
        mUpgradeView.setUpgradeInfo(screenshot, versionMsg, readme);
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), so the view is already in the showing window when the
        // button requests focus.
        mUpgradeView.forceRequestFocus();
    }

    public interface OnStartUpgradeListener {
        void onStartUpgrade();
    }
}
