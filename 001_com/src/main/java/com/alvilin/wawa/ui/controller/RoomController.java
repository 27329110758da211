package com.alvilin.wawa.ui.controller;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.ui.model.ListResponse;
import com.alvilin.wawa.ui.view.RoomListView;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Fetches the rooms for the room list; a failed request hands the list null. */
public class RoomController {
    private static RoomController sInstance;
    private RoomListView mView;
    private Call<ResponseBody> mCall;

    public static synchronized RoomController getInstance() {
        if (sInstance == null) {
            sInstance = new RoomController();
        }
        return sInstance;
    }

    public void init() {
    }

    public void setView(RoomListView view) {
        mView = view;
    }

    public void requestRoomList() {
        APIService service = ApiClient.getInstance().getService();
        mCall = ApiClient.getInstance().enqueue(service == null ? null : service.getRoomList(AccountUtil.getToken()),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String params) {
                        ListResponse<RoomBean> res;
                        try {
                            res = new Gson().fromJson(params,
                                    new TypeToken<ListResponse<RoomBean>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            res = null;
                        }
                        if (mView != null) {
                            mView.updateData(res == null ? null : res.getData(),
                                    res != null && res.getData() != null);
                        }
                    }

                    @Override
                    public void onFailure(String params) {
                        if (mView != null) {
                            mView.updateData(null, false);
                        }
                    }
                });
    }

    public void stop() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public void release() {
        stop();
        mView = null;
    }
}
