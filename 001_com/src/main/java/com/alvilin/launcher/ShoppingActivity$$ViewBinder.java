/*
 * Binds three views of a ShoppingActivity into its fields by resource id, then returns an unbinder
 * that later clears those same fields. Call bind before the fields are used.
 */
package com.alvilin.launcher;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;

public class ShoppingActivity$$ViewBinder<T extends ShoppingActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    // Unchecked cast, so a target that is not a ShoppingActivity throws ClassCastException.
    ShoppingActivity target = (ShoppingActivity) targetObject;
    ViewBinderUnbinder<ShoppingActivity> unbinder = new ViewBinderUnbinder<>(target);

    // The string names the destination field. A result of another view type fails the cast with
    // ClassCastException.
    target.mLoadingView = (LoadingView) Finder.a((View) finder.a(source, R.id.loading_view, "field 'mLoadingView'"));
    target.mWebView = (WebView) Finder.a((View) finder.a(source, R.id.web_view, "field 'mWebView'"));
    target.mWebContainer = (RelativeLayout) Finder.a((View) finder.a(source, R.id.web_container, "field 'mWebContainer'"));
    return unbinder;
  }

  protected static final class ViewBinderUnbinder<T extends com.alvilin.launcher.ShoppingActivity> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.mLoadingView = null;
      target.mWebView = null;
      target.mWebContainer = null;
      // After this the unbinder holds no activity, so it is single use.
      target = null;
    }
  }
}
