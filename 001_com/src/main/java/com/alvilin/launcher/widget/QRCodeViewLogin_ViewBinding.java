package com.alvilin.launcher.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * The target fields are package-private so this binding can assign them.
 */
public class QRCodeViewLogin_ViewBinding implements Unbinder {
  @UiThread
  public QRCodeViewLogin_ViewBinding(QRCodeViewLogin target, View source) {
    // Fails with an exception if a view is missing or has the wrong type.
    target.mScanTitleView = Utils.findRequiredViewAsType(source, 2131362327, "field 'mScanTitleView'", TextView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, 2131362062, "field 'mErrorTextView'", TextView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, 2131361881, "field 'mBackgroundView'", ImageView.class);
    target.mQRCodeView = Utils.findRequiredViewAsType(source, 2131362493, "field 'mQRCodeView'", QRCodeView.class);
  }
}
