package com.alvilin.urlparser;

import java.util.List;

/**
 * 视频地址解析接口
 */
public interface UrlParser {

    /**
     * 返回该接口实现的版本号。
     */
    int getVersion();

    /**
     * 解析转换真实播放地址。<br>
     * 该方法将block当前调用方法，直到结果返回或超时。<br>
     * 但是你可以通过调用{@link #cancel()}马上取消，并尽快返回。
     * @param url 网页播放地址。
     * @return 转换后的播放列表。
     */
    List<String> parse(String url);

    /**
     * 取消当前的{@link #parse(String)}操作，然后通过调用{@link #isCanceled()}来判断状态.<br>
     * 当调用{@link #cancel()}时，{@link #isCanceled()}将返回true。
     */
    void cancel();

    /**
     * @return 是否被取消。
     */
    boolean isCanceled();

    /**
     * 解析片头片尾等信息。
     * @param url 网页播放地址。
     */
    void parseDetail(String url);

    /**
     * 返回一段视频的片头时间。
     * @param duration 视频的总时间。
     * @return 如果没有片头信息返回-1，否则返回大于等于0的数值。
     */
    long getOP(long duration);

    /**
     * 返回一段视频的片尾时间。
     * @param duration 视频的总时间。
     * @return 如果没有片尾信息返回-1，否则返回大于等于0的数值。
     */
    long getED(long duration);
}
