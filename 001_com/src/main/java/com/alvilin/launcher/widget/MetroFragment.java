/*
 * Fragment that shows one PageLayout page inside a scroll view. The caller hands over the page and
 * its index with instantiateView before the view is created. onCreateView pads the page, adds it
 * to the inflated PageScrollView and passes on the index and page. onDestroyView removes the page
 * again so that a later onCreateView can re-add it.
 */
package com.alvilin.launcher.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.l.e;
import com.networkbench.agent.impl.l.q;
import com.networkbench.agent.impl.l.r;
import com.alvilin.livevideo.R;

public class MetroFragment extends Fragment {
    public r _nbs_trace;
    private static final String TAG = "MetroFragment";

    private PageLayout mPageLayout;
    private PageScrollView mPageScrollView;
    private int mIndex;

    /**
     * Both paddings are converted with scaleWidth, so the top padding also follows the screen
     * width.
     */
    static final int PAGE_VIEW_SIDE_PADDING = app.display.scale.ScaleUtil.scaleWidth(53);
    static final int PAGE_VIEW_TOP_PADDING = app.display.scale.ScaleUtil.scaleWidth(51);


    /**
     * Only stores its arguments. It must run before onCreateView, or the scroll view is created
     * empty.
     */
    public void instantiateView(PageLayout pageLayout, int index) {
        Log.d(TAG, "instantiateView ~~~~~~~~~~~~~ index = " +index);
        mPageLayout = pageLayout;
        mIndex = index;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e.a(getClass().getName(), "com.alvilin.launcher.widget.MetroFragment");
        View v = inflater.inflate(R.layout.metro_new_layout, container, false);
        Log.d(TAG, "onCreateView ~~~~~~~~~~~~");
        mPageScrollView = (PageScrollView) v.findViewById(R.id.page_scrollview);
        // With no page set, the inflated layout is returned with an empty scroll view.
        if (mPageLayout != null) {
            mPageLayout.setPadding(PAGE_VIEW_SIDE_PADDING, PAGE_VIEW_TOP_PADDING,
                    PAGE_VIEW_SIDE_PADDING, 0);
            mPageScrollView.addView(mPageLayout);
            mPageScrollView.setIndex(mIndex);
            mPageScrollView.setPageLayout(mPageLayout);
        }
        e.a(getClass().getName(), container, "com.alvilin.launcher.widget.MetroFragment");
        return v;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the kept PageLayout must be detached here before the
        // next onCreateView adds it to a new scroll view; otherwise addView would throw.
        mPageScrollView.removeAllViews();
    }


    public void onCreate(Bundle savedInstanceState) {
        getClass().getName();
        q.b();
        super.onCreate(savedInstanceState);
        getClass().getName();
        e.b();
    }

    public void onPause() {
        e.c().a(getClass().getName(), isVisible());
        super.onPause();
    }

    public void onResume() {
        e.d(getClass().getName(), "com.alvilin.launcher.widget.MetroFragment");
        super.onResume();
        e.e(getClass().getName(), "com.alvilin.launcher.widget.MetroFragment");
    }

    public void onStart() {
        e.c().b(getClass().getName(), "com.alvilin.launcher.widget.MetroFragment");
        super.onStart();
        e.c(getClass().getName(), "com.alvilin.launcher.widget.MetroFragment");
    }
}
