package com.alvilin.wawa.ui.callback;

import com.alvilin.wawa.ui.bean.GamingInfo;
import com.alvilin.wawa.ui.model.GrubItem;

import java.util.List;

/** What a room's game tells its screen. */
public interface RoomCallback {
    void connectFail(String error);

    void updateTime();

    void updateCoin();

    void updateAudience(int audience);

    void updateApplyingQueue(int queueSize);

    void updatePositionInQueue(int position);

    void updateGamingInfo(GamingInfo gamingInfo);

    void updateGrubInfo(List<GrubItem> grubItems);

    void updateLoadView(boolean isShow);

    void updateStartMachineState();

    void updateStopMachineState();

    void updateGrubSuccess();

    void grubDialogShow();
}
