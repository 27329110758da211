package com.alvilin.wawa.ui.view;

import com.alvilin.wawa.ui.bean.ProductBean;

import java.util.List;

/** The pay screen: the coin packs on sale. */
public interface PayView {
    void updateInfo(List<ProductBean> list);
}
