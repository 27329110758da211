/*
 * Sports program screen built on the shared program list: it binds the backend service on
 * creation, lays the list out as a two-column grid with scaled spacing and padding, and on a click
 * opens PlayLoadActivity for the chosen program and records a play statistic.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.ui.ViewScaler;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;

public class SportsListActivity extends ProgramListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this list binds the backend service (the base binds it on request)
        bindBackendService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Video program = (Video) parent.getItemAtPosition(position);
        // Items whose categoryId is 0 are ignored: nothing is launched and no statistic is
        // recorded.
        if (program.categoryId != 0){
            Intent intent = new Intent(this, PlayLoadActivity.class);
            intent.putExtra("intent.extra.CATEGORY_ID", program.categoryId);
            intent.putExtra("intent.extra.PROGRAM_ID", program.id);
            // The is_fav extra is always 1 from this screen.
            intent.putExtra("intent.extra.is_fav", 1);
            SystemUtil.startActivity(this, intent);
            DataStatistics.playTimesStatistics(this,program.categoryId);
        }
    }

    @Override
    protected final void initViews() {
        // The base setup runs first, so the grid settings below are applied after it.
        super.initViews();
        // Each dimension resource is read in pixels, then scaled by ViewScaler, using scaleWidth
        // or scaleHeight.
        int hVerSpacing = ViewScaler.scaleHeight(getResources().
                getDimensionPixelSize(R.dimen.sports_h_spacing));
        int vHorSpacing = ViewScaler.scaleWidth(getResources().
                getDimensionPixelSize(R.dimen.sports_v_spacing));
        mProgramList.setNumColumns(2);
        mProgramList.setVerticalSpacing(vHorSpacing);
        mProgramList.setHorizontalSpacing(hVerSpacing);


        int hPadding = ViewScaler.scaleWidth(getResources().
                getDimensionPixelSize(R.dimen.sports_padding_left_right));
        int vPadding = ViewScaler.scaleHeight(getResources().
                getDimensionPixelSize(R.dimen.sports_padding_top_bottom));
        mProgramList.setPadding(hPadding, vPadding, hPadding, vPadding);

        int topPaddingLeft = ViewScaler.scaleWidth(getResources().
                getDimensionPixelSize(R.dimen.sports_top_layout_left_padding));
        // Only the left padding changes; the top, right and bottom padding already on the view are
        // kept.
        mTopLinear.setPadding(topPaddingLeft, mTopLinear.getPaddingTop(), mTopLinear.getPaddingRight(), mTopLinear.getPaddingBottom());

    }

    /**
     * Always true, so this list always reports having a recommend page.
     */
    protected final boolean hasRecommendPage() {

        return true;
    }
}
