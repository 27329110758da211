/*
 * Tip bar that hides itself again three seconds after being made visible. Visibility changes go
 * through a Handler whose message codes equal the View.VISIBLE and View.INVISIBLE constants. The
 * handler calls the parent setVisibility directly, so it does not restart the timer.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

/**
 * 提示
 */
public class TipsView extends ScaleLayoutParamsLinearLayout {

    /**
     * 文本信息
     */
    private TextView textView = null;

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch(message.what) {
            case 0:
                TipsView.super.setVisibility(View.VISIBLE);
                break;
            case 4:
                TipsView.super.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    };

    public TipsView(final Context context) {
        super(context);
    }

    public TipsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) findViewById(R.id.text);
        // The layout must contain a child with id text; inflation fails otherwise.
        if (textView == null) {
            throw new InflateException("do you miss some widgets in a ChannelLoading?");
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                handler.sendEmptyMessage(View.VISIBLE);
                // Cancelling the pending hide first means each new VISIBLE call restarts the full
                // 3000 ms countdown.
                handler.removeMessages(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(View.INVISIBLE, 3000);
                break;
            case View.INVISIBLE:
                handler.sendEmptyMessage(View.INVISIBLE);
                break;
            // GONE and other values skip the handler and only reach the parent call below.
            default:
                break;
        }
        super.setVisibility(visibility);
    }
}
