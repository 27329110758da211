/*
 * Full-screen popup shown during a rest period, displaying a formatted countdown and a QR code.
 * init must be called with an anchor view first. It captures the context, inflates the content and
 * finds its views, then creates the focusable PopupWindow. The countdown text takes focus when
 * shown so that it receives key events. Back is reported to the DismissListener instead of closing
 * the window here.
 */
package com.alvilin.eyeprotect.widget;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.qrcode.QrBitmapEncoder;
import com.alvilin.common.widget.BasePopupWindow;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.ui.widget.ScaleTextView;

public final class LockWindow extends BasePopupWindow {

    private DismissListener listener;

    private Context context;

    private ScaleTextView countDownText;
    private RecycleSafeImageView qrcodeView;

    public interface DismissListener {
        void onEyeProtectLockWindowDismiss();
    }

    public LockWindow(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public final void init(View anchor) {
        // The context must be set before bindAnchor, because bindAnchor uses it to format the
        // initial text.
        this.context = anchor.getContext();
        bindAnchor(anchor);
        createPopup();
    }

    @Override
    protected final void createPopup() {
        // contentView is filled by inflateContent during bindAnchor, so the popup cannot be built
        // without it.
        if (null == contentView)
            throw new IllegalArgumentException();
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setFocusable(true);
    }

    @Override
    protected final void bindAnchor(View anchor) {
        super.inflateContent(anchor);
        this.countDownText = (ScaleTextView) contentView.findViewById(R.id.eye_protect_rest_count_down);
        this.qrcodeView = (RecycleSafeImageView) contentView.findViewById(R.id.eye_protect_qrcode);

        // Shows 00:00 until the first call to updateCountDown.
        countDownText.setText(Html.fromHtml(this.context.getString(R.string.eye_protect_notice_rest_count_down, "00:00")));

        countDownText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Closing is left to the listener; the popup does not dismiss itself.
                        listener.onEyeProtectLockWindowDismiss();
                        break;
                    default:
                        break;
                }

                // Returning true consumes every key that reaches this view, so only Back has any
                // effect.
                return true;
            }
        });
    }

    @Override
    public final void showPopup() {
        super.showPopup();
        // Focus is needed for the key listener on countDownText to receive Back.
        countDownText.requestFocus();
    }

    public final void updateCountDown(long millisUntilFinished) {
        setCountDownTime(millisUntilFinished);
    }

    public final void showQrcode(String url) {
        try {
            // Catching Throwable means any encoding failure leaves the popup shown without the
            // image.
            qrcodeView.setImageBitmap(QrBitmapEncoder.encodeBitmap(url, ScaleUtil.scale(350)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setCountDownTime(long millis) {
        // The millisecond value is turned into display text by DateTimeUtil and put into the same
        // template used for the initial 00:00.
        String time = DateTimeUtil.formatTimeDynamic(millis);
        countDownText.setText(Html.fromHtml(this.context.getString(R.string.eye_protect_notice_rest_count_down, time)));
    }

}
