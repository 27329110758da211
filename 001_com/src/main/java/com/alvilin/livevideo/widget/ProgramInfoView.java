/*
 * Shows the intro text of a video or program in a linear layout; for a program it also fills two
 * highlight rows. The child views are bound once in onFinishInflate. Both setters ignore null
 * input and leave the previous content.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class ProgramInfoView extends ScaleLayoutParamsLinearLayout {
    private TextView infoView;
    private HighlightInfoLayout directLayout;
    private HighlightInfoLayout starringLayout;

    public ProgramInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        infoView = (TextView) findViewById(R.id.program_info);
        directLayout = (HighlightInfoLayout) findViewById(R.id.program_info_direct);
        starringLayout = (HighlightInfoLayout) findViewById(R.id.program_info_starring);
    }

    /** The detail screens' intro window: the video's introduction; a null video changes nothing. */
    public final void setData(Video video) {
        if (video != null) {
            infoView.setText(video.intro);
        }
    }

    /**
     * A null program is ignored. Otherwise the intro is set and up to two info items are bound,
     * the first to the director row and the second to the starring row, passing false where
     * ProgramInfoTops passes true.
     */
    public final void setProgram(ProgramGroup program) {
        if (program != null) {
            infoView.setText(program.intro);
            if (program.infoItems != null) {
                if (program.infoItems.size() > 0) {
                    directLayout.bindInfo(program.infoItems.get(0), false);
                }
                if (program.infoItems.size() > 1) {
                    starringLayout.bindInfo(program.infoItems.get(1), false);
                }
            }
        }
    }
}
