/*
 * Binds the title TextView and mPoster ImageView fields of an
 * EpisodeCartoonSelectorView.EpisodeHolder to views in source, looked up by the ids R.id.title and
 * R.id.poster. It returns an unbinder holding the same holder.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class EpisodeCartoonSelectorView$EpisodeHolder$$ViewBinder<T extends EpisodeCartoonSelectorView.EpisodeHolder>
        implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        final T view = (T) target;

        // The unbinder only stores the holder, so creating it before the field writes does not
        // change the result.
        final EpisodeHolderUnbinder<T> unbinder = new EpisodeHolderUnbinder(view);
        view.title = (TextView) Finder.a((View) finder.a(source, R.id.title, "field 'title'"));
        view.mPoster = (ImageView) Finder.a((View) finder.a(source, R.id.poster,
                "field 'mPoster'"));
        return unbinder;
    }

    protected static final class EpisodeHolderUnbinder<T extends EpisodeCartoonSelectorView.EpisodeHolder>
            implements Unbinder {
        private T target;

        protected EpisodeHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // The null check makes a second unbind do nothing, because the first call sets target
            // to null after clearing both fields.
            if (target != null) {
                target.title = null;
                target.mPoster = null;
                target = null;
            }
        }

    }
}
