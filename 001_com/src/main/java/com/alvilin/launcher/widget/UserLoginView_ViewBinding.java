/*
 * Looks up the login WebView, the loading image and the error text inside the source view by id,
 * and assigns them to the UserLoginView's fields.
 */
package com.alvilin.launcher.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.launcher.R;

public class UserLoginView_ViewBinding implements Unbinder {
    @UiThread
    public UserLoginView_ViewBinding(UserLoginView target, View source) {
        // findRequiredViewAsType fails if a view is missing or has the wrong type; the quoted
        // field name is used in that error message.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_login, "field 'mWebView'", WebView.class);
        target.mLoadView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadView'", ImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mErrorTextView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
