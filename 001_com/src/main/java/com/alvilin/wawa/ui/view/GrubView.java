package com.alvilin.wawa.ui.view;

import com.alvilin.wawa.ui.model.GrubItem;

import java.util.List;

/** The list of all grabs: a page of them (null when the request failed), and whether it is the first. */
public interface GrubView {
    void updateData(List<GrubItem> list, boolean isFirst);
}
