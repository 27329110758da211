/*
 * Supplies one pager page per entry in the tab list, each a new NewUIFragment that gets that tab's
 * id and name as arguments. The page count follows the list size. The base adapter reads getTabId
 * to tag each added fragment. All pages share one RecycledViewPool, so their lists can reuse item
 * views.
 */
package com.alvilin.launcher.newui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilin.launcher.newui.NewUIFragment;
import com.alvilin.launcher.newui.bean.TabBean;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private NewUIFragment.FragmentListener listener;
    private List<TabBean> tabs;
    private RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();

    public TabPagerAdapter(FragmentManager fm, List<TabBean> tabs,
            NewUIFragment.FragmentListener listener) {
        super(fm);
        this.tabs = tabs;
        this.listener = listener;
    }

    /**
     * 根据tab位置获取相对应tab的标识id
     */
    public String getTabId(int position) {
        // Returns null for a null list or an out-of-range position, which makes the base adapter
        // add the fragment without a tag.
        if (tabs != null && tabs.size() > position && position >= 0) {
            return tabs.get(position).getTabId();
        }
        return null;
    }

    /**
     * 根据tab位置获取相对应tab的名称
     */
    public String getTabName(int position) {
        if (tabs != null && tabs.size() > position && position >= 0) {
            return tabs.get(position).getTabName();
        }
        return null;
    }

    /**
     * 返回当前fragment的数量。
     */
    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    /**
     * 返回指定位置的Fragment。
     *
     * @param position 位置。
     * @return Fragment。
     */
    @Override
    public Fragment getItem(int position) {
        // Unlike getTabId, this assumes a non-null list and a valid position.
        String tabId = tabs.get(position).getTabId();
        String tabName = tabs.get(position).getTabName();

        NewUIFragment fragment = new NewUIFragment(recycledPool);
        Bundle bundle = new Bundle();
        bundle.putString("tabId", tabId);
        bundle.putString("tabName", tabName);
        fragment.setFragmentListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }


}
