/*
 * Fills a ZonePlayActivity's view fields and its loop-toggle listener from a source object, then
 * returns an unbinder that undoes both. bind assigns nine fields by resource id and routes the
 * loop button's checked-change events to onLoopClick. It keeps that button in the unbinder so the
 * listener can be detached later. unbind must follow bind; it clears the fields and listener, then
 * drops its target so any later call returns at once.
 */
package com.alvilin.dramevo.zoneplay;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.dramevo.widget.RecordFocusListView;
import com.alvilin.dramevo.widget.ZoneLabelListView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;

public class ZonePlayActivity$$ViewBinder<T extends ZonePlayActivity> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {
        BinderUnbinder<T> unbinder = new BinderUnbinder<>(target);

        // Each lookup passes a resource id and a text naming the member it serves; the result is
        // cast to that field's widget type.
        target.mListViewOut = (RelativeLayout) Finder.a((View) finder.a(source, R.id.list_outer, "field 'mListViewOut'"));
        target.mListView = (RecordFocusListView) Finder.a((View) finder.a(source, R.id.list_view, "field 'mListView'"));
        target.mIconView = (ImageView) Finder.a((View) finder.a(source, R.id.zone_icon, "field 'mIconView'"));
        target.mNameView = (TextView) Finder.a((View) finder.a(source, R.id.zone_name, "field 'mNameView'"));
        target.mTitleView = (TextView) Finder.a((View) finder.a(source, R.id.current_title, "field 'mTitleView'"));
        target.mLoadingView = (LoadingView) Finder.a((View) finder.a(source, R.id.episode_loading, "field 'mLoadingView'"));
        target.mLabelList = (ZoneLabelListView) Finder.a((View) finder.a(source, R.id.label_list, "field 'mLabelList'"));
        target.mSubBtn = (ToggleButton) Finder.a((View) finder.a(source, R.id.btn_fav, "field 'mSubBtn'"));
        target.mBackgroundView = (ImageView) Finder.a((View) finder.a(source, R.id.zone_background, "field 'mBackgroundView'"));

        View view;
        view = (View) finder.a(source, R.id.loop_btn, "method 'onLoopClick'");
        // unbind relies on this stored button to remove the listener, so it must be set before the
        // unbinder is returned.
        unbinder.view = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Forwards the new state directly; checking the toggle calls onLoopClick(true),
                // unchecking calls onLoopClick(false).
                target.onLoopClick(isChecked);
            }
        });
        return unbinder;
    }

    /**
     * Holds the target and loop button between bind and unbind.
     */
    protected static final class BinderUnbinder<T extends ZonePlayActivity> implements Unbinder {
        View view;
        private T target;

        protected BinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so repeated calls do nothing.
            if (target == null) {
                return;
            }
            target.mListViewOut = null;
            target.mListView = null;
            target.mIconView = null;
            target.mNameView = null;
            target.mTitleView = null;
            target.mLoadingView = null;
            target.mLabelList = null;
            target.mSubBtn = null;
            target.mBackgroundView = null;
            ((CompoundButton) view).setOnCheckedChangeListener(null);
            view = null;
            // Cleared last, marking this unbinder as spent.
            this.target = null;
        }
    }
}
