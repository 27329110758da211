package com.alvilin.wawa.ui.controller;

import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.view.GrubSuccessView;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Fetches the player's prizes page by page, as GrubController does; a first page also tells their number. */
public class GrubSuccessController extends GrubController {
    private static GrubSuccessController sInstance;

    public static synchronized GrubSuccessController getInstance() {
        if (sInstance == null) {
            sInstance = new GrubSuccessController();
        }
        return sInstance;
    }

    @Override
    protected Call<ResponseBody> call(APIService service, Map<String, String> params) {
        return service.getGrubHistory(AccountUtil.getToken(), params);
    }

    @Override
    protected void onData(List<GrubItem> list, boolean first) {
        if (first && list != null && mView != null) {
            ((GrubSuccessView) mView).checkData(list.size());
        }
        super.onData(list, first);
    }
}
