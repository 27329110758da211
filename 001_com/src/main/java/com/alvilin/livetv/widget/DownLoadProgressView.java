/*
 * A text view that shows APK download progress while it is attached to a window. A
 * DownloadProgressReceiver that holds this view is registered for three broadcast actions
 * (progress change, success and failure) on attach and unregistered on detach. refreshPregress is
 * package-private so that receiver can call it. Every failure in registering, unregistering or
 * updating text is printed and swallowed, so the view never throws from these paths.
 */
package com.alvilin.livetv.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livetv.R;
import com.alvilin.ui.widget.ScaleTextView;

public class DownLoadProgressView extends ScaleTextView {

    /**
     * Created together with the view and reused across attach and detach cycles.
     */
    private BroadcastReceiver mReceiver = new DownloadProgressReceiver(this);

    public DownLoadProgressView(Context context) {
        this(context, null);
    }

    public DownLoadProgressView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the view visible if needed, then fills the tip_downloading string with the progress
     * text as given.
     */
    final void refreshPregress(String progress) {
        try {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            setText(getResources().getString(R.string.tip_downloading, progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
            filter.addAction("alvilin.intent.action.APK_DOWNLOAD_SUCCESS");
            filter.addAction("alvilin.intent.action.APK_DOWNLOAD_FAIL");
            getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detaches, while the context is still usable.
        unregisterReceiver();
        super.onDetachedFromWindow();
    }
}
