/*
 * Butter Knife binder for an ActorFavoriteDrawableButton: it looks up the fav_icon and fav_text
 * child views, casts them, and stores them in the target's mIcon and mText fields, then returns an
 * unbinder for that target whose unbind clears both fields.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class ActorFavoriteDrawableButton$$ViewBinder<T extends ActorFavoriteDrawableButton> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        Unbinder unbinder = new ViewUnbinder<>(target);
                View view;
                // findRequiredView fails with the given field description if the id is not found,
                // so both views must exist in the target's layout.
                view =  finder.findRequiredView(source, R.id.fav_icon, "field 'mIcon'");
                target.mIcon = (ImageView) Finder.a(view);
                target.mText = (TextView) Finder.a(finder.findRequiredView(source, R.id.fav_text, "field 'mText'"));
            
        return unbinder;
    }
    
    
    protected static final class ViewUnbinder<T extends ActorFavoriteDrawableButton> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            
    		if (target.mIcon != null)
                target.mIcon = null;
            if (target.mText != null)
                target.mText = null;
            
        }
    }
    
}
