/*
 * One playlist entry: its duration, used as a millisecond delay, an optional EXTINF line, the ts
 * path and the program it belongs to.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.text.TextUtils;

public class Ts {

    // playlist entry: the #EXTINF line followed by the ts path

    public int mDuration;
    public String mExtInfo;
    public String mTsPath;
    public Program mProgram;

    public Ts(int duration, String extInfo, String path, Program program) {
        mDuration = duration;
        mExtInfo = extInfo;
        mTsPath = path;
        mProgram = program;
    }

    @Override
    public String toString() {
        // Without an EXTINF line only the path is written.
        return TextUtils.isEmpty(mExtInfo) ? mTsPath : mExtInfo + "\n" + mTsPath;
    }
}
