/*
 * Fills RecommendSetView's title and recycler view fields by finding their ids in the source view
 * and casting each result. bind returns an unbinder that holds only the target.
 */
package com.alvilin.livevideo.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.alvilin.livevideo.R;

/**
 * RecommendSetView 的ButterKnife Binder
 */
public class RecommendSetView$$ViewBinder<T extends RecommendSetView> implements butterknife.internal.ViewBinder {
    @Override
    public final Unbinder bind(butterknife.internal.a_2 finder, Object target, Object source) {
        RecommendSetView view = (RecommendSetView) target;
        final Unbinder unbinder = new RecommendSetViewUnbinder<>(view);

        // The field label is passed to the finder together with the id for each lookup.
        view.mTitle = (TextView) butterknife.internal.a_2.a((View) finder.a(source, R.id.title, "field 'mTitle'"));
        view.mRecyclerView = (RecyclerView) butterknife.internal.a_2.a((View) finder.a(source, R.id.recycler_view, "field 'mRecyclerView'"));
        return unbinder;
    }

    protected static final class RecommendSetViewUnbinder<T extends RecommendSetView> implements Unbinder {
        private T target;

        protected RecommendSetViewUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Drops only this unbinder's reference; the view's bound fields stay assigned.
            target = null;
        }
    }
}
