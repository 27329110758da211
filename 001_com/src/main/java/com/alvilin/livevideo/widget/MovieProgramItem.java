/*
 * A movie list item that reuses the parent's poster, title and tag display and adds a rating line,
 * showing either a one-decimal score or a fallback string.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.livevideo.R;

public class MovieProgramItem extends ProgramItem {

    private TextView mRate;

    public MovieProgramItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public MovieProgramItem(final Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mRate is only assigned here, so setItemData must run after inflation finishes; earlier
        // calls would hit a null mRate.
        mRate = (TextView) findViewById(R.id.program_rate);
    }
    
    @Override
    public void setItemData(final Program program) {
        super.updateView(program.getPosterUrl(), program.title, null);
        updateView(program.newScore, program.downloaded, program.rating);
    }
    
    protected void updateView(int newScore, boolean isDownloaded, float rate) {
        updateTag(isDownloaded, newScore);
        // Zero or negative ratings count as missing; a rate of 8.46 shows the label followed by "
        // 8.5", with the decimal separator taken from the default locale.
        if (rate > 0.0f) {
            mRate.setText(getResources().getString(R.string.rating_tag)
                    + String.format(" %.1f", rate));
        } else {
            mRate.setText(getResources().getString(R.string.rating_tag_lost));
        }
    }
    
}
