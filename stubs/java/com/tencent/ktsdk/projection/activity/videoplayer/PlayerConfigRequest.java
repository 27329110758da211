// Stands in for the TV SDK's player configuration request (not in the tree; no configuration
// server here): it holds the picture stretch for the listed boxes and the copyright-area tip, and
// reports that no configuration was received, so the player keeps its own defaults.
package com.tencent.ktsdk.projection.activity.videoplayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerConfigRequest {
    private static final PlayerConfigRequest INSTANCE = new PlayerConfigRequest();
    private final List<String> mTargetGuidList = new ArrayList<String>();
    private float mVTensile = 1.0F;
    private float mHTensile = 1.0F;
    private String mCopyRightTips = "";
    private boolean mReceived;

    public static PlayerConfigRequest getInstance() {
        return INSTANCE;
    }

    /** Whether a configuration was received. */
    public boolean postRequest() {
        return mReceived;
    }

    public List<String> getTargetGuidList() {
        return mTargetGuidList;
    }

    public float getVTensile() {
        return mVTensile;
    }

    public float getHTensile() {
        return mHTensile;
    }

    public String getCopyRightTips() {
        return mCopyRightTips;
    }
}
