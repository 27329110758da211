/*
 * Defines how a video's opening and closing times are looked up from its page URL. A caller
 * registers a callback, starts a lookup with a JSON object holding the URL, and cancels the lookup
 * on exit. Results reach the callback as a JSON object keyed by the KEY_ constants. The static
 * helper builds that same object directly, scaling the times for some sites.
 */
package com.alvilin.urlparser;

import com.alvilin.base.util.StringUtils;

import org.json.JSONObject;

/**
 * 获取视频头部和片尾时间的类，使用者必须调用{@link #setOnGetVideoHeaderAndTailerCallback(OnGetVideoHeaderAndTailerCallback)}来
 * 设置获取视频头部和片尾的回调，在获取到头部和片尾时间后，就会调用回调返回获取到的结果；<br/>
 * 失败的条件比较多，使用者应自行处理。<br/>
 * <br/>
 * <b>注意：</b>使用{@link #parserHeaderAndTailer(JSONObject)}后应该在退出时调用{@link #cancelParse()}。<br/>
 */
public abstract class AbstracHeaderTailerParser {

    public static final String KEY_HEADER = "header";

    public static final String KEY_TAILER = "tailer";

    public static final String KEY_TAILER_MODEL = "tailer_model";

    public static final String KEY_URL = "url";

    /**
     * These are the values stored under KEY_TAILER_MODEL; the helper below sets the relative model
     * only for the QQ site and the absolute one otherwise.
     */
    public static final int TAILER_MODEL_ABSOLUTE = 1;

    public static final int TAILER_MODEL_RELATIVE = 2;

    /**
     * Site codes used to choose the time scaling; NON means no known site matched.
     */
    public static final int NON = 0;

    public static final int QQ = 3;

    public static final int IQIYI = 1;

    public static final int LETV = 2;

    public static final int YOUKU = 4;

    public static final int TUDOU = 5;

    /**
     * These are matched as plain substrings of the URL, not as parsed hosts.
     */
    public static final String SITE_QQ = "v.qq.com";

    public static final String SITE_IQIYI = "iqiyi.com/";

    public static final String SITE_LETV = "letv.com";

    public static final String SITE_YOUKU = "v.youku.com/";

    public static final String SITE_TUDOU = "tudou.com";

    public interface OnGetVideoHeaderAndTailerCallback {

        /**
         * 当获取到视频头部和片尾的之后的回调
         * 
         * @param headerAndTailer 不为null，返回的数据是JSONObject类型，其key为
         * {@link AbstracHeaderTailerParser#KEY_HEADER}，{@link AbstracHeaderTailerParser#KEY_TAILER}，
         * {@link AbstracHeaderTailerParser#KEY_TAILER_MODEL}，{@link AbstracHeaderTailerParser#KEY_URL}
         */
        void onGetVideoHeaderAndTrailer(JSONObject headerAndTailer);
    }

    /**
     * 设置获取到头部和片尾时间后调用的回调。
     * 
     * @param callback
     *            当获取到头部和片尾之后调用的接口
     * @see #parserHeaderAndTailer(JSONObject)
     */
    public abstract void setOnGetVideoHeaderAndTailerCallback(OnGetVideoHeaderAndTailerCallback callback);

    /**
     * 通过url获取头部和片尾时间，通过{@link #setOnGetVideoHeaderAndTailerCallback(OnGetVideoHeaderAndTailerCallback)}
     * 来获取必要的回调；<br/>
     * @param jsonObject 至少包含{@link AbstracHeaderTailerParser#KEY_URL}字段；<br/>
     */
    public abstract void parserHeaderAndTailer(JSONObject jsonObject);

    /**
     * 取消当前获取头部和片尾的操作，调用者在退出时应调用此方法。<br/>
     * 如果{@link #parserHeaderAndTailer(JSONObject)}还没有调用返回，则调用此方法后回调将不会被回调
     * {@link OnGetVideoHeaderAndTailerCallback#onGetVideoHeaderAndTrailer(JSONObject)}
     */
    public abstract void cancelParse();

    /**
     * 静态方法，快速构造回调结果的{@link JSONObject}对象
     * @param header 头部时间
     * @param tailer 片尾时间
     * @param url 获取头部和尾部的链接
     * @return 包含头部、片尾、片尾模式和链接的{@link JSONObject}
     */
    public static JSONObject parseHeaderAndTailer(long header, long tailer, String url) {
        int site = NON;
        // Checks run in order, so a URL containing both the IQIYI and LETV substrings counts as
        // IQIYI. YOUKU and TUDOU are not selected here and fall to the default case.
        if (!StringUtils.isEmpty(url)) {
            if (url.contains(SITE_IQIYI)) {
                site = IQIYI;
            } else if (url.contains(SITE_LETV)) {
                site = LETV;
            } else if (url.contains(SITE_QQ)) {
                site = QQ;
            }
        }
        int tailerModel = 1;
        // Example: header 90 and tailer 120 with a v.qq.com URL give header 90000, tailer 120000
        // and model 2. An empty or unmatched URL keeps the values and model 1.
        switch (site) {
            case QQ:
                tailerModel = 2;
                header *= 1000;
                tailer *= 1000;
                break;
            case LETV:
            case IQIYI:
                header *= 1000;
                tailer *= 1000;
                break;
            default:
                break;
        }
        JSONObject json = new JSONObject();
        // A failing put is only printed, so the returned object would lack the keys after it.
        try {
            json.put(KEY_HEADER, header);
            json.put(KEY_TAILER, tailer);
            json.put(KEY_TAILER_MODEL, tailerModel);
            json.put(KEY_URL, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
