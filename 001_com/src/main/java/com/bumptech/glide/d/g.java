/*
 * Static helpers that build and send HTTP requests, fetch text over HTTP on the calling thread,
 * persist small values, launch activities by intent action, route RxJava errors, probe image
 * headers for Glide, decode sampled bitmaps, render QR codes, and do small numeric and view
 * tweaks. Most request builders follow one sequence: reuse the caller's Request or create one,
 * resolve the URL by key through UrlParamsModel, set the request type code, listener, headers and
 * parameters, then return what the HttpConnectManager singleton's doGet or doPost returns. Those
 * builders catch exceptions and return false; requestTopRecommend is the one that does not. The
 * class holds no state of its own. Methods meet only through shared storage: queryRegion writes
 * region values that getLocalRegion reads back as a fallback, and markCleanTaskDone writes the
 * "clean_task" flags that isCleanTaskPending reads.
 */
package com.bumptech.glide.d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.imageloader.ImageRequestManager;
import com.alvilin.base.util.StringUtils;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.ServerListManager;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.liveprogram.model.LiveProgramInfo;
import com.alvilin.liveprogram.model.ProgramInfo;
import com.alvilin.liveprogram.model.ProgramResponse;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import app.json.JsonDataParser;
import app.display.scale.ScaleUtil;
import rx.Observer;
import rx.exceptions.CompositeException;
import rx.exceptions.OnErrorFailedException;
import rx.exceptions.OnErrorNotImplementedException;
import rx.exceptions.OnErrorThrowable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class g {
    /**
     * Scales the view to the given absolute factors, not relative ones, through the view's single
     * ViewPropertyAnimator. Whatever duration and interpolator that animator already carries apply
     * here too; start() begins the animation at once instead of on the next frame.
     */
    public static void animateScale(View view, float scaleY, float scaleX) {
        view.animate().scaleY(scaleY).scaleX(scaleX).start();
    }

    /**
     * Same animation as animateScale, meant to take the view back to its resting factors. For
     * example, pass 1.0f and 1.0f to return to normal size.
     */
    public static void animateScaleBack(View view, float scaleY, float scaleX) {
        view.animate().scaleY(scaleY).scaleX(scaleX).start();
    }

    /**
     * A Float is returned only when there is a fractional remainder, so the boxed result prints
     * without a ".0" for whole amounts. For example, 1250 gives Float 12.5 and 1200 gives Integer
     * 12.
     */
    public static Object priceFromCents(int value) {
        if (value % 100 > 0) {
            return Float.valueOf(value / 100.0f);
        }
        return Integer.valueOf(value / 100);
    }

    /**
     * Reads from the default SerializeUtils store with null as the fallback, so a key that was
     * never written gives null. writeString stores the values this reads.
     */
    public static String readString(String key) {
        return SerializeUtils.getDefaultInstance().readString(key, null);
    }

    /**
     * Gives back the decompressed body stream only when the status is 200. Any other status, or
     * any exception on the way, yields null. The caller owns the returned stream and must close
     * it.
     */
    public static InputStream openHttpStream(String url) {
        try {
            HttpDnsClient client = HttpFactory.createHttpClient(10000, false);
            HttpGet httpget = new HttpDnsGet(url);
            LogUtil.t("HttpBaseApi", "request url :" + String.valueOf(httpget.getURI()));
            HttpResponse response = client.execute(httpget);
            // Only an exact 200 counts as success; other 2xx codes such as 204 fall through to the
            // null return.
            if (response.getStatusLine().getStatusCode() == 200) {
                return HttpFactory.getUngzippedContent(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the body line by line with the platform default charset and joins the lines with no
     * separators, so "a\nb" comes back as "ab". A null stream from openHttpStream makes the reader
     * throw; that is caught, so this returns null for every failure.
     */
    public static String readHttpText(String url) {
        InputStream in = null;
        try {
            in = openHttpStream(url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success path and the failure path, so the stream is closed after
            // the text is built.
            FileUtil.closeIO(in);
        }
    }

    /**
     * Writes through the same default SerializeUtils instance that readString reads.
     */
    public static void writeString(String key, String value) {
        SerializeUtils.getDefaultInstance().writeString(key, value);
    }

    /**
     * The cast succeeds only when Glide.with returns an ImageRequestManager; any other manager
     * type makes it throw ClassCastException.
     */
    public static ImageRequestManager imageRequestManager(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    /**
     * Form decoding, so '+' becomes a space. UTF-8 is always supported, so the catch only converts
     * the checked exception. A malformed sequence such as "%G1" makes URLDecoder throw
     * IllegalArgumentException.
     */
    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // 返回不小于该值的最小 2 的幂
    public static int nextPowerOfTwo(int value) {
        // Worked examples: 5 gives 5-1=4, which has 29 leading zeros, and 1<<3 is 8. An exact
        // power returns itself, since 8 gives 7, again 29 leading zeros, and 8. For 1 and 0 the
        // shift distance comes out as 0 or 32, and Java masks 32 to 0, so both give 1. Results are
        // meaningful only for inputs up to 2^30; larger ones shift into the sign bit.
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }

    /**
     * Runs the GET through HttpUtil.executeHttpRequest on a default client and decodes the whole
     * decompressed body into a string on the calling thread.
     */
    public static String fetchHttpText(String url) {
        HttpDnsClient client = HttpFactory.createHttpClient();
        InputStream in = null;
        try {
            HttpDnsGet httpGet = new HttpDnsGet(url);
            HttpResponse httpResponse = HttpUtil.executeHttpRequest(httpGet, client);
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                // A non-200 body is drained and discarded rather than read, and control falls
                // through to the empty-string return.
                httpResponse.getEntity().consumeContent();
            } else {
                in = HttpFactory.getUngzippedContent(httpResponse.getEntity());
                return StringUtil.getStringFromInputStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(in);
        }
        // Failure gives an empty string, not null, unlike readHttpText().
        return "";
    }

    /**
     * Sends a GET to UrlParamsManager.paramsUrl with the base parameter list from HttpFactory. The
     * requestCode becomes the request type, so the listener can tell which call answered.
     * first_sign_time is added only when positive; 0 or a negative value leaves it out. The tag is
     * set only for a non-empty string.
     */
    public static boolean requestWithSignTime(OnRequestListener listener, long firstSignTime, String tag, int requestCode) {
        try {
            Request request = new Request();
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setUrl(UrlParamsManager.paramsUrl);
            List<NameValuePair> params = HttpFactory.stripNullsAndAddExtrasForBaseApi(true);
            if (firstSignTime > 0) {
                params.add(new BasicNameValuePair("first_sign_time", "" + firstSignTime));
            }
            request.setUriParam(params);
            if (!StringUtil.isEmpty(tag)) {
                request.setTag(tag);
            }
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills in a caller-supplied Request or a fresh one as request type 8 for the
     * "media_programs_trailer" endpoint. The album id goes out as album_id, and the JSON content
     * type is added to the base headers.
     */
    public static boolean requestTrailers(Request request, OnRequestListener listener, String aid) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("media_programs_trailer"));
            request.setRequestType(8);
            request.setOnRequestListener(listener);
            // Cache control is enabled here and the host key is set for the same endpoint key as
            // the URL, which is the pattern most builders below repeat.
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("media_programs_trailer"));
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap<>();
            param.put("album_id", aid);
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always reports true; the write's own outcome is not checked.
     */
    public static boolean writeInt(String key, int value) {
        SerializeUtils.getDefaultInstance().writeInt(key, value);
        return true;
    }

    /**
     * API level 17 is Android 4.2, so this is true on 4.2 and every earlier release.
     */
    public static boolean isApi17OrLower() {
        if (Build.VERSION.SDK_INT <= 17) {
            return true;
        }
        return false;
    }

    /**
     * Both limits must hold: a per-app heap class of at least 64 MB and at least 4 CPU cores. For
     * example, 96 MB with 2 cores gives false, and 64 MB with 4 cores gives true. Any exception,
     * such as one from a null context, counts as high-end. "activity" is the value of
     * Context.ACTIVITY_SERVICE.
     */
    public static boolean isHighEndDevice(Context context) {
        try {
            int heapSizeLimit = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
            int processNum = Runtime.getRuntime().availableProcessors();
            if (heapSizeLimit < 64 || processNum < 4) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The message is thrown as it is; nothing is substituted into it.
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessageTemplate);
        }
    }

    /**
     * Marks the task done by storing false under the key in the private "clean_task" preferences.
     * isCleanTaskPending reads that value and treats a missing key as true. apply() writes to disk
     * asynchronously. An empty key is ignored, and any Throwable is printed and swallowed.
     */
    public static void markCleanTaskDone(Context context, String key) {
        try {
            if (!StringUtil.isEmpty(key)) {
                SharedPreferences.Editor editor = context.getSharedPreferences("clean_task", 0).edit();
                editor.putBoolean(key, false);
                editor.apply();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns its argument so the check can be used inline in an assignment or a constructor call.
     */
    public static <T> T checkNotNull(T obj, String message) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(message);
    }

    /**
     * Opens the account activity bound to this action. FLAG_ACTIVITY_SINGLE_TOP makes Android hand
     * the intent to an instance already at the top of the task instead of stacking a new one.
     * parent_events is attached only when referral values are given.
     */
    public static void b(Context context, Serializable referValues) {
        Intent intent = new Intent("alvilin.intent.action.VIDEO_VIP_ACCOUNT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (referValues != null) {
            intent.putExtra("parent_events", referValues);
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. Whitespace such as " " passes and is
     * returned unchanged.
     */
    public static String checkNotEmpty(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        throw new IllegalArgumentException("Must not be null or empty");
    }

    /**
     * Maps quality codes 1 to 5 onto definition labels. Every other value, including 0 and
     * negatives, maps to "auto".
     */
    public static String definitionName(int qualityParam) {
        switch (qualityParam) {
            case 1:
                return "sd";
            case 2:
                return "hd";
            case 3:
                return "shd";
            case 4:
                return "fhd";
            case 5:
                return "uhd";
            default:
                return "auto";
        }
    }

    /**
     * Produces one name per episode, in list order. An episode with an empty title is named by its
     * index in decimal; for example, an untitled episode with index 3 gives "3". A null list
     * throws on iteration.
     */
    public static List<String> episodeNames(List<Episode> list) {
        List<String> nameList = new LinkedList();
        for (Episode episode : list) {
            if (StringUtil.isNotEmpty(episode.title)) {
                nameList.add(episode.title);
            } else {
                nameList.add(String.valueOf(episode.index));
            }
        }
        return nameList;
    }

    /**
     * The action chosen depends on the id: an empty or null id opens the programme list, and any
     * other id opens the programme video screen with the id as an extra.
     */
    public static void openLiveProgram(Context context, String programId) {
        Intent intent = new Intent();
        if (StringUtils.isEmpty(programId)) {
            intent.setAction("alvilin.intent.action.LiveProgram");
        } else {
            intent.setAction("alvilin.intent.action.LiveProgramVideo");
            intent.putExtra("intent.extra.LIVE_PROGRAM_ITEM_ID", programId);
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Copies the caller's extras, if any, and starts the activity through the context directly
     * rather than through SystemUtil.
     */
    public static void openRecommendList(Context context, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setAction("alvilin.intent.action.RecommendListActivity");
        context.startActivity(intent);
    }

    /**
     * Opens the programme list screen with fixed VIP type, category and label extras.
     * parent_events is attached only when referral values are given.
     */
    public static void openVipMovieList(Context context, Serializable referValues) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST");
        if (referValues != null) {
            intent.putExtra("parent_events", referValues);
        }
        intent.putExtra("intent.extra.VIP_TYPE", String.valueOf(95));
        intent.putExtra("intent.extra.CATEGORY_ID", "103");
        intent.putExtra("intent.extra.LABEL", "VIP电影");
        // The entrance is pushed to PathStatistics before the launch, so it is already recorded
        // when the new screen starts.
        PathStatistics.getInstance().pushEntrance("VIP电影");
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Encodes each key and value with urlEncode and joins the pairs with "&". The pair order
     * follows the map's own iteration order, so a HashMap gives no fixed order. An empty map gives
     * "", and a null value makes URLEncoder throw. Example: {"a b": "x~"} gives "a%20b=x~".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(urlEncode(entry.getKey()));
            result.append("=");
            result.append(urlEncode(entry.getValue()));
        }
        return result.toString();
    }

    /**
     * url编码
     */
    public static String urlEncode(String text) {
        String encodeStr;
        try {
            // URLEncoder does form encoding. The replacements turn its output into
            // percent-encoding: a space becomes %20, and ! ' ( ) ~ are left literal. A literal '+'
            // in the input was already encoded as %2B, so only spaces are affected by the first
            // replace. Example: "a b(c)" becomes "a+b%28c%29" and then "a%20b(c)".
            encodeStr = java.net.URLEncoder.encode(text, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return encodeStr;
    }

    /**
     * Performs a synchronous network fetch on the calling thread. It stores province, city and ISP
     * from the region endpoint into the "multi_process_list" preferences, and getLocalRegion later
     * falls back to them. Every failure is printed and swallowed, leaving the stored values as
     * they were.
     */
    public static void queryRegion(Context context) {
        try {
            String queryRegionUrl = UrlParamsModel.getHttpUrl("region");
            Log.v("ConfigApi", "queryRegion queryRegionUrl: " + queryRegionUrl);
            String response = fetchHttpText(queryRegionUrl);
            Log.v("ConfigApi", "queryRegion get str: " + response);
            // The "data" field is itself a JSON string that is parsed a second time. An empty or
            // failed response from fetchHttpText() makes the parse throw, and the exception is swallowed.
            String data = new JSONObject(response).optString("data");
            JSONObject dataOject = new JSONObject(data);
            if (!StringUtil.isEmpty(data)) {
                String province = dataOject.optString("province");
                Log.v("ConfigApi", "province is " + province);
                if (!StringUtil.isEmpty(province)) {
                    // Each field is written only when non-empty, so a blank field in the reply
                    // keeps the previously stored value.
                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list", "local_region", province);
                }
                String city = dataOject.optString("city");
                Log.v("ConfigApi", "city is " + city);
                if (!StringUtil.isEmpty(city)) {
                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list", "local_city", city);
                }
                String isp = dataOject.optString("isp");
                Log.v("ConfigApi", "isp is " + isp);
                if (!StringUtil.isEmpty(isp)) {
                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list", "local_isp", isp);
                }
                // Sent whenever the data string was non-empty, even if none of the three fields
                // were written.
                UrlParamsManager.sendUpdateBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将以 720 为基准的值按 324 比例缩放
     *
     * @param original 原始参数
     * @return 返回调整后的结果
     */
    public static int scaleToSmallHeight(int original) {
        // Zero and negative inputs skip the scaling and come back unchanged.
        if (original <= 0) {
            return original;
        } else {
            // The multiplication is done in int before the float division, so inputs above about
            // 6.6 million overflow. The cast truncates: 360 gives 116640/720 = 162, and 101 gives
            // 45.45, which becomes 45.
            return (int) (original * 324 / 720.0f);
        }
    }

    // 将以 1280 为基准的值按 574 比例缩放
    public static int scaleToSmallWidth(int original) {
        // Same guard as scaleToSmallHeight: zero and negative inputs come back unchanged.
        if (original <= 0) {
            return original;
        } else {
            // The product is an int first, then divided as float and truncated. For example, 640
            // gives 367360/1280 = 287, and 100 gives 44.84, which becomes 44.
            return (int) (original * 574 / 1280.0f);
        }
    }

    /**
     * @return 获取本地地区，有可能为空
     */
    public static String getLocalRegion(Context context) {
        // The app setting wins. The preference written by queryRegion is read only when the
        // setting is empty.
        String localRegion = AppSetting.getLocalRegion(context);
        if (StringUtil.isEmpty(localRegion)) {
            localRegion = SystemUtil.getValueFromSharedPreferences(context, "multi_process_list", "local_region");
        }
        return localRegion;
    }

    /**
     * Fills in one page of a programme's episodes as request type 7 for the "program_info"
     * endpoint. All four parameters are sent as strings.
     */
    public static boolean requestProgramInfo(Request request, OnRequestListener listener, int categoryId, String programId, int episodePageSize, int episodePageNo) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("program_info"));
            request.setRequestType(7);
            request.setOnRequestListener(listener);
            // The requested page number is kept as the tag, boxed as an Integer, so the page
            // travels with the request.
            request.setTag(Integer.valueOf(episodePageNo));
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            Map<String, Object> param = new HashMap();
            param.put("episode_page_size", String.valueOf(episodePageSize));
            param.put("episode_page_no", String.valueOf(episodePageNo));
            param.put("category_id", "" + categoryId);
            param.put("program_id", programId);
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True means the task is still pending. A missing context, an empty key, or a key never
     * written all count as pending, until markCleanTaskDone writes false.
     */
    public static boolean isCleanTaskPending(Context context, String key) {
        if (context == null || StringUtil.isEmpty(key)) {
            return true;
        }
        // Mode 0 is MODE_PRIVATE and the file name matches markCleanTaskDone, so both methods see
        // the same flags.
        SharedPreferences pref = context.getSharedPreferences("clean_task", 0);
        if (pref != null) {
            return pref.getBoolean(key, true);
        }
        return true;
    }

    /**
     * Fatal errors are rethrown before anything reaches the emitter. Any other error has the given
     * value attached as its last cause and is then delivered through onError.
     */
    public static void throwOrReport(Throwable error, Observer<?> emitter, Object unsubscribeToken) {
        throwIfFatal(error);
        emitter.onError(OnErrorThrowable.addValueAsLastCause(error, unsubscribeToken));
    }

    /**
     * A null or empty list does nothing. A single RuntimeException or Error is rethrown unchanged,
     * and a single checked exception is wrapped in a RuntimeException. Two or more become one
     * CompositeException, so [IOException] throws RuntimeException(IOException), while [e1, e2]
     * throws CompositeException.
     */
    public static void throwIfAny(List<? extends Throwable> errors) {
        if (errors == null || errors.isEmpty()) {
            return;
        }
        if (errors.size() == 1) {
            Throwable error = errors.get(0);
            if (error instanceof RuntimeException) {
                throw ((RuntimeException) error);
            } else if (error instanceof Error) {
                throw ((Error) error);
            } else {
                throw new RuntimeException(error);
            }
        }
        throw new CompositeException("Multiple exceptions", errors);
    }

    /**
     * Rethrows only the kinds of error that should never be passed to onError; every other
     * Throwable returns normally for the caller to route. StackOverflowError is itself a
     * VirtualMachineError, so it would be rethrown even without its own branch.
     */
    public static void throwIfFatal(Throwable error) {
        if (error instanceof OnErrorNotImplementedException) {
            throw ((OnErrorNotImplementedException) error);
        } else if (error instanceof OnErrorFailedException) {
            throw ((OnErrorFailedException) error);
        } else if (error instanceof StackOverflowError) {
            throw ((StackOverflowError) error);
        } else if (error instanceof VirtualMachineError) {
            throw ((VirtualMachineError) error);
        } else if (error instanceof ThreadDeath) {
            throw ((ThreadDeath) error);
        } else if (error instanceof LinkageError) {
            throw ((LinkageError) error);
        }
    }

    /**
     * Counterpart of writeInt; defaultValue comes back when the key is absent.
     */
    public static int readInt(String key, int defaultValue) {
        return SerializeUtils.getDefaultInstance().readInt(key, defaultValue);
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with the chosen
     * inSampleSize. Any Throwable, including OutOfMemoryError, gives null.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            int sampleSize;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            // A zero area, from either requested dimension being 0, disables sampling.
            int reqSize = reqWidth * reqHeight;
            if (reqSize == 0) {
                sampleSize = 1;
            } else {
                int height = options.outHeight;
                int width = options.outWidth;
                if (height > reqHeight || width > reqWidth) {
                    // The starting factor comes from the shorter side's ratio. Example: a
                    // 4000x3000 image with 800x600 requested gives round(3000/600) = 5.
                    if (width > height) {
                        sampleSize = Math.round(((float) height) / ((float) reqHeight));
                    } else {
                        sampleSize = Math.round(((float) width) / ((float) reqWidth));
                    }
                    // The factor then grows until the sampled area is at most twice the requested
                    // area. In the example, 12,000,000/25 = 480,000 fits under 960,000, so 5
                    // stays. If rounding gave 0, the division yields Infinity and the loop raises
                    // the factor to 1.
                    float totalPixels = (float) (width * height);
                    float totalReqPixelsCap = (float) (reqSize * 2);
                    while (true) {
                        float sampledPixels = totalPixels / ((float) (sampleSize * sampleSize));
                        if (sampledPixels <= totalReqPixelsCap) {
                            break;
                        }
                        sampleSize++;
                    }
                } else {
                    sampleSize = 1;
                }
            }
            // The decoder may round this down to a power of two, so the final bitmap can be larger
            // than this factor implies.
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills in the top-recommend request for a category, keeping the category id as the tag. doGet
     * sits outside the try, so an exception thrown by doGet itself reaches the caller, unlike most
     * builders here.
     */
    public static boolean requestTopRecommend(Request request, int requestCode, OnRequestListener listener, int categoryId) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("top_recommend"));
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("top_recommend"));
            request.setTag(Integer.valueOf(categoryId));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("category_id", "" + categoryId));
            request.setUriParam(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpConnectManager.getInstance().doGet(request);
    }

    // 累加 delta，溢出时封顶为 Long.MAX_VALUE，返回累加前的值
    public static long getAndAddCapped(AtomicLong var, long delta) {
        long oldValue;
        long newValue;
        // Compare-and-set loop: when another thread changed the value between get and
        // compareAndSet, it rereads and recomputes. This works on non-negative counters and
        // deltas, because any negative sum, even one from a negative delta, is replaced by
        // Long.MAX_VALUE. Example: MAX_VALUE-1 plus 5 wraps negative and is stored as MAX_VALUE.
        do {
            oldValue = var.get();
            newValue = oldValue + delta;
            if (newValue < 0) {
                newValue = Long.MAX_VALUE;
            }
        } while (!var.compareAndSet(oldValue, newValue));
        return oldValue;
    }

    /**
     * Asks each parser in list order and returns the first type that is not UNKNOWN, so the list
     * order sets priority. A null stream or no match gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, @Nullable InputStream is,
                            ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // A stream without mark support is wrapped in a pooled buffering stream so that every
        // parser can start again from the same position.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The read limit of 5242880 bytes bounds how far a parser may read before the reset still
        // works.
        is.mark(5242880);
        for (ImageHeaderParser parser : parsers) {
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                // Resets in finally, so the stream is rewound even when a parser throws; the
                // exception still propagates and stops the loop.
                is.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same probing scheme as getImageType, for orientation. -1 means unknown: it is returned for a
     * null stream, and a parser returning -1 passes control to the next one.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, @Nullable InputStream is,
                        ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);
        for (ImageHeaderParser parser : parsers) {
            int result;
            try {
                result = parser.getOrientation(is, byteArrayPool);
            } finally {
                is.reset();
            }
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Multiplies only when both values are positive; otherwise value is returned unchanged. For
     * example, (1.5, 2) gives 3.0 and (0, 3) gives 3.0. A NaN ratio passes the check, so the
     * result is NaN.
     */
    public static float scaleByRatio(float ratio, int value) {
        if (!(ratio <= 0.0f) && value > 0) {
            return ratio * value;
        }
        return value;
    }

    /**
     * Float overload with the same rule: both values must be positive. For example, (0.5, 10)
     * gives 5.0 and (2, -1) gives -1.0. A NaN value passes the check and yields NaN.
     */
    public static float scaleByRatio(float ratio, float value) {
        if (!(ratio <= 0.0f) && !(value <= 0.0f)) {
            return ratio * value;
        }
        return value;
    }

    /**
     * Return values: a null view gives true with nothing changed; empty text hides the view and
     * gives false; otherwise the view is shown, styled and filled, and the result is true.
     */
    public static boolean showLabel(TextView labelView, String color, String labelText) {
        if (labelView == null || StringUtil.isEmpty(labelText)) {
            if (labelView == null) {
                return true;
            }
            labelView.setVisibility(View.GONE);
            return false;
        }
        labelView.setVisibility(View.VISIBLE);
        // Colour names match case-insensitively. An unknown or null colour gets the same
        // background as "red".
        if ("green".equalsIgnoreCase(color)) {
            labelView.setBackgroundResource(2131231357);
        } else if ("red".equalsIgnoreCase(color)) {
            labelView.setBackgroundResource(2131231359);
        } else if ("blue".equalsIgnoreCase(color)) {
            labelView.setBackgroundResource(2131231356);
        } else if ("orange".equalsIgnoreCase(color)) {
            labelView.setBackgroundResource(2131231360);
        } else if ("purple".equalsIgnoreCase(color)) {
            labelView.setBackgroundResource(2131231358);
        } else {
            labelView.setBackgroundResource(2131231359);
        }
        labelView.setText(labelText);
        // Single-character labels get wider horizontal padding, 16 scaled units against 7, so a
        // short label does not look cramped.
        if (labelText.length() == 1) {
            labelView.setPadding(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
        } else {
            labelView.setPadding(ScaleUtil.scale(7), 0, ScaleUtil.scale(7), 0);
        }
        return true;
    }

    public static Bitmap createQrCode(String contents, int qrcodeSize) throws WriterException {
        if (StringUtil.isEmpty(contents)) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (qrcodeSize < 0 || qrcodeSize < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + qrcodeSize + "x" + qrcodeSize);
        } else {
            // Encodes with error correction level L and no hints, giving a matrix of modules where
            // 1 marks a dark module.
            ByteMatrix result = Encoder.encode(contents, ErrorCorrectionLevel.L, null).getMatrix();
            if (result == null) {
                throw new IllegalStateException();
            }
            int width = result.getWidth();
            int height = result.getHeight();
            // The output is at least as large as the matrix, and each module becomes a square of
            // "multiple" pixels. Example: a 21x21 matrix at size 200 gives multiple 9 and 189
            // drawn pixels, with 5 pixels of padding on the left or top and 6 on the right or
            // bottom. A size smaller than the matrix gives multiple 1.
            int outputWidth = Math.max(qrcodeSize, width + 0);
            int outputHeight = Math.max(qrcodeSize, height + 0);
            int multiple = Math.min(outputWidth / (width + 0), outputHeight / (height + 0));
            int leftPadding = (outputWidth - (width * multiple)) / 2;
            int topPadding = (outputHeight - (height * multiple)) / 2;
            BitMatrix pixelGrid = new BitMatrix(outputWidth, outputHeight);
            int inputY = 0;
            int outputY = topPadding;
            while (inputY < height) {
                int inputX = 0;
                int outputX = leftPadding;
                while (inputX < width) {
                    if (result.get(inputX, inputY) == 1) {
                        pixelGrid.setRegion(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                    outputX += multiple;
                }
                inputY++;
                outputY += multiple;
            }
            width = pixelGrid.getWidth();
            height = pixelGrid.getHeight();
            // Cells left at zero become fully transparent ARGB pixels; only dark modules are
            // painted opaque black.
            int[] pixels = new int[(width * height)];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (pixelGrid.get(x, y)) {
                        pixels[y * width + x] = 0xFF000000;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }

    /**
     * Fills in request type 36 for the "singleRecord" endpoint as a GET that carries the base
     * headers plus a JSON content type.
     */
    public static boolean b(Request request, OnRequestListener listener) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("singleRecord"));
            request.setRequestType(36);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap();
            // The account user name is sent as the alvilinToken parameter.
            param.put("alvilinToken", VideoAccountCenter.getUserName());
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills in request type 34 for the "queryVoucher" endpoint as a GET, with the account user
     * name sent as alvilinToken.
     */
    public static boolean c(Request request, OnRequestListener listener) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("queryVoucher"));
            request.setRequestType(34);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap();
            param.put("alvilinToken", VideoAccountCenter.getUserName());
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request type 33 for the "useVoucher" endpoint, and the only one of the three account calls
     * here sent with doPost. orderNo travels under the key "cid".
     */
    public static boolean b(Request request, OnRequestListener listener, String orderNo) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("useVoucher"));
            request.setRequestType(33);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap();
            param.put("alvilinToken", VideoAccountCenter.getUserName());
            param.put("cid", orderNo);
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request type 32 for the "program_playable" endpoint. The arguments go out under other keys:
     * openId is sent as "cid", from as "vid" and token as "programId". The openid and userType
     * values come from VideoAccountCenter, not from the arguments.
     */
    public static boolean a(Request request, OnRequestListener listener, String openId, String from, String token) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("program_playable"));
            request.setRequestType(32);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap();
            param.put("openid", VideoAccountCenter.getOpenId());
            param.put("userType", "" + VideoAccountCenter.getAccountType());
            param.put("cid", openId);
            param.put("vid", from);
            param.put("programId", token);
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request type 1 with cache control off. The JsonDataParser set here is given LiveProgramInfo
     * as the type for the response.
     */
    public static boolean requestLivePrograms(Request request, OnRequestListener listener) {
        try {
            if (request == null) {
                request = new Request();
            }
            request.setUrl(UrlParamsModel.getHttpUrl("live_programs"));
            request.setRequestType(1);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("live_programs"));
            request.setHasCacheControl(false);
            request.setParser(new JsonDataParser(LiveProgramInfo.class));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request type 2 with query parameters built inline. The pid is appended without encoding. The
     * one-argument URLEncoder.encode uses the platform default charset. A null programInfo throws
     * inside the try, so the result is false.
     */
    public static boolean requestLiveProgramDetail(Request request, ProgramInfo programInfo, OnRequestListener listener) {
        try {
            if (request == null) {
                request = new Request();
                request.setTag(programInfo);
            }
            request.setUrl(UrlParamsModel.getHttpUrl("live_program_detail",
                    "pid=" + programInfo.getPid() + "&format=json&req_from=ALVILIN&tv_cgi_ver=1.0&Q-UA="
                    + URLEncoder.encode(TencentMedia.getQua())));
            request.setRequestType(2);
            // Sets the tag again here so that a caller-supplied request also carries programInfo.
            request.setTag(programInfo);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("live_program_detail"));
            request.setHasCacheControl(false);
            request.setParser(new JsonDataParser(ProgramResponse.class));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves the URL in steps: common placeholders are replaced first, an empty result falls
     * back to the "programs" endpoint, and a path without a scheme is prefixed with the "vod"
     * server URL. The request is sent with doPost when method equals "post" in any case;
     * otherwise, including when method is null, it uses doGet.
     */
    public static boolean requestPrograms(Request request, int requestCode, OnRequestListener listener, String url, int categoryId, int pageSize, int pageNo, int orderBy, Map<String, Object> localParams, boolean showTopRec, String method) {
        if (request == null) {
            request = new Request();
        }
        try {
            String realUrl = UrlParamsModel.replaceCommonParams(url);
            if (StringUtil.isEmpty(realUrl)) {
                realUrl = UrlParamsModel.getHttpUrl("programs");
            } else if (!realUrl.contains("http://") && !realUrl.contains("https://")) {
                realUrl = ServerListManager.getServerUrl("vod") + ServerListManager.stripLeadingSlash(realUrl);
            }
            request.setUrl(realUrl);
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs"));
            boolean postMethod = "post".equalsIgnoreCase(method);
            List<NameValuePair> headersList = HttpUtil.getBaseHttpHeader();
            if (postMethod) {
                headersList.add(new BasicNameValuePair("Content-Type", "application/json"));
            }
            request.setHttpHead(headersList);
            // A caller-supplied map is filled in place, so the caller sees the added keys
            // afterwards.
            if (localParams == null) {
                localParams = new HashMap();
            }
            // Each default parameter is added only when its name does not appear in the URL
            // string. The check is a plain substring test anywhere in the URL.
            if (!realUrl.contains("category_id")) {
                localParams.put("category_id", String.valueOf(categoryId));
            }
            if (!realUrl.contains("page_size")) {
                localParams.put("page_size", String.valueOf(pageSize));
            }
            if (!realUrl.contains("page_no")) {
                localParams.put("page_no", String.valueOf(pageNo));
            }
            if (!realUrl.contains("order_by")) {
                localParams.put("order_by", String.valueOf(orderBy));
            }
            if (!realUrl.contains("show_top_recommend")) {
                localParams.put("show_top_recommend", showTopRec ? "1" : "0");
            } else {
                // The pattern [0,1]{1} matches one character that is 0, a comma or 1. For example,
                // "show_top_recommend=1" with showTopRec false becomes "show_top_recommend=0".
                request.setUrl(realUrl.replaceFirst("show_top_recommend=[0,1]{1}", "show_top_recommend=" + (showTopRec ? 1 : 0)));
            }
            request.setUriParam(HttpUtil.transitionParamMaps(localParams));
            if (postMethod) {
                return HttpConnectManager.getInstance().doPost(request);
            }
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills in the label list for a category. focus_id is sent only when filterParam is non-empty.
     */
    public static boolean requestLabelPrograms(Request request, int requestCode, OnRequestListener listener, int categoryId, String filterParam) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("programs_label"));
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_label"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("category_id", "" + categoryId));
            if (!TextUtils.isEmpty(filterParam)) {
                params.add(new BasicNameValuePair("focus_id", filterParam));
            }
            request.setUriParam(params);
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pages through an arbitrary URL, sending only page_no as a parameter. Any URL without "http"
     * in it is treated as a path on the "vod" server. The unreplaced input URL is kept as the tag,
     * and the host key is the literal "vod".
     */
    public static boolean requestUrlPage(Request request, int requestCode, OnRequestListener listener, String url, int pageNo, String method) {
        try {
            Map<String, Object> param = new HashMap();
            param.put("page_no", String.valueOf(pageNo));
            String realUrl = UrlParamsModel.replaceCommonParams(url);
            if (!realUrl.contains("http")) {
                realUrl = ServerListManager.getServerUrl("vod") + ServerListManager.stripLeadingSlash(realUrl);
            }
            List<NameValuePair> uriParam = HttpUtil.transitionParamMaps(param);
            // The empty-list fallback means the request always has a parameter list object, even
            // if the conversion returns null.
            if (uriParam == null) {
                uriParam = new ArrayList();
            }
            if (request == null) {
                request = new Request();
            }
            request.setUrl(realUrl);
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setUriParam(uriParam);
            request.setTag(url);
            boolean postMethod = "post".equalsIgnoreCase(method);
            request.setRefreshServerHostKey("vod");
            List<NameValuePair> headersList = HttpUtil.getBaseHttpHeader();
            if (postMethod) {
                headersList.add(new BasicNameValuePair("Content-Type", "application/json"));
            }
            request.setHttpHead(headersList);
            if (postMethod) {
                return HttpConnectManager.getInstance().doPost(request);
            }
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the app type as a decimal "type" parameter. Unlike most builders, it sets no refresh
     * host key.
     */
    public static boolean requestThirdPartyApps(Request request, int requestCode, OnRequestListener listener, int appType) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("third_party_apps"));
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("type", "" + appType));
            request.setUriParam(params);
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Request type 5, sending the category and the programme id, with the refresh host key taken
     * from the "program_info" entry.
     */
    public static boolean requestProgramLinks(Request request, OnRequestListener listener, int categoryId, String showId) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("program_link_list"));
            request.setRequestType(5);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("program_info"));
            List<NameValuePair> headList = HttpUtil.getBaseHttpHeader();
            headList.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headList);
            Map<String, Object> param = new HashMap();
            param.put("category_id", "" + categoryId);
            param.put("program_id", showId);
            request.setUriParam(HttpUtil.transitionParamMaps(param));
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills in the filter options request for a category, with the caller's request code as the
     * type.
     */
    public static boolean requestProgramFilters(Request request, int requestCode, OnRequestListener listener, int categoryId) {
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(UrlParamsModel.getHttpUrl("programs_filter"));
            request.setRequestType(requestCode);
            request.setOnRequestListener(listener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("programs_filter"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("category_id", "" + categoryId));
            request.setUriParam(params);
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
