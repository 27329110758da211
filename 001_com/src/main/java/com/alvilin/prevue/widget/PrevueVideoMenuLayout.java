package com.alvilin.prevue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.common.widget.ArrowView;
import com.alvilin.liveprogram.widget.LiveProgramVideoMenuLayout;
import com.alvilin.livevideo.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The prevue player's menu: picture ratio, decoder (shown when the source may change it) and the
 * source's page.
 */
public class PrevueVideoMenuLayout extends LinearLayout {

    public interface OnMenuListener {
        void onRatioChange(int ratio, String info);

        void onDecoderChange(int decoder);

        void onClickSourceUrl();
    }

    private ArrowView mRatioView;
    private ArrowView mDecoderView;
    private OnMenuListener mListener;
    private View.OnKeyListener mOnKeyListener;

    public PrevueVideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        mDecoderView = (ArrowView) findViewById(R.id.decoder);
        findViewById(R.id.source_url).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSourceUrl();
                }
            }
        });
    }

    /** "ratio" and "decoder" (Integer) select the rows' items, "showDecoder" (Boolean) shows the decoder row. */
    public void setMenuData(Map<String, Object> data) {
        final List<String> ratios = LiveProgramVideoMenuLayout.SCREEN_NOTICE;
        mRatioView.setItems(ratios, Math.max(0, Math.min((Integer) data.get("ratio"), ratios.size() - 1)));
        mRatioView.setListener(new ArrowView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(ArrowView view, int pos) {
                if (mListener != null) {
                    mListener.onRatioChange(pos, ratios.get(pos));
                }
            }
        });
        final int[] decoders = getResources().getIntArray(R.array.SettingDecoderValues);
        int index = 0;
        for (int i = 0; i < decoders.length; i++) {
            if (decoders[i] == (Integer) data.get("decoder")) {
                index = i;
            }
        }
        mDecoderView.setItems(Arrays.asList(getResources().getStringArray(R.array.SettingDecoderNames)), index);
        mDecoderView.setListener(new ArrowView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(ArrowView view, int pos) {
                if (mListener != null) {
                    mListener.onDecoderChange(decoders[pos]);
                }
            }
        });
        mDecoderView.setVisibility(Boolean.TRUE.equals(data.get("showDecoder")) ? VISIBLE : GONE);
    }

    public void setOnMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    /** Each key goes to the key listener first, as the screen keeps the menu up while keys come. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mOnKeyListener != null && mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
