/*
 * Shows the channel-switch bar with a left and right arrow. Clicking an arrow asks the registered
 * listener to step the channel down or up. D-pad left and right key presses only mirror the
 * pressed look on the matching arrow. Both arrows are looked up once inflation finishes, so the
 * layout must contain both arrow ids before any key or click reaches this view.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.tv.channel.TvUiActivity;

/**
 * @description: 换台时的频道列表，左右箭头可点击换台，按左右键时箭头显示按下状态
 * */
public class ChannelList extends ScaleLayoutParamsLinearLayout implements View.OnClickListener{

	private View mArrowLeft;
	private View mArrowRight;

	private TvUiActivity.ChannelArrowListener mArrowListener;
	
	public ChannelList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelList(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mArrowLeft = findViewById(R.id.arrow_left);
        mArrowRight = findViewById(R.id.arrow_right);
        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
    }
    
    /**
     * Releasing a D-pad key clears only that key's arrow, and the event is still passed on to the
     * parent class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mArrowLeft.setPressed(false);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mArrowRight.setPressed(false);
			break;
		default:
			break;
		}
    	return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing one direction also clears the other arrow, so at most one arrow looks pressed
        // at a time.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            mArrowLeft.setPressed(true);
            mArrowRight.setPressed(false);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            mArrowLeft.setPressed(false);
            mArrowRight.setPressed(true);
            break;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left maps to channel down and right to channel up; until a listener is set, clicks do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.arrow_left:
            if (mArrowListener != null) {
                mArrowListener.onChannelDown();
            }
            break;
        case R.id.arrow_right:
            if (mArrowListener != null) {
                mArrowListener.onChannelUp();
            }
            break;
        default:
            break;
        }
    }

    public void setArrowListener(TvUiActivity.ChannelArrowListener listener){
        mArrowListener = listener;
     }
}
