package com.alvilin.wawa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The wawa server's client: APIService on Retrofit, its host the URL parameter "wawa_api". Each
 * call hands its reply's text to the callback on the main thread, or its failure.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiClient sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private APIService mService;

    public interface ApiCallback {
        void onSuccess(String params);

        void onFailure(String params);
    }

    public static synchronized ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }

    public void init(Context context) {
        PreferenceUtil.init(context);
    }

    /** The service, or null while the host is not known. */
    public synchronized APIService getService() {
        if (mService == null) {
            String base = UrlParamsModel.getHttpUrl("wawa_api");
            if (base == null) {
                return null;
            }
            mService = new Retrofit.Builder().baseUrl(base).build().create(APIService.class);
        }
        return mService;
    }

    public static RequestBody json(String body) {
        return RequestBody.create(JSON, body);
    }

    /** Runs the call and answers on the main thread; a null call (no host) fails at once. */
    public Call<ResponseBody> enqueue(Call<ResponseBody> call, final ApiCallback callback) {
        if (call == null) {
            post(callback, false, "no wawa host");
            return null;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        post(callback, true, response.body().string());
                    } else {
                        post(callback, false, "HTTP " + response.code());
                    }
                } catch (IOException e) {
                    post(callback, false, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "request failed: " + t);
                post(callback, false, String.valueOf(t));
            }
        });
        return call;
    }

    private void post(final ApiCallback callback, final boolean success, final String text) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }

    public Call<ResponseBody> fetchUserDailyState(String userId, ApiCallback callback) {
        APIService service = getService();
        return enqueue(service == null ? null : service.getDailyBonusState(AccountUtil.getToken(), userId), callback);
    }

    public Call<ResponseBody> fetchDailyBonusInfo(ApiCallback callback) {
        APIService service = getService();
        return enqueue(service == null ? null : service.getDailyBonusInfo(), callback);
    }

    public Call<ResponseBody> postDailyBonus(boolean check, String body, ApiCallback callback) {
        APIService service = getService();
        if (service == null) {
            return enqueue(null, callback);
        }
        return enqueue(check ? service.postDailyBonusStateTrue(AccountUtil.getToken(), json(body))
                : service.postDailyBonusStateFalse(AccountUtil.getToken(), json(body)), callback);
    }

    public Call<ResponseBody> fetchLatestClawRecord(ApiCallback callback) {
        APIService service = getService();
        return enqueue(service == null ? null : service.getLatestClawRecord(), callback);
    }
}
