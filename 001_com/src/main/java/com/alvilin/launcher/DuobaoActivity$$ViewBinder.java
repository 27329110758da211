package com.alvilin.launcher;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;

public class DuobaoActivity$$ViewBinder<T extends DuobaoActivity> implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        // The activity is cast once and that same instance goes to the unbinder, so unbind clears
        // exactly the fields assigned here.
        DuobaoActivity activity = (DuobaoActivity) target;
        ActivityUnbinder<DuobaoActivity> activityUnbinder = new ActivityUnbinder<>(activity);
        // findRequiredView looks the id up in source and takes a description naming the field,
        // which the library reports if the view is missing.
        activity.mLoadingView = (LoadingView) Finder.a((View) (finder.findRequiredView(source, R.id.loading_view,
                "field 'mLoadingView'")));
        activity.mWebView = (WebView) Finder.a(
                (View) (finder.findRequiredView(source, R.id.web_view, "field 'mWebView'")));
        activity.mWebContainer = (RelativeLayout) Finder.a((View) (finder.findRequiredView(source, R.id.web_container,
                "field 'mWebContainer'")));
        return activityUnbinder;
    }

    /**
     * Holds the bound activity so that unbind can null the same three view fields that bind
     * assigned.
     */
    protected static final class ActivityUnbinder<T extends DuobaoActivity> implements Unbinder {

        private T target;

        protected ActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target.mLoadingView = null;
            target.mWebView = null;
            target.mWebContainer = null;
            // Dropping the reference means the unbinder no longer holds the activity once
            // unbinding is done.
            target = null;
        }
    }

}
