package com.alvilin.wawa.ui.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.model.ListResponse;
import com.alvilin.wawa.ui.view.GrubView;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Fetches the player's grabs ten a page, each request the next page; reset starts again at the
 * first. A failed request hands the view null.
 */
public class GrubController {
    private static GrubController sInstance;
    protected GrubView mView;
    private int mPage = 1;

    public static synchronized GrubController getInstance() {
        if (sInstance == null) {
            sInstance = new GrubController();
        }
        return sInstance;
    }

    public void init() {
    }

    public void attachView(GrubView view) {
        mView = view;
    }

    public void reset() {
        mPage = 1;
    }

    protected Call<ResponseBody> call(APIService service, Map<String, String> params) {
        return service.getAllGrubHistory(AccountUtil.getToken(), params);
    }

    public void requestData(String userId) {
        final boolean first = mPage == 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("page", String.valueOf(mPage));
        params.put("size", "10");
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : call(service, params), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                ListResponse<GrubItem> res = new Gson().fromJson(params, new TypeToken<ListResponse<GrubItem>>() {
                }.getType());
                mPage++;
                onData(res.getData(), first);
            }

            @Override
            public void onFailure(String params) {
                onData(null, first);
            }
        });
    }

    protected void onData(List<GrubItem> list, boolean first) {
        if (mView != null) {
            mView.updateData(list, first);
        }
    }

    public void release() {
        mView = null;
    }
}
