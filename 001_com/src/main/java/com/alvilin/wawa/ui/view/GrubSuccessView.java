package com.alvilin.wawa.ui.view;

import com.alvilin.wawa.ui.model.GrubItem;

import java.util.List;

/** The list of prizes: a page of them, and the number of prizes the server holds. */
public interface GrubSuccessView extends GrubView {
    void checkData(int size);
}
