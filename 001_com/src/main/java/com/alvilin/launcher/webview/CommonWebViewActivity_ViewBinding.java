/*
 * Fills CommonWebViewActivity's three view fields from the given root. ButterKnife.bind(activity)
 * finds this class by its Target_ViewBinding name and passes the window's decor view. Every lookup
 * is required, so a missing view or one of the wrong type throws during binding instead of leaving
 * a null field.
 */
package com.alvilin.launcher.webview;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.ui.widget.ScaleTextView;

public class CommonWebViewActivity_ViewBinding implements Unbinder {
    @UiThread
    public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target, View source) {
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_web_view, "field 'mWebView'", WebView.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.web_loading, "field 'mLoading'", LoadingView.class);
        target.mErrorText = Utils.findRequiredViewAsType(source, R.id.web_error, "field 'mErrorText'", ScaleTextView.class);
    }

    /**
     * Fields keep their references after unbind.
     */
    @Override
    public void unbind() {
    }
}
