/*
 * Cuts the intro text to two lines once its first layout is known, ending it with "...".
 */
package com.alvilin.livevideo.fragment;

import android.view.ViewTreeObserver;

import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;

class IntroLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "VideoInfoFragment";

    final VideoInfoFragment fragment;

    IntroLayoutListener(VideoInfoFragment f) {
        this.fragment = f;
    }
    @Override
    public void onGlobalLayout() {
        LogUtil.i(TAG, LogHelper.newMessage("get line count:").append(fragment.mIntro.getLineCount()).toString());
        // Removed at once so it runs for the first layout only; otherwise it would run again after
        // the setText below lays out the shortened text.
        fragment.mIntro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (fragment.mIntro.getLineCount() > 2) {
            int line1End = fragment.mIntro.getLayout().getLineEnd(0);
            int line2End = fragment.mIntro.getLayout().getLineEnd(1);
            int gap = line2End - line1End;
            int limit = 1;
            if (gap >= 20) {
                //第二行不少于20个字符时，在第二行结尾省略3个字符
                limit = 3;
            }
            LogUtil.i(TAG, "text line1 end=" + line1End);
            LogUtil.i(TAG, "text line2 end=" + line2End);
            LogUtil.i(TAG, "text gap:" + gap);
            // Example: line ends 30 and 55 give a gap of 25, so limit is 3 and the text keeps
            // characters 0 to 51 plus the dots.
            CharSequence textFinal = fragment.mIntro.getText().subSequence(0, line2End - limit) + "...";
            LogUtil.i(TAG, "text final:" + textFinal);
            fragment.mIntro.setText(textFinal);
        }
    }
}
