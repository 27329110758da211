/*
 * Shows a full-screen focusable popup with a rest countdown text and a QR code, and passes the
 * back key to a DismissListener. init must run first: it stores the Context, inflates the content
 * and finds its views in bindAnchor, then wraps that content in a PopupWindow. Callers then push
 * new text with showRemainingTime or updateRemainingTime and an image with showQrCode; the window
 * does not count down by itself.
 */
package com.alvilin.eyeprotect.lock;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.qrcode.QrBitmapEncoder;
import com.alvilin.common.widget.BasePopupWindow;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.ui.widget.ScaleTextView;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

/**
 * 护眼锁屏弹窗，显示剩余休息时间和二维码
 */
public final class EyeProtectLockWindow extends BasePopupWindow {

    private Context context;

    private ScaleTextView countDownView;

    private RecycleSafeImageView qrCodeView;

    private DismissListener dismissListener;

    public EyeProtectLockWindow(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public final void init(View position) {
        // Stored before bindAnchor, which reads string resources through it.
        context = position.getContext();
        bindAnchor(position);
        createPopup();
    }

    @Override
    protected final void createPopup() {
        // bindAnchor must have loaded contentView before this runs; init calls them in that order.
        if (contentView == null) {
            throw new IllegalArgumentException();
        }
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setFocusable(true);
    }

    @Override
    protected final void bindAnchor(View position) {
        super.inflateContent(position);
        countDownView = (ScaleTextView) contentView.findViewById(R.id.eye_protect_rest_count_down);
        qrCodeView = (RecycleSafeImageView) contentView.findViewById(R.id.eye_protect_qrcode);
        // Starts at a zero time until the first update; the string resource is HTML, so the time
        // is inserted and the result parsed by Html.fromHtml.
        countDownView.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, "00:00")));
        countDownView.setOnKeyListener(new OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissListener.onEyeProtectLockWindowDismiss();
                        break;

                    default:
                        break;
                }
                // Every key that reaches the view is consumed, so only back has an effect; the
                // listener decides whether to dismiss, since the window does not close itself
                // here.
                return true;
            }
        });
    }

    @Override
    public final void showPopup() {
        super.showPopup();
        // Focus on the text view lets its key listener receive the back key.
        countDownView.requestFocus();
    }

    public final void showRemainingTime(long millis) {
        updateRemainingTime(millis);
    }

    public final void showQrCode(String url) {
        try {
            // A failed encoding is only logged and leaves the previous image in place.
            qrCodeView.setImageBitmap(QrBitmapEncoder.encodeBitmap(url, ScaleUtil.scale(350)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateRemainingTime(long millis) {
        String text = DateTimeUtil.formatTimeDynamic(millis);
        countDownView.setText(Html.fromHtml(context.getString(R.string.eye_protect_notice_rest_count_down, text)));
    }

    // inner interface ------------------------------------------------------------------------------------------------

    public interface DismissListener {
        public void onEyeProtectLockWindowDismiss();
    }
}
