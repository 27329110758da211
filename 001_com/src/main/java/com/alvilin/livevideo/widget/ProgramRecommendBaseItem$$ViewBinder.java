/*
 * Binds the item's poster field to its image view and returns an unbinder that clears that field
 * again, so bind must run before unbind.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class ProgramRecommendBaseItem$$ViewBinder<T extends ProgramRecommendBaseItem>
        implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        ProgramRecommendBaseItem item = (ProgramRecommendBaseItem) target;
        BaseItemUnbinder<ProgramRecommendBaseItem> unbinder = new BaseItemUnbinder<>(item);

        // If the view returned for R.id.poster is not an ImageView, this cast throws
        // ClassCastException.
        item.mPoster = (ImageView) Finder.a((View) finder.a(source, R.id.poster, "field 'mPoster'"));

        return unbinder;
    }

    protected static final class BaseItemUnbinder<T extends ProgramRecommendBaseItem>
            implements Unbinder {

        private T target;

        protected BaseItemUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // The target is nulled after the first unbind, so later calls do nothing.
            if (target != null) {
                target.mPoster = null;
                target = null;
            }
        }
    }
}
