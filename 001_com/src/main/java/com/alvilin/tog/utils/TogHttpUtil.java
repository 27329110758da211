package com.alvilin.tog.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.alvilin.base.setting.ApplicationInfo;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.internal.Util;

import org.json.JSONObject;

public class TogHttpUtil {

  private static final String TAG = "TogHttpUtil";

  public interface ResponseListener {
    void onSuccess(String info);
    void onError(String reason);
  }
  /**
   * This stays null until init() runs. Before that, fetchDeviceInfo throws NullPointerException
   * and requestDrawLottery reports it to the listener's onError.
   */
  private TogAPIService apiService;

  private static class InstanceHolder {
    static final TogHttpUtil instance = new TogHttpUtil();
  }
  /**
   * The holder class delays building the instance until the first call, and class initialization
   * makes that happen once across threads.
   */
  public static TogHttpUtil getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * This always installs FailingTogAPIService, so every later request logs and yields no Call. The
   * context is only checked, never kept.
   */
  public void init(Context context) {
    if (context.getApplicationContext() == null) {
      Log.d("jdoe", "TogHttpUtil.init() - getApplicationContext failed.");
    }

    apiService = new FailingTogAPIService();
    Log.d("jdoe", "TogHttpUtil.init() - mRetrofit create failed.");
  }

  /**
   * This blocks the calling thread on call.execute(). It returns the body text only when
   * response.isSuccessful() is true and the body is non-null, otherwise null. An IOException is logged and
   * also gives null.
   */
  public String fetchDeviceInfo(String deviceId) {
    Call<ResponseBody> call = apiService.getDeviceInfo(deviceId);
    if (call != null) {
      try {
        Response<ResponseBody> response = call.execute();
        if (response.isSuccessful()) {
          ResponseBody body = response.body();
          if (body != null) {
            return body.string();
          } else {
            Log.d("jdoe", "get device info body is null.");
            return null;
          }
        }
      } catch (IOException e) {
        Log.d("jdoe", "get device info execute failed.");
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "getDeviceInfo call is null");
    }

    return null;
  }

  /**
   * The result arrives asynchronously through TogHttpCallback. If building the body throws or no
   * Call comes back, the listener gets onError.
   */
  public void requestDrawLottery(int count, String deviceId, String accessKey,
      ResponseListener httpCallback) {
    try {
      JSONObject bodyObject = new JSONObject();
      // count is sent only as text. For example, 3 gives "The number of users watching video at
      // one time --> 3".
      bodyObject.put("reason", "The number of users watching video at one time --> " + count);
      bodyObject.put("versionCode", ApplicationInfo.getVersionCode());
      bodyObject.put("model", Build.MODEL);
      Log.d(TAG, "requestTogInfo, body-->"+bodyObject.toString());
      MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
      String requestBody = bodyObject.toString();
      Charset charset = Util.UTF_8;
      // If the parsed type gives no charset, UTF-8 is used and also appended to the type, so the
      // encoded bytes match the declared charset.
      if (null != mediaType) {
        charset = mediaType.charset();
        if (null == charset) {
          charset = Util.UTF_8;
          mediaType = MediaType.parse(mediaType + "; charset=utf-8");
        }
      }
      RequestBody body = RequestBody.create(mediaType, requestBody.getBytes(charset));
      Call<ResponseBody> call = apiService.drawLottery(deviceId, accessKey,
          body);
      if (call != null) {
        call.enqueue(new TogHttpCallback(httpCallback));
      } else {
        Log.e(TAG, "drawLottery call is null");
        if (httpCallback != null) {
          httpCallback.onError("drawLottery call is null");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (httpCallback != null) {
        httpCallback.onError(String.valueOf(e.getMessage()));
      }
    }
  }
}
