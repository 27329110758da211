/*
 * Binds the single text TextView field of an EpisodeCartoonSelectorView.TabHolder to the view in
 * source with id R.id.text, and returns an unbinder that later clears that field.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class EpisodeCartoonSelectorView$TabHolder$$ViewBinder<T extends EpisodeCartoonSelectorView.TabHolder>
        implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        final T view = (T) target;
        final TabHolderUnbinder<T> unbinder = new TabHolderUnbinder(view);
        view.text = (TextView) Finder.a((View) finder.a(source, R.id.text, "field 'text'"));
        return unbinder;
    }

    protected static final class TabHolderUnbinder<T extends EpisodeCartoonSelectorView.TabHolder>
            implements Unbinder {
        private T target;

        protected TabHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Repeated unbind calls do nothing after the first, because the first call nulls text
            // and then target, and later calls find target null.
            if (this.target != null) {
                this.target.text = null;
                this.target = null;
            }
        }

    }
}
