package com.alvilin.launcher.widget;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.metro.MetroAdapterTest;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The section home's top view, as a section screen hands it the backend's pages: a tab and a framed page each. */
@RunWith(RobolectricTestRunner.class)
public class MainTopViewTest {

    @Test
    public void pagesShowAsTabsAndFramedPages() {
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final LinearLayout linear = new LinearLayout(activity);
        linear.setId(R.id.tab_linear);
        final SlideTabLayout tabs = new SlideTabLayout(activity) {
            {
                setId(R.id.tab);
                addView(linear);
                onFinishInflate();
            }
        };
        final SlideViewPager pager = new SlideViewPager(activity);
        pager.setId(R.id.content);
        final StatusBar status = new StatusBar(activity);
        status.setId(R.id.status);
        MainTopView top = new MainTopView(activity) {
            {
                addView(tabs, new LayoutParams(1280, 80));
                addView(status, new LayoutParams(1280, 60));
                addView(pager, new LayoutParams(1280, 560));
                onFinishInflate();
            }
        };
        activity.setContentView(top);

        Pages pages = new Pages();
        pages.rows = 80;
        pages.paddingLeft = 60;
        pages.addPage(MetroAdapterTest.page("Picks", "First"));
        pages.addPage(MetroAdapterTest.page("Games", "Chess"));
        top.onRefreshAllPages(pages);
        ShadowLooper.idleMainLooper();
        assertEquals(2, linear.getChildCount());
        assertTrue(shows(pager.getView(0), "First"));
        assertTrue(shows(pager.getView(1), "Chess"));

        // a page replaced shows its tiles; a page removed takes its tab along; a bad index changes nothing
        top.onReplacePage(1, MetroAdapterTest.page("Games", "Go"));
        assertTrue(shows(pager.getView(1), "Go"));
        top.onRemovePage(0, null);
        assertEquals(1, linear.getChildCount());
        assertTrue(shows(pager.getView(0), "Go"));
        top.onRemovePage(3, null);
        assertEquals(1, linear.getChildCount());
        // a page inserted in front of the shown one leaves the shown page on screen
        top.onInsertPage(0, MetroAdapterTest.page("News", "Paper"));
        assertTrue(shows(pager.getCurrentView(), "Go"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
