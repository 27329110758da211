/*
 * A loading overlay holding a progress bar, a hint text and a speed text, each found by id in
 * onFinishInflate. showLoading shows the hint and bar and makes the whole view visible.
 * hideLoading clears the hint, hides the speed text and sets the view GONE. setSpeed formats a
 * rate and shows it. Before inflation finishes, setSpeed and hideProgressBar do nothing.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class LoadIcon extends ScaleLayoutParamsRelativeLayout {
    private TextView speedText;
    /**
     * Rates at or above 1024 are shown in the larger unit.
     */
    private final static int kilobyteUnit = 1024;
    private ProgressBar loadingBar;
    private TextView infoText;

    public LoadIcon(Context context) {
        super(context);
    }

    public LoadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        speedText = (TextView) findViewById(R.id.speed_text);
        infoText = (TextView) findViewById(R.id.info_text);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Updates the speed, given in KB.
     */
    public final void setSpeed(float speed) {
        if (speedText != null) {
            String speedString;
            // Example: 1536 gives 1.5 followed by the MB unit, using DecimalFormat with one
            // decimal in the default locale. 512.7 falls below the threshold and is truncated by
            // the int cast to 512 with the KB unit.
            if (speed >= kilobyteUnit) {
                // change to MB
                float s = (speed / kilobyteUnit);
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                speedString = decimalFormat.format(s) + getResources().getString(R.string.speed_unit_mb);
            } else {
                // change to KB
                speedString = String.valueOf((int) speed) + getResources().getString(R.string.speed_unit_kb);
            }
            speedText.setText(speedString);
            // if the view is invisible, display it.
            if (speedText.getVisibility() != VISIBLE) {
            	speedText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Hides the progress bar.
     */
    public final void hideProgressBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * 显示加载提示
     */
    public final void showLoading(String hint) {
        // A null or empty hint hides the info text rather than showing an empty line.
        setTextOrHide(infoText, hint);
        if (loadingBar != null) {
            loadingBar.setVisibility(VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading indicator.
     */
    public final void hideLoading() {
        setTextOrHide(infoText, null);
        // Hiding the speed here keeps the next showLoading from showing an old rate before
        // setSpeed runs again.
        speedText.setVisibility(INVISIBLE);
        setVisibility(View.GONE);
    }
    
    /**
     * 根据文字是否为空设置 是否显示 和 文字内容
     */
    private static void setTextOrHide(TextView view, String text) {
        // Null or empty text clears the view and sets it GONE so it takes no layout space; any
        // other text is set and shown.
        if (text != null && text.length() > 0) {
            view.setText(text);
            view.setVisibility(VISIBLE);
        } else {
            view.setText("");
            view.setVisibility(GONE);
        }
    }
}
