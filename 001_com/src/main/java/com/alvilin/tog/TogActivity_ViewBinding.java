/*
 * Binds the loading view, the WebView and the container of the tog layout to TogActivity fields by
 * ID. ButterKnife's findRequiredViewAsType fails when a view is missing or of the wrong type.
 */
package com.alvilin.tog;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;

public class TogActivity_ViewBinding implements Unbinder {
  @UiThread
  public TogActivity_ViewBinding(TogActivity target, View source) {
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.tog_loading, "field 'mLoadingView'", LoadingView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tog_weview, "field 'mWebView'", WebView.class);
    target.mWebContainer = Utils.findRequiredViewAsType(source, R.id.tog_container, "field 'mWebContainer'", RelativeLayout.class);
  }

  /**
   * Nothing is released here, so the bound fields stay set after unbinding.
   */
  @Override
  public void unbind() {
  }
}
