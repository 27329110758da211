package com.alvilin.launcher.metro;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.widget.SlideTabLayout;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The metro pager as a section screen hosts it: pages become tabs and fragments of tiles, and the tabs and pages follow each other. */
@RunWith(RobolectricTestRunner.class)
public class MetroAdapterTest {

    public static Page page(String label, String... tiles) {
        Page page = new Page();
        page.label = label;
        page.cellWidth = 200;
        page.cellHeight = 200;
        for (String tile : tiles) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("label", tile);
            fields.put("show_label", "1");
            ImageData data = new ImageData(fields, null);
            data.width = 200;
            data.height = 200;
            page.addItem(data);
        }
        return page;
    }

    @Test
    public void pagesShowAsTabsAndTilesAndFollowEachOther() {
        MetroAdapter adapter = shown(page("Picks", "First", "Second"), page("Games", "Chess"));

        assertEquals(2, linear.getChildCount());
        assertTrue(texts(adapter, 0).has("First") && texts(adapter, 0).has("Second"));
        assertTrue(texts(adapter, 1).has("Chess"));

        // a tab chosen moves the pager, a page chosen moves the tab
        tabs.requestFocus();
        tabs.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());

        // a page out of sight is replaced at once; a bad index changes nothing
        adapter.replacePage(1, page("Games", "Go"));
        assertTrue(texts(adapter, 1).has("Go"));
        adapter.replacePage(5, page("Nowhere", "Lost"));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aPageWithNewMarginsMovesItsTilesOnce() {
        MetroAdapter adapter = shown(page("Picks", "First"), page("Games", "Chess", "Go"));
        android.view.ViewGroup scroller = (android.view.ViewGroup) adapter.getItem(1).getView().findViewById(R.id.page_scrollview);
        android.view.ViewGroup tiles = (android.view.ViewGroup) scroller.getChildAt(0);
        int lowerTop = ((android.widget.RelativeLayout.LayoutParams) tiles.getChildAt(1).getLayoutParams()).topMargin;

        // the same tiles with new margins: the padding takes the margins, the tiles keep their places
        Page moved = page("Games", "Chess", "Go");
        moved.marginLeft = 30;
        moved.marginTop = 40;
        adapter.replacePage(1, moved);
        assertEquals(40, tiles.getPaddingTop());
        assertEquals(30, tiles.getPaddingLeft());
        android.widget.RelativeLayout.LayoutParams top = (android.widget.RelativeLayout.LayoutParams) tiles.getChildAt(0).getLayoutParams();
        android.widget.RelativeLayout.LayoutParams lower = (android.widget.RelativeLayout.LayoutParams) tiles.getChildAt(1).getLayoutParams();
        assertEquals(0, top.leftMargin);
        assertEquals(0, top.topMargin);
        assertEquals(0, lower.leftMargin);
        assertEquals(lowerTop, lower.topMargin);
    }

    private LinearLayout linear;
    private SlideTabLayout tabs;
    private ViewPager pager;

    /** A metro screen: the tab strip over the pager, showing the given pages. */
    private MetroAdapter shown(Page... shownPages) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        pager = new ViewPager(activity);
        pager.setId(R.id.pagers);
        linear = new LinearLayout(activity);
        linear.setId(R.id.tab_linear);
        tabs = new SlideTabLayout(activity) {
            {
                addView(linear);
                onFinishInflate();
            }
        };
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager, 1280, 600);
        activity.setContentView(root);
        MetroAdapter adapter = new MetroAdapter(activity, pager, tabs);
        pager.setAdapter(adapter);
        List<Page> pages = new ArrayList<Page>();
        for (Page page : shownPages) {
            pages.add(page);
        }
        adapter.setPages(pages);
        tabs.setTabs(pages);
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    private static ViewGroupText texts(MetroAdapter adapter, int position) {
        return new ViewGroupText(adapter.getItem(position).getView().findViewById(R.id.page_scrollview));
    }

    /** The texts a view tree shows. */
    private static final class ViewGroupText {
        private final StringBuilder all = new StringBuilder();

        ViewGroupText(View view) {
            collect(view);
        }

        private void collect(View view) {
            if (view instanceof TextView) {
                all.append(((TextView) view).getText()).append('\n');
            } else if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i));
                }
            }
        }

        boolean has(String text) {
            return all.indexOf(text + "\n") >= 0;
        }
    }
}
