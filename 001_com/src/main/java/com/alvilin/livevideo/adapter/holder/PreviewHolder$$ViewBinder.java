/*
 * Assigns a PreviewHolder's poster, title and duration fields from the results of finder.a,
 * passing each field's id and label. It returns an unbinder that nulls the same three fields.
 * Fields not assigned here are left as they are.
 */
package com.alvilin.livevideo.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class PreviewHolder$$ViewBinder<T extends PreviewHolder> implements b {

    @Override
    public final Unbinder a(a_2 finder, Object targetObject, Object source) {
        PreviewHolder target = (PreviewHolder) targetObject;
        // The unbinder is created first and keeps the target for clearing later.
        Unbinder unbinder = new PreviewHolderUnbinder<>(target);
        View view;
        view = (View) finder.a(source, R.id.poster, "field 'poster'");
        target.poster = (ImageView) a_2.a(view);

        view = (View) finder.a(source, R.id.title, "field 'title'");
        target.title = (TextView) a_2.a(view);

        view = (View) finder.a(source, R.id.duration, "field 'duration'");
        target.duration = (TextView) a_2.a(view);
        return unbinder;
    }

    /**
     * Holds the target reference and clears its bound views on unbind.
     */
    protected static final class PreviewHolderUnbinder<T extends PreviewHolder> implements Unbinder {
        private T target;

        protected PreviewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Repeated unbind calls are harmless, because the target is nulled after the first.
            if (target == null) {
                return;
            }
            target.poster = null;
            target.title = null;
            target.duration = null;
            // Releasing the target keeps this unbinder from holding the holder or its views.
            target = null;
        }
    }
}
