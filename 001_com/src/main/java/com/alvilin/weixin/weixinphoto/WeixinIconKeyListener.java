/*
 * Moves a highlight along the row of user icons with the left and right D-pad keys, and opens the
 * unbind dialog for the highlighted user on center or Enter. The position lives in the activity's
 * mCurrFocusId, mCurrFocusView and mCurrFocusName, which other activity code and the UI handler
 * share. The highlighted icon gets a white border and name, and the icon it leaves goes back to
 * the icon border color. Returning true consumes the key.
 */
package com.alvilin.weixin.weixinphoto;

import com.alvilin.livevideo.R;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.CircleImageView;
import com.alvilin.weixin.data.WeixinUser;

class WeixinIconKeyListener implements View.OnKeyListener {

    final WeixinShareActivity activity;

    WeixinIconKeyListener(WeixinShareActivity context) {
        activity = context;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            // Keys are handled only when the icon row has focus or holds children; otherwise false
            // lets the view treat the key normally.
            if (activity.mIsFocusIcon || activity.mIconsLayout.getChildCount() > 0) {
                // mIsFirstFocusIcon lets the first key after focus arrives act even when it is not
                // an ACTION_DOWN event, and each of the three branches clears it.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (event.getAction() == KeyEvent.ACTION_DOWN
                        || activity.mIsFirstFocusIcon)) {
                    activity.mIsFirstFocusIcon = false;
                    // Moving left stops at index 0: with the first icon highlighted the index
                    // stays 0 and nothing is recolored.
                    if (activity.mCurrFocusId > 0) {
                        // The old icon is reset to the border color before the index changes, so
                        // only one icon shows white at a time.
                        if (activity.mCurrFocusView != null && activity.mCurrFocusName != null) {
                            activity.mCurrFocusView.setBorderColor(activity.getResources().getColor(R.color.weixin_icon_border_color));
                            activity.mCurrFocusName.setTextColor(activity.getResources().getColor(R.color.weixin_icon_border_color));
                        }
                        activity.mCurrFocusId -= 1;
                        activity.mCurrFocusView = (CircleImageView) activity.mIconsLayout.getChildAt(activity.mCurrFocusId).findViewById(R.id.user_icon);
                        activity.mCurrFocusName = (TextView) activity.mIconsLayout.getChildAt(activity.mCurrFocusId).findViewById(R.id.user_name);
                        if (activity.mCurrFocusView != null) {
                            activity.mCurrFocusView.setBorderColor(activity.getResources().getColor(R.color.white));
                            activity.mCurrFocusName.setTextColor(activity.getResources().getColor(R.color.white));
                        }
                    } else {
                        activity.mCurrFocusId = 0;
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (event.getAction() == KeyEvent.ACTION_DOWN
                        || activity.mIsFirstFocusIcon)) {
                    activity.mIsFirstFocusIcon = false;
                    // Moving right stops at the last child: with three icons and index 2 the index
                    // stays 2, while from 1 it moves to 2.
                    if (activity.mCurrFocusId < activity.mIconsLayout.getChildCount() - 1) {
                        if (activity.mCurrFocusView != null && activity.mCurrFocusName != null) {
                            activity.mCurrFocusView.setBorderColor(activity.getResources().getColor(R.color.weixin_icon_border_color));
                            activity.mCurrFocusName.setTextColor(activity.getResources().getColor(R.color.weixin_icon_border_color));
                        }
                        activity.mCurrFocusId += 1;

                        activity.mCurrFocusView = (CircleImageView) activity.mIconsLayout.getChildAt(activity.mCurrFocusId).findViewById(R.id.user_icon);
                        activity.mCurrFocusName = (TextView) activity.mIconsLayout.getChildAt(activity.mCurrFocusId).findViewById(R.id.user_name);
                        if (activity.mCurrFocusView != null) {
                            activity.mCurrFocusView.setBorderColor(activity.getResources().getColor(R.color.white));
                            activity.mCurrFocusName.setTextColor(activity.getResources().getColor(R.color.white));

                        }
                    } else {
                        activity.mCurrFocusId = activity.mIconsLayout.getChildCount() - 1;
                    }
                    return true;
                }
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN
                        || activity.mIsFirstFocusIcon)) {
                    activity.mIsFirstFocusIcon = false;
                    if (activity.mIconsLayout != null) {
                        // mIsUnbindFail is cleared so a failure from an earlier attempt does not
                        // carry over; the icon's tag holds its WeixinUser, and an untagged icon
                        // opens no dialog.
                        activity.mIsUnbindFail = false;
                        View icon = activity.mIconsLayout.getChildAt(activity.mCurrFocusId);
                        WeixinUser user = (WeixinUser) icon.getTag();
                        if (user != null) {
                            activity.showUnbindDialog(user);
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {

            // Any exception while recoloring or opening the dialog is printed, and the key then
            // falls through as unhandled.
            e.printStackTrace();
        }

        return false;
    }
}
