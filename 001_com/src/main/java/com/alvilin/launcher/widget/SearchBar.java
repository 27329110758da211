/*
 * A focusable search entry for the launcher home screen. A click records statistics, launches the
 * search activity by intent action and asks a MainActivity host to refresh its current page.
 * onFinishInflate caches the five child views by id, so the click handler and onFocusChanged both
 * need inflation to have finished. onFocusChanged has one argument, so it overloads rather than
 * overrides View.onFocusChanged; the framework never calls it and its owner must. It swaps five
 * focus-in or focus-out animations together, and left D-pad keys are swallowed.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.SearchGreenBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchGreenBgFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusInAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusInAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusOutAnimator;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.MainActivity;
import com.alvilin.livevideo.R;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public class SearchBar extends ScaleLayoutParentRelativeLayout {

    /**
     * Duration given to every one of the ten focus animators built in onFocusChanged.
     */
    private static final int ANIM_ACTION_DURATION = 50;

    private TextView mText;
    private ImageView mIconBgGreen;
    private ImageView mIconBgWhite;
    private ImageView mShadow;
    private ImageView mIcon;

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.search_label);
        mIconBgGreen = (ImageView) findViewById(R.id.search_bg_green);
        mIconBgWhite = (ImageView) findViewById(R.id.search_bg_white);
        mShadow = (ImageView) findViewById(R.id.search_shadow);
        mIcon = (ImageView) findViewById(R.id.search_icon);

        // The listener is set here, not in a constructor, because it reads mText, which is found
        // only after inflation.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.networkbench.agent.impl.l.b_2.a(v);
                // Statistics are recorded before the search activity starts. The label is read at
                // click time, so later text changes show up in the event name.
                HomePageStatistics.getInstance().onClick("主页" + mText.getText());
                PathStatistics.getInstance().pushEntrance("主页");
                showSearch();
                Context context = getContext();
                // Only a MainActivity host is refreshed; any other context type skips the refresh.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).refreshCurrentPage();
                }
                com.networkbench.agent.impl.l.b_2.a();
            }
        });
    }

    /**
     * Builds a page statistics event, reports it and then starts the search activity by its action
     * string. Any exception thrown inside the try, including from reportStat or the start call, is
     * caught and printed instead of escaping the click handler.
     */
    private void showSearch() {
        try {
            StatisticEvent<String, Object> parentE = StatisticEventBuilder.buildPage("首页",
                    "搜索");

            ServiceBindHelper.reportStat(parentE);

            Intent intent = new Intent("alvilin.intent.action.MY_BOX.SEARCH");
            intent.putExtra("from_launcher", false);
            // The event path extra is added only when the builder returned an event; reportStat
            // above is called with whatever the builder returned.
            if (parentE != null) {
                intent.putExtra("parent_events", parentE.buildEventPath());
            }
            intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);

            SystemUtil.startActivity(getContext(), intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays five animators in parallel on the green and white backgrounds, shadow, icon and label.
     * All of them use ANIM_ACTION_DURATION and a decelerating curve.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The focused look (green background, white text, focused icon) is applied only while
            // the green background is still INVISIBLE. Focus loss never hides it again here, so
            // later focus gains rely on the animators alone.
            if (mIconBgGreen.getVisibility() == View.INVISIBLE) {
                mIconBgGreen.setVisibility(View.VISIBLE);
                mText.setTextColor(Color.WHITE);
                mIcon.setImageResource(R.drawable.metro_search_icon_100);
            }
            // The shadow is made visible before its focus-in animator runs. On focus loss it is
            // hidden at once, before its focus-out animator plays.
            mShadow.setVisibility(View.VISIBLE);
            AnimUtil.with(SearchGreenBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimUtil.with(SearchWhiteBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimUtil.with(SearchShadowFocusInAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mShadow);
            AnimUtil.with(SearchIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIcon);
            AnimUtil.with(SearchLabelFocusInAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mText);
        } else {
            mShadow.setVisibility(View.INVISIBLE);
            AnimUtil.with(SearchGreenBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimUtil.with(SearchWhiteBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimUtil.with(SearchShadowFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mShadow);
            AnimUtil.with(SearchIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mIcon);
            AnimUtil.with(SearchLabelFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)
                    .interpolate(new DecelerateInterpolator()).playOn(mText);
        }
    }

    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming both down and up events for left stops focus moving left out of the bar; every
        // other key takes normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
