/*
 * Turns left/right input on a channel-list widget into ArrowClickListener callbacks. After
 * inflation, onFinishInflate finds the two arrow views and the top layout and wires their
 * listeners. Callbacks come from clicks on either arrow or from a touch-down on the top layout,
 * split at half the widget width. D-pad keys only toggle the arrows' pressed look and fire no
 * callback. The listener is optional, and every callback path checks it for null.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

/**
 * 频道列表控件
 */
public class ChannelList extends ScaleLayoutParamsLinearLayout implements View.OnClickListener {
    private View arrowLeftView;
    private View arrowRightView;
    private ArrowClickListener arrowClickListener;
    private RelativeLayout channelTopLayout;

    public ChannelList(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public ChannelList(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The arrows and top layout are looked up here, after inflation, because the children do
        // not exist yet in the constructors.
        arrowLeftView = findViewById(R.id.arrow_left);;
        arrowRightView = findViewById(R.id.arrow_right);

        arrowLeftView.setOnClickListener(this);
        arrowRightView.setOnClickListener(this);

        channelTopLayout = (RelativeLayout)findViewById(R.id.channel_top_layout);
        channelTopLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                final int action = event.getAction();
                // The width is this widget's, while x is relative to the touched top layout; with
                // a width of 400, x in [0,200) means left and [200,400) means right.
                int width = getWidth();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (x >= 0 && x < (width / 2)) {
                            arrowLeftView.setPressed(true);
                            arrowRightView.setPressed(false);
                            if (arrowClickListener != null) {
                                arrowClickListener.onArrowLeft();
                            }
                            // Consuming the DOWN keeps later MOVE and UP events coming to this
                            // listener, which is where the pressed state gets cleared.
                            return true;
                        } else if (x >= (width / 2) && x < width) {
                            arrowLeftView.setPressed(false);
                            arrowRightView.setPressed(true);
                            if (arrowClickListener != null) {
                                arrowClickListener.onArrowRight();
                            }
                            return true;
                        }
                        // An x outside [0,width) returns false and leaves both pressed states
                        // untouched.
                        break;
                    case MotionEvent.ACTION_UP:
                    // Any move clears the highlight, although the callback already fired on DOWN.
                    case MotionEvent.ACTION_MOVE:
                    	arrowLeftView.setPressed(false);
                        arrowRightView.setPressed(false);
                    	break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Undoes the highlight set in onKeyDown; other keys go straight to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                arrowLeftView.setPressed(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                arrowRightView.setPressed(false);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the pressed look changes here; no listener callback fires, and the key still
        // reaches super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                arrowLeftView.setPressed(true);
                arrowRightView.setPressed(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                arrowLeftView.setPressed(false);
                arrowRightView.setPressed(true);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id, so only the two arrow views trigger callbacks.
        switch (v.getId()) {
            case R.id.arrow_left:
                if (arrowClickListener != null) {
                    arrowClickListener.onArrowLeft();
                }
                break;
            case R.id.arrow_right:
                if (arrowClickListener != null) {
                    arrowClickListener.onArrowRight();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Passing null removes the listener, after which arrow input only changes pressed states.
     */
    public final void setArrowClickListener(ArrowClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public static interface ArrowClickListener {
        void onArrowLeft();
        void onArrowRight();
    }
}
