/*
 * Assigns the four package-private view fields of QRCodeViewLogin by id from the source view,
 * casting each one to its declared type. ButterKnife.bind in onFinishInflate creates it.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.R;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QRCodeViewLogin_ViewBinding implements Unbinder {
  @UiThread
  public QRCodeViewLogin_ViewBinding(QRCodeViewLogin target, View source) {
    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in its message.
    target.mScanTitleView = Utils.findRequiredViewAsType(source, R.id.scan_title, "field 'mScanTitleView'", TextView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mErrorTextView'", TextView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'mBackgroundView'", ImageView.class);
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'mQRCodeView'", QRCodeView.class);
  }

  @Override
  public void unbind() {
  }
}
