package com.alvilin.wawa.ui.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.ui.bean.ProductBean;
import com.alvilin.wawa.ui.model.ListResponse;
import com.alvilin.wawa.ui.view.PayView;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.ApiClient;

/** Fetches the coin packs on sale for the pay screen; a failed request hands it null. */
public class PayController {
    private static PayController sInstance;
    private PayView mView;

    public static synchronized PayController getInstance() {
        if (sInstance == null) {
            sInstance = new PayController();
        }
        return sInstance;
    }

    public void init() {
    }

    public void setView(PayView view) {
        mView = view;
    }

    public void requestProducts() {
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.getRechargeInfo(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                ListResponse<ProductBean> res = new Gson().fromJson(params, new TypeToken<ListResponse<ProductBean>>() {
                }.getType());
                if (mView != null) {
                    mView.updateInfo(res.getData());
                }
            }

            @Override
            public void onFailure(String params) {
                if (mView != null) {
                    mView.updateInfo(null);
                }
            }
        });
    }

    public void release() {
        mView = null;
    }
}
