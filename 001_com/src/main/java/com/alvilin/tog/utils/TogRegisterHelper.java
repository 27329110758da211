package com.alvilin.tog.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

/**
 * Registers this device with the points server. The answer body goes to Callback.onSuccess as
 * text; a request that cannot be made or fails goes to onFailure.
 */
public final class TogRegisterHelper {

    private static final String TAG = "TogRegisterHelper";

    public interface Callback {
        void onSuccess(String data);

        void onFailure();
    }

    private static final class InstanceHolder {
        static final TogRegisterHelper INSTANCE = new TogRegisterHelper();
    }

    public static TogRegisterHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The same service TogHttpUtil.init installs. */
    private final TogAPIService apiService = new FailingTogAPIService();

    private TogRegisterHelper() {
    }

    public void register(Context context, final Callback callback) {
        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("versionCode", ApplicationInfo.getVersionCode());
            bodyObject.put("model", Build.MODEL);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    bodyObject.toString());
            Call<ResponseBody> call = apiService.registerTog(body);
            if (call == null) {
                Log.e(TAG, "registerTog call is null");
                callback.onFailure();
                return;
            }
            call.enqueue(new TogHttpCallback(new TogHttpUtil.ResponseListener() {
                @Override
                public void onSuccess(String info) {
                    callback.onSuccess(info);
                }

                @Override
                public void onError(String reason) {
                    callback.onFailure();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }
}
