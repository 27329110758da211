/*
 * Assigns the QR image, scan-state text and loading image of QRCodeView by id during
 * ButterKnife.bind, casting each one to its declared type.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.R;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QRCodeView_ViewBinding implements Unbinder {
  @UiThread
  public QRCodeView_ViewBinding(QRCodeView target, View source) {
    // All three ids are required; a missing one makes the lookup throw.
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_image, "field 'mQRCodeView'", ImageView.class);
    target.mScanStateView = Utils.findRequiredViewAsType(source, R.id.scan_state, "field 'mScanStateView'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.qrcode_loading, "field 'mLoadingView'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
