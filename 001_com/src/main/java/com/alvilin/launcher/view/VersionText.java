/*
 * Shows the launcher version by filling the format_version string resource with
 * Launcher.versionName each time the view is attached to a window.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.Launcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleTextView;

public class VersionText extends ScaleTextView {

    public VersionText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public VersionText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public VersionText(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String version = getResources().getString(R.string.format_version, Launcher.versionName);
        setText(version);
    }
}
