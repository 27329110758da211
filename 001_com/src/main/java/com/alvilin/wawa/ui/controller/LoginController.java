package com.alvilin.wawa.ui.controller;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.ui.bean.UserBean;
import com.alvilin.wawa.ui.model.ApiResponse;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

/**
 * Signs the box's player in: the first time it registers the box (a new player with its welcome
 * coins), later it reads the stored player again; also re-reads the player to see a purchase.
 */
public class LoginController {
    private static LoginController sInstance;
    private LoginListener mListener;

    public interface LoginListener {
        void loginSuccess(UserBean userBean);

        void loginFirstSuccess(UserBean userBean);

        void loginFail();
    }

    public static synchronized LoginController getInstance() {
        if (sInstance == null) {
            sInstance = new LoginController();
        }
        return sInstance;
    }

    public void init() {
    }

    public void setLoginListener(LoginListener listener) {
        mListener = listener;
    }

    public void release() {
        mListener = null;
    }

    public void login(Context context) {
        String userId = AccountUtil.getUserId();
        if (TextUtils.isEmpty(AccountUtil.getToken()) || TextUtils.isEmpty(userId)) {
            APIService service = ApiClient.getInstance().getService();
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            ApiClient.getInstance().enqueue(service == null ? null : service.register(ApiClient.json(device.toString())),
                    new UserCallback(true));
        } else {
            requestUserInfo(userId);
        }
    }

    public void requestUserInfo(String userId) {
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.getUserData(AccountUtil.getToken(), userId),
                new UserCallback(false));
    }

    private final class UserCallback implements ApiClient.ApiCallback {
        private final boolean mFirst;

        UserCallback(boolean first) {
            mFirst = first;
        }

        @Override
        public void onSuccess(String params) {
            ApiResponse<UserBean> res = new Gson().fromJson(params, new TypeToken<ApiResponse<UserBean>>() {
            }.getType());
            if (mListener == null) {
                return;
            }
            if (res.getCode() != 0 || res.getData() == null) {
                mListener.loginFail();
            } else if (mFirst) {
                mListener.loginFirstSuccess(res.getData());
            } else {
                mListener.loginSuccess(res.getData());
            }
        }

        @Override
        public void onFailure(String params) {
            if (mListener != null) {
                mListener.loginFail();
            }
        }
    }
}
