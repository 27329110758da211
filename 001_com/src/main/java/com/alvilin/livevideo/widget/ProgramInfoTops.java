/*
 * Fills the top info block of a program detail page from a ProgramGroup: title, rating, intro and
 * two highlight rows. onFinishInflate must run first, since it binds the child views and caps the
 * title width; setProgram then writes into them.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramGroup;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public class ProgramInfoTops extends ScaleLayoutParamsRelativeLayout {
    TextView titleView;
    TextView ratingView;
    HighlightInfoLayout directLayout;
    HighlightInfoLayout starringLayout;
    TextView introView;

    public ProgramInfoTops(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramInfoTops(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoTops(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.program_info_title);
        ratingView = (TextView) findViewById(R.id.rating_view);
        directLayout = (HighlightInfoLayout) findViewById(R.id.program_info_direct);
        starringLayout = (HighlightInfoLayout) findViewById(R.id.program_info_starring);
        introView = (TextView) findViewById(R.id.program_info_intro);
        // The max width is read from dimens and passed through ViewScaler, so long titles stop at
        // a width scaled like the rest of the layout.
        int maxWidth = ViewScaler.scaleWidth((int) getResources().getDimension(
                R.dimen.info_title_max_width));
        titleView.setMaxWidth(maxWidth);
    }

    public final void setProgram(ProgramGroup program) {
        setTitle(program.title);
        float rating = program.rating;
        // Ratings under 0.01 count as none and hide the view. Other ratings show one decimal, so
        // 8.46 shows as 8.5.
        if (rating < 0.01f) {
            ratingView.setVisibility(INVISIBLE);
        } else {
            ratingView.setText(String.format("%1.1f", rating));
            ratingView.setVisibility(VISIBLE);
        }
        introView.setText(program.intro);
        // The first info item goes to the director row and the second to the starring row. Further
        // items are ignored, and a list of one leaves the starring row untouched.
        if (program.infoItems != null) {
            if (program.infoItems.size() > 0) {
                directLayout.bindInfo(program.infoItems.get(0), true);
            }
            if (program.infoItems.size() > 1) {
                starringLayout.bindInfo(program.infoItems.get(1), true);
            }
        }
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }
}
