/*
 * Binds the mEpisodeView and mTabView RecyclerView fields of an EpisodeCartoonSelectorView to
 * views found in source by resource id. It returns an unbinder that keeps the target so it can
 * later null both fields and drop its own reference.
 */
package com.alvilin.livevideo.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class EpisodeCartoonSelectorView$$ViewBinder<T extends EpisodeCartoonSelectorView>
        implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        final T view = (T) target;
        final ViewBinderUnbinder<T> unbinder = new ViewBinderUnbinder<>(view);
        view.mEpisodeView = (RecyclerView) Finder.a((View) finder.a(source, R.id.episodes,
                "field 'mEpisodeView'"));
        view.mTabView = (RecyclerView) Finder.a((View) finder.a(source, R.id.tab,
                "field 'mTabView'"));
        return unbinder;
    }

    protected static final class ViewBinderUnbinder<T extends EpisodeCartoonSelectorView> implements Unbinder {
        private T target;

        protected ViewBinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Both view fields and then the target are set to null, so after unbind the widget no
            // longer refers to the bound lists.
            target.mEpisodeView = null;
            target.mTabView = null;
            target = null;
        }
    }
}
