package com.alvilin.wawa.ui.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.ui.model.ApiResponse;
import com.alvilin.wawa.ui.model.DeliveryInfo;
import com.alvilin.wawa.ui.view.DeliveryCountView;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

/** Fetches how many of the player's prizes wait to be sent, and the postage; a failure hands null. */
public class HistoryController {
    private DeliveryCountView mView;

    public void init() {
    }

    public void attachView(DeliveryCountView view) {
        mView = view;
    }

    public void requestData(String userId) {
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.getNotPostList(AccountUtil.getToken(), userId),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String params) {
                        ApiResponse<DeliveryInfo> res = new Gson().fromJson(params,
                                new TypeToken<ApiResponse<DeliveryInfo>>() {
                                }.getType());
                        if (mView != null) {
                            mView.updateNotDeliverySize(res.getData());
                        }
                    }

                    @Override
                    public void onFailure(String params) {
                        if (mView != null) {
                            mView.updateNotDeliverySize(null);
                        }
                    }
                });
    }

    public void release() {
        mView = null;
    }
}
