package com.alvilin.launcher.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QRCodeView_ViewBinding implements Unbinder {
  @UiThread
  public QRCodeView_ViewBinding(QRCodeView target, View source) {
    // Each lookup throws if the view is absent or of another type.
    target.mQRCodeView = Utils.findRequiredViewAsType(source, 2131362494, "field 'mQRCodeView'", ImageView.class);
    target.mScanStateView = Utils.findRequiredViewAsType(source, 2131362497, "field 'mScanStateView'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, 2131362319, "field 'mLoadingView'", ImageView.class);
  }
}
