package com.alvilin.launcher.newui;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * HTTP access of the new home page: layout, tab modules, module items and the activity tip are
 * plain GETs whose body is handed to a callback as text.
 */
public class HttpUtil {

    public static class HttpClient {
        private static final HttpClient INSTANCE = new HttpClient();

        private Api api;

        public static HttpClient getInstance() {
            return INSTANCE;
        }

        /**
         * Gives the client a response cache under the app's cache directory. Requests made before
         * init go through a client without cache.
         */
        public synchronized void init(Context context) {
            if (api == null && context != null) {
                api = build(new OkHttpClient.Builder()
                        .cache(new Cache(new File(context.getCacheDir(), "launcher_http"), 10 * 1024 * 1024))
                        .build());
            }
        }

        private synchronized Api api() {
            if (api == null) {
                api = build(new OkHttpClient());
            }
            return api;
        }

        private static Api build(OkHttpClient client) {
            return new Retrofit.Builder().baseUrl("http://localhost/").client(client).build().create(Api.class);
        }

        /**
         * Returns the call so it can be cancelled, or null when the url cannot be requested; the
         * callback then gets onFailure at once.
         */
        public Call<ResponseBody> requestUrl(String url, final HttpCallback callback) {
            Call<ResponseBody> call;
            try {
                call = api().get(url);
            } catch (Exception e) {
                callback.onFailure(String.valueOf(e.getMessage()));
                return null;
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure("HTTP " + response.code());
                        return;
                    }
                    String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        callback.onFailure(String.valueOf(e.getMessage()));
                        return;
                    }
                    callback.onResponse(body);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(String.valueOf(t.getMessage()));
                }
            });
            return call;
        }

        public Call<ResponseBody> getTabs(String url, HttpCallback callback) {
            return requestUrl(url, callback);
        }

        public Call<ResponseBody> getModules(String url, HttpCallback callback) {
            return requestUrl(url, callback);
        }

        public interface HttpCallback {
            void onResponse(String data);

            void onFailure(String message);
        }

        interface Api {
            @GET
            Call<ResponseBody> get(@Url String url);
        }
    }
}
