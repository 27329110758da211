/*
 * Fills the three view fields of ShoppingActivity by looking up required views by id in the given
 * root view, each cast to its expected type, so a missing or mistyped view fails at bind time.
 * unbind does nothing, so the fields keep their references.
 */
package com.alvilin.launcher;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;

public class ShoppingActivity_ViewBinding implements Unbinder {
    @UiThread
    public ShoppingActivity_ViewBinding(ShoppingActivity shoppingActivity, View view) {
        shoppingActivity.mLoadingView = Utils.findRequiredViewAsType(view, R.id.launcher_source_container_loading, "field 'mLoadingView'", LoadingView.class);
        shoppingActivity.mWebView = Utils.findRequiredViewAsType(view, R.id.source_web, "field 'mWebView'", WebView.class);
        shoppingActivity.mWebContainer = Utils.findRequiredViewAsType(view, R.id.web_container, "field 'mWebContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
    }
}
