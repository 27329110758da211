/*
 * Displays a channel number and name, and turns digit keys into a channel switch. Each digit is
 * appended to a shared buffer and shown at once, with the matching name looked up in the regular
 * or custom list. A delayed runnable then asks the hosting TvUiActivity to switch to the typed
 * number and clears the buffer. Enter or D-pad center fires that switch immediately. Each time the
 * view is made visible, the same handler schedules it to hide three seconds later.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.tv.channel.TvUiActivity;
import com.alvilin.tv.channel.model.ChannelInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @description: 频道标题，换台或数字键输入时显示频道号和频道名
 * */
public class ChannelTitle extends ScaleLayoutParamsLinearLayout {
    private static final String TAG = "ChannelTitle";
    private TextView mChNum = null;
    private TextView mChName = null;
    private ChannelInfo mChannel;
    protected static final int SET_CONTENT = 0x0A;
    /**
     * Digit limits: 3 digits when no custom list is set and 4 when one is; reaching the limit
     * fires the switch without waiting.
     */
    private static final int MAX_CHANNEL_NUM = 3;
    private static final int MAX_CUSTOM_CHANNEL_NUM = 4; //自定义频道
    private List<ChannelInfo> mAllChannelList;
    private List<ChannelInfo> mCurrentChannelList;
    private List<ChannelInfo> mCustomChannelList;
    /**
     * Digits typed so far; acceptInput fills it and only workRunner empties it, after requesting
     * the switch.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Does nothing when no digits are buffered, so Enter on an empty buffer is ignored. The switch
     * is only requested when the view's context is the TvUiActivity.
     */
    private Runnable workRunner = new Runnable() {

        @Override
        public void run() {
            if (sb.length() == 0) {
                return;
            }
            Log.d(TAG, "swich channel " + sb.toString());
            if (getContext() instanceof TvUiActivity) {
                ((TvUiActivity) getContext()).switchChannelByNumber(Integer.valueOf(sb.toString()));
            }

            sb.setLength(0);
        }
    };

    public ChannelTitle(Context context) {
        super(context);
    }

    public ChannelTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String channelNum, String channelName) {
        mChName.setText(channelName);
        mChNum.setText(channelNum);

    }

    /**
     * Text is updated only once both views exist after inflation; earlier calls just store the
     * channel.
     */
    public void setChannel(ChannelInfo channel) {
        mChannel = channel;
        if (mChannel != null && mChName != null && mChNum != null) {
            mChName.setText(mChannel.name + "");
            mChNum.setText(mChannel.num + "");
        }
    }

    /**
     * invalidate(); 用来重画View
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChNum = (TextView) findViewById(R.id.channel_num);
        mChName = (TextView) findViewById(R.id.channel_name);
        if (mChNum == null || mChName == null) {
            throw new InflateException("do you miss some widgets in a ChannelTitle?");
        }

        mCurrentChannelList = Collections.emptyList();
    }

    /**
     * The first list is searched for numbers below 1000 and the second for larger ones. Whether
     * the second is null also sets the digit limit.
     */
    public void setChannelList(List<ChannelInfo> cur_ch_list, List<ChannelInfo> custom_ch_list) {
        mAllChannelList = cur_ch_list;
        mCustomChannelList = custom_ch_list;
    }

    /**
     * A null tag clears both fields and a ChannelInfo tag shows its number and name; any other tag
     * leaves the text unchanged.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (null == tag) {
            mChNum.setText("");
            mChName.setText("");
        } else if (tag instanceof ChannelInfo) {
            ChannelInfo ch = (ChannelInfo) tag;
            mChNum.setText("" + ch.num);
            mChName.setText(ch.name);
        }
    }

    /**
     * Maps KEYCODE_0 through KEYCODE_9 to the characters '0' to '9'. Any other key gives '\0',
     * which acceptInput treats as a non-digit.
     */
    private char convertkeyCode(int keyCode) {
        char code = 0;
        switch (keyCode) {
        case KeyEvent.KEYCODE_0:
            code = 0x30;
            break;
        case KeyEvent.KEYCODE_1:
            code = 0x31;
            break;
        case KeyEvent.KEYCODE_2:
            code = 0x32;
            break;
        case KeyEvent.KEYCODE_3:
            code = 0x33;
            break;
        case KeyEvent.KEYCODE_4:
            code = 0x34;
            break;
        case KeyEvent.KEYCODE_5:
            code = 0x35;
            break;
        case KeyEvent.KEYCODE_6:
            code = 0x36;
            break;
        case KeyEvent.KEYCODE_7:
            code = 0x37;
            break;
        case KeyEvent.KEYCODE_8:
            code = 0x38;
            break;
        case KeyEvent.KEYCODE_9:
            code = 0x39;
            break;
        default:
            break;
        }
        return code;
    }// end convertkeyCode

    private void acceptInput(int keyCode) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            getHandler().post(workRunner);
            return;
        }

        // Any key other than Enter or center, digit or not, shows the title and so restarts its
        // three-second hide timer.
        mHandler.sendEmptyMessage(View.VISIBLE);

        char code = convertkeyCode(keyCode);
        if (code != '\0') {
            // Each new digit cancels the pending switch, so the wait restarts from the latest key.
            getHandler().removeCallbacks(workRunner);
            sb.append(code);
            mHandler.sendEmptyMessage(SET_CONTENT);

            // Example with no custom list: typing 1 and 2 leaves length 2 < 3, so the switch waits
            // 3000 ms. Typing 5 makes the length 3, so switchChannelByNumber(125) is posted at
            // once.
            if (sb.length() < (mCustomChannelList == null?MAX_CHANNEL_NUM:MAX_CUSTOM_CHANNEL_NUM)) {
                getHandler().postDelayed(workRunner, 3000);
            } else {
                getHandler().post(workRunner);
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_CONTENT:
                // The whole buffer is parsed as the number. Typing 1005 searches the custom list
                // while 105 searches the regular one. If the chosen list is null, the name already
                // shown stays.
                int chNum = Integer.valueOf(ChannelTitle.this.sb.toString());
                mChNum.setText(ChannelTitle.this.sb.toString());

                // 根据输入的数字对输出进行改变
                if(chNum < 1000) {
                    mCurrentChannelList = mAllChannelList;
                } else {
                    mCurrentChannelList = mCustomChannelList;
                }

                if (mCurrentChannelList == null) {
                    return;
                }
                Iterator<ChannelInfo> it = mCurrentChannelList.iterator();
                boolean flag = false;
                while (it.hasNext()) {
                    ChannelInfo channel = it.next();
                    if (channel.num == chNum) {
                        mChName.setText(channel.name);
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    mChName.setText(R.string.unknow_channel);
                }

                break;
            case View.VISIBLE:
                setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Removing any pending hide first means each new show pushes the hide back to three
        // seconds from now.
        switch (visibility) {
        case View.VISIBLE:
            // 显示3秒后自动隐藏
            mHandler.removeMessages(View.GONE);
            mHandler.sendEmptyMessageDelayed(View.GONE, 3000);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed by returning true, so none reaches the parent class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            acceptInput(keyCode);
        }
        return true;
    }

}
