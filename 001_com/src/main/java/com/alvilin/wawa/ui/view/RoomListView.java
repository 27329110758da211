package com.alvilin.wawa.ui.view;

import com.alvilin.wawa.ui.bean.RoomBean;

import java.util.List;

/** The room list screen: the rooms of a refresh, null when it failed. */
public interface RoomListView {
    void updateData(List<RoomBean> list, boolean isSuccess);
}
