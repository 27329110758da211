/*
 * Shows a message with a progress bar that fills one step per tick over about three seconds, then
 * reports completion through Callback or closes itself. configure must run before show, because it
 * sets the tick interval from the bar's maximum. show starts the ticks and dismiss drops any
 * pending one. Pressing the cancel button closes the dialog and then reports onCancelled.
 */
package com.alvilin.livetv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public final class CountdownDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private ProgressBar progressBar;
    private Button cancelButton;

    private Callback callback;
    private int interval;

    /**
     * Each what 1 message advances the bar by one and reposts itself after interval ms until the
     * bar reaches its maximum. Once the bar is full, a set callback gets onFinished and the dialog
     * stays open; without a callback the dialog dismisses itself.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    progressBar.incrementProgressBy(1);
                    if (progressBar.getProgress() < progressBar.getMax()) {
                        progressHandler.sendEmptyMessageDelayed(1, interval);
                    } else {
                        if (callback != null) {
                            callback.onFinished();
                        } else {
                            dismiss();
                        }
                    }
            }
        }
    };

    public CountdownDialog(final Context context) {
        super(context, R.style.TranslucentNoTitle);

        setContentView(R.layout.clear_custom_channel_dialog);

        messageView = (TextView) findViewById(R.id.text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        dismiss();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * 设置提示文字和回调
     */
    public final void configure(final String message, final Callback callback) {
        messageView.setText(message);
        // Spreads about 3000 ms over max ticks using integer division: max 100 gives 30 ms, and
        // max 7 gives 428 ms, about 2996 ms in total.
        interval = 3000 / progressBar.getMax();
        this.callback = callback;
        cancelButton.requestFocus();
    }

    @Override
    public final void show() {
        super.show();
        if (progressBar.getMax() <= 0) {
            dismiss();
        } else {
            progressHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
            progressHandler.removeMessages(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onFinished();
        void onCancelled();
    }
}
