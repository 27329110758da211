/*
 * Text view that shows the app version as "V" plus the version name. It switches to a
 * download-progress look, with a left icon and a different color, when refreshPregress is called.
 * A broadcast receiver for the APK download progress, success and fail actions is registered while
 * the view is attached and unregistered on detach. changeToDefaultState restores the version look,
 * and mDownloadState stops the style switch from being reapplied on every progress update.
 */
package com.alvilin.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.launcher.R;
import com.alvilin.ui.widget.ScaleTextView;
import app.display.scale.ScaleUtil;

/**
 * description : 显示app版本信息或者apk下载信息的TextView
 */
public class VersionText extends ScaleTextView {
    private boolean mDownloadState;
    /**
     * The icon is static and shared by all instances, so it is loaded and scaled only once.
     */
    private static Drawable sLeftIcon;
    private BroadcastReceiver mReceiver;

    {
        // The initializer runs for every constructor, so each instance has its own receiver and
        // starts in the default state.
        mDownloadState = false;
        mReceiver = new DownloadProgressReceiver(this);
    }

    public VersionText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void changeToDownloadState() {
        // Once the download look is on, repeated progress updates skip the icon, color and padding
        // setup.
        if (mDownloadState)
            return;

        if (sLeftIcon == null) {
            sLeftIcon = getResources().getDrawable(R.drawable.top_software_down_icon);
            ScaleUtil.scaleDrawable(sLeftIcon);
        }
        setCompoundDrawables(sLeftIcon, null, null, null);
        setTextColor(getResources().getColor(R.color.title_download_text_color));
        int dpadding = (int) getResources().getDimension(R.dimen.update_left_padding);
        int padding = ScaleUtil.scaleHorizontal(dpadding);
        setCompoundDrawablePadding(padding);
        mDownloadState = true;
    }

    final void refreshPregress(String progress) {
        try {
            changeToDownloadState();
            // The progress string is inserted into the title_download_text format resource.
            String text = getResources().getString(R.string.title_download_text, progress);
            setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
            filter.addAction("alvilin.intent.action.APK_DOWNLOAD_SUCCESS");
            filter.addAction("alvilin.intent.action.APK_DOWNLOAD_FAIL");
            // Errors from registering and unregistering are only printed, so a failed registration
            // does not stop the view from attaching.
            getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVersionInfoText() {
        setText(String.format("V%s", ApplicationInfo.getVersionName()));
    }

    private void unregisterReceiver() {
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToDefaultState() {
        try {
            setCompoundDrawables(null, null, null, null);
            setTextColor(getResources().getColor(R.color.version_text_color));
            setCompoundDrawablePadding(0);
            setVersionInfoText();
            mDownloadState = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaching resets the text to the version and starts listening; onDetachedFromWindow
     * unregisters before calling super.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVersionInfoText();
        registerReceiver();
    }

    protected void onDetachedFromWindow() {
        unregisterReceiver();
        super.onDetachedFromWindow();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only RelativeLayout margins are scaled, the bottom one vertically and the right one
        // horizontally; other layout params are left as inflated.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            rlLayoutParams.bottomMargin = ScaleUtil.scaleVertical(rlLayoutParams.bottomMargin);
            rlLayoutParams.rightMargin = ScaleUtil.scaleHorizontal(rlLayoutParams.rightMargin);
            setLayoutParams(rlLayoutParams);
        }
    }

    public VersionText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public VersionText(Context context) {
        super(context, null, 0);
    }
}
