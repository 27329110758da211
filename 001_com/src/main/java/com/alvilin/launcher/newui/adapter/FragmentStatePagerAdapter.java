/*
 * Hosts pager pages as fragments and keeps the saved state of each removed page so it can be
 * rebuilt later. The pager calls instantiateItem and destroyItem between startUpdate and
 * finishUpdate. Both share one lazily opened transaction, which finishUpdate commits and runs at
 * once. mFragments holds the live fragment for each position, and mSavedState holds the state of
 * destroyed pages; both lists are padded with nulls as needed. setPrimaryItem moves the menu and
 * user-visible flags to the current page, and saveState and restoreState carry both lists through
 * a Bundle.
 */
package com.alvilin.launcher.newui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Opened on the first add or remove and cleared by finishUpdate, so several page changes go
     * into one commit.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * Indexed by page position; null where no state has been stored.
     */
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mCurrentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do. This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The subclass builds a new fragment. If this position was destroyed before, its saved
        // state is applied before the add, so the page comes back as it was.
        Fragment fragment = getItem(position);
        if (mSavedState.size() > position) {
            Fragment.SavedState fss = mSavedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so set(position) is valid; for example, size 1 and position 3 adds three
        // nulls.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start without menu or user visibility; setPrimaryItem turns both flags on for
        // the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        // The cast requires the concrete adapter to be a TabPagerAdapter. A non-null tab id
        // becomes the fragment's tag.
        TabPagerAdapter adapter = (TabPagerAdapter) FragmentStatePagerAdapter.this;
        if (adapter.getTabId(position) == null) {
            mCurTransaction.add(container.getId(), fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment, adapter.getTabId(position));
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();

        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        // State is captured before the remove is queued so instantiateItem can hand it to a new
        // fragment. Clearing the slot makes the next instantiateItem build a fresh fragment. This
        // assumes instantiateItem already grew mFragments past this position.
        Fragment.SavedState savedState = mFragmentManager.saveFragmentInstanceState(fragment);
        mSavedState.set(position, savedState);
        mFragments.set(position, null);
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only on a change: it clears the flags of the old primary page and sets them on the
        // new one, and a null object only clears the old page.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits even after the host has saved its state, then runs pending transactions
            // immediately so added fragments are attached before the pager goes on.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there is neither saved state nor a live fragment to store.
        Bundle state = null;
        if (mSavedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // Each live fragment is stored as a reference under a key built from "f" and its
                // position. restoreState parses the text after "f" as the position, so the key
                // must keep that form.
                String key = LogHelper.format("f", i);
                mFragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            mSavedState.clear();
            mFragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    mSavedState.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only keys starting with "f" are fragment entries; the "states" key does not
                // match.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (mFragments.size() <= index) {
                            mFragments.add(null);
                        }
                        // Restored fragments start without menu visibility until setPrimaryItem
                        // picks the current page.
                        f.setMenuVisibility(false);
                        mFragments.set(index, f);
                    } else {
                        Log.w("FragmentPagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
