/*
 * Fills DuobaoActivity's loading view, web view and web container fields from the given source
 * view. It throws if any required id is missing or has the wrong type. unbind leaves the fields in
 * place.
 */
package com.alvilin.launcher;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;

public class DuobaoActivity_ViewBinding implements Unbinder {
  @UiThread
  public DuobaoActivity_ViewBinding(DuobaoActivity target, View source) {
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mWebContainer = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'mWebContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
  }
}
