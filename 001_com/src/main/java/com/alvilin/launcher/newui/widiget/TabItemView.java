package com.alvilin.launcher.newui.widiget;

import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

/**
 * A view in the home page's tab row (text tab or image tab). The row dims the tabs while focus is
 * in the content and lights them when a tab has focus; the selected tab keeps its mark.
 */
public interface TabItemView {
    void setData(TabBean bean, ImageLoadManager imageLoadManager);

    void setColorDark();

    void setColorLight();

    void setNormalState();

    void setSelectState(boolean isSelect);
}
