/*
 * Builds the network host configuration that getHostConfig returns as a JSON string for a grant
 * tag. One private builder per tag group fills a fresh object with a "player_host_config" section
 * and an "httpproxy_config" section, and three of the five builders also add a "ckey_config"
 * section. addConfigHost then merges any locally stored "player_sdk_config" overrides into those
 * sections and serializes the result. Each call builds new objects, so nothing is shared between
 * calls and overrides never carry over from one call to the next. A tag that matches no group gets
 * the same builder as "SARFT".
 */
package com.tencent.ktsdk.report;

import com.alvilin.base.util.LogUtil;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds only static members and no mutable state, so getHostConfig can be called from any thread
 * without setup and returns a freshly built string each time.
 */
public class HostHideConfig {
    /**
     * Used as the log tag by every TVCommonLog and LogUtil call below, so all host-selection
     * logging can be filtered under one name.
     */
    private static final String TAG = "HostHideConfig";

    /**
     * Builds the default host set used both for "SARFT" and for any unrecognized grant tag. It has
     * all three sections. Every value is a literal, so the try block only guards JSONObject.put.
     * If a put throws, the exception is logged and the object is returned with only the sections
     * attached before the failure.
     */
    private static JSONObject getSarftHost(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Player-side endpoints. Most services come as a pair where the "_bk" key is the
            // alternate entry of the key without the suffix. Some values are full URLs with a
            // path, while others ("mdevstat_address", "update_host", "ad_host", "mta_host",
            // "boss_host") are bare host names. Consumers must read each key in the form it is
            // stored.
            JSONObject jsonHostCfg = new JSONObject();
            jsonHostCfg.put("time_cgi_host", "http://vv.play.primary.example/checktime");
            jsonHostCfg.put("time_cgi_host_bk", "http://bkvv.play.primary.example/checktime");
            jsonHostCfg.put("vinfo_cgi_host", "http://vv.play.primary.example/getvinfo");
            jsonHostCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.primary.example/getvinfo");
            jsonHostCfg.put("vkey_cgi_host", "http://vv.play.primary.example/getvkey");
            jsonHostCfg.put("vkey_cgi_host_bk", "http://bkvv.play.primary.example/getvkey");
            jsonHostCfg.put("ad_config_cgi_host", "http://mcgi.play.primary.example/commdatav2");
            jsonHostCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.primary.example/getmfomat");
            jsonHostCfg.put("zb_cgi_host", "http://tv.primary.example/openapi/info.zb/");
            jsonHostCfg.put("zb_cgi_host_bk", "http://tv.primary.example/openapi/info.zb/");
            jsonHostCfg.put("mdevstat_address", "mdevstat.play.primary.example");
            jsonHostCfg.put("mdevstat_address_bk", "bkmdevstat.play.primary.example");
            jsonHostCfg.put("update_host", "mcgi.play.primary.example");
            // Only the path and query are stored here. A consumer has to combine it with the bare
            // "update_host" above to get a request target.
            jsonHostCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonHostCfg.put("ad_host", "primary.example");
            jsonHostCfg.put("mta_host", "mtrace.play.primary.example");
            jsonHostCfg.put("boss_host", "btrace.play.primary.example");
            jsonHostCfg.put("open_vinfo_cgi_host", "http://tv.primary.example/openapi/getvinfo");

            // Proxy-side endpoints. This section repeats several player keys and adds the
            // transfer-related ones such as "tpt_server_address", "redirect_server_address",
            // "stun_server_address" and "punch_server_address". addConfigHost overrides it
            // separately from the player section, so a stored override of a shared key affects
            // only the section it is listed under.
            JSONObject jsonPoxyCfg = new JSONObject();
            jsonPoxyCfg.put("time_cgi_host", "http://vv.play.primary.example/checktime");
            jsonPoxyCfg.put("time_cgi_host_bk", "http://bkvv.play.primary.example/checktime");
            jsonPoxyCfg.put("vkey_cgi_host", "http://vv.play.primary.example/getvkey");
            jsonPoxyCfg.put("vkey_cgi_host_bk", "http://bkvv.play.primary.example/getvkey");
            jsonPoxyCfg.put("bkey_cgi_host", "http://vv.play.primary.example/getvbkey");
            jsonPoxyCfg.put("bkey_cgi_host_bk", "http://bkvv.play.primary.example/getvbkey");
            jsonPoxyCfg.put("vinfo_cgi_host", "http://vv.play.primary.example/getvinfo");
            jsonPoxyCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.primary.example/getvinfo");
            jsonPoxyCfg.put("btrace_boss_cgi", "http://btrace.play.primary.example/kvcollect");
            jsonPoxyCfg.put("tpt_server_address", "http://downloadtpt.play.primary.example");
            jsonPoxyCfg.put("tpt_server_address_bk", "http://bk-downloadtpt.play.primary.example");
            jsonPoxyCfg.put("redirect_server_address", "http://ps-p2p.play.primary.example");
            jsonPoxyCfg.put("redirect_server_address_bk", "http://bk-ps.play.primary.example");
            jsonPoxyCfg.put("stun_server_address", "http://stun.play.primary.example");
            jsonPoxyCfg.put("punch_server_address", "http://punch-p2p.play.primary.example");
            jsonPoxyCfg.put("punch_server_address_bk", "http://bk-punch.play.primary.example");
            jsonPoxyCfg.put("uptest_server_address", "http://uptest.play.primary.example");
            jsonPoxyCfg.put("video_dispatch", "http://video-dispatch.play.primary.example");
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.play.primary.example");
            jsonPoxyCfg.put("ad_config_cgi_host", "http://mcgi.play.primary.example/commdatav2");
            jsonPoxyCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.primary.example/getmfomat");
            jsonPoxyCfg.put("zb_cgi_host", "http://tv.primary.example/openapi/info.zb/");
            jsonPoxyCfg.put("zb_cgi_host_bk", "http://tv.primary.example/openapi/info.zb/");
            // JSONObject.put replaces an existing key, so this second "mdevstat_address" write is
            // the value that ends up in the section. Here it matches the earlier write.
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.play.primary.example");
            jsonPoxyCfg.put("mdevstat_address_bk", "bkmdevstat.play.primary.example");
            jsonPoxyCfg.put("update_host", "mcgi.play.primary.example");
            jsonPoxyCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonPoxyCfg.put("ad_host", "primary.example");
            jsonPoxyCfg.put("open_vinfo_cgi_host", "http://tv.primary.example/openapi/getvinfo");
            jsonPoxyCfg.put("config_server_host", "mcgi.play.primary.example");
            jsonPoxyCfg.put("prepush_query_host", "prepush.primary.example");

            // Unlike the two sections above, this one stores its ports as integers next to host
            // names. addConfigHost can only override keys in this section when the builder created
            // it.
            JSONObject jsonCKeyCfg = new JSONObject();
            jsonCKeyCfg.put("rlog", "rlog-video.conn.primary.example");
            jsonCKeyCfg.put("rlog_bk", "bkrlog-video.conn.primary.example");
            jsonCKeyCfg.put("port", 9917);
            jsonCKeyCfg.put("port_bk", 9918);

            // The three section names set here are the exact keys addConfigHost searches the
            // stored override string for. Renaming one here without renaming it there would stop
            // overrides for that section.
            jsonObject.put("player_host_config", jsonHostCfg);
            jsonObject.put("httpproxy_config", jsonPoxyCfg);
            jsonObject.put("ckey_config", jsonCKeyCfg);
        }catch (Exception ex){
            // Errors are logged instead of rethrown, so getHostConfig always gets a non-null
            // object, possibly missing some sections.
            LogUtil.logException(ex, LogUtil.builder("getSarftHost, ex: "), TAG);
        }
        return jsonObject;
    }

    /**
     * Builds the host set for the "ICNTV" and "CNTV" tags. It has no "ckey_config" section, so
     * stored "ckey_config" overrides are skipped for these tags: addConfigHost finds no section to
     * merge into and does not create one.
     */
    private static JSONObject getICNTVHost(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonHostCfg = new JSONObject();
            jsonHostCfg.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            jsonHostCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-two.example/checktime");
            jsonHostCfg.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            jsonHostCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-two.example/getvinfo");
            jsonHostCfg.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            jsonHostCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-two.example/getvkey");
            jsonHostCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-two.example/commdatav2");
            jsonHostCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-two.example/getmfomat");
            jsonHostCfg.put("zb_cgi_host", "http://tv.partner-two.example/openapi/info.zb/");
            jsonHostCfg.put("zb_cgi_host_bk", "http://tv.partner-two.example/openapi/info.zb/");
            jsonHostCfg.put("mdevstat_address", "mdevstat.play.partner-two.example");
            jsonHostCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-two.example");
            // Only this builder's player section carries the "mdevstat_address_port" pair, stored
            // as integers. The other builders leave these keys out entirely, so readers must
            // handle their absence.
            jsonHostCfg.put("mdevstat_address_port", 1863);
            jsonHostCfg.put("mdevstat_address_port_bk", 1864);
            jsonHostCfg.put("update_host", "mcgi.play.partner-two.example");
            jsonHostCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonHostCfg.put("ad_host", "partner-two.example");
            jsonHostCfg.put("mta_host", "mtrace.play.partner-two.example");
            jsonHostCfg.put("boss_host", "btrace.play.partner-two.example");
            jsonHostCfg.put("open_vinfo_cgi_host", "http://tv.partner-two.example/openapi/getvinfo");

            JSONObject jsonPoxyCfg = new JSONObject();
            jsonPoxyCfg.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            jsonPoxyCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-two.example/checktime");
            jsonPoxyCfg.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            jsonPoxyCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-two.example/getvkey");
            jsonPoxyCfg.put("bkey_cgi_host", "http://vv.play.partner-two.example/getvbkey");
            jsonPoxyCfg.put("bkey_cgi_host_bk", "http://bkvv.play.partner-two.example/getvbkey");
            jsonPoxyCfg.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            jsonPoxyCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-two.example/getvinfo");
            jsonPoxyCfg.put("btrace_boss_cgi", "http://btrace.play.partner-two.example/kvcollect");
            jsonPoxyCfg.put("tpt_server_address", "http://downloadtpt.play.partner-two.example");
            jsonPoxyCfg.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-two.example");
            jsonPoxyCfg.put("redirect_server_address", "http://ps-p2p.play.partner-two.example");
            jsonPoxyCfg.put("redirect_server_address_bk", "http://bk-ps.play.partner-two.example");
            jsonPoxyCfg.put("stun_server_address", "http://stun.play.partner-two.example");
            jsonPoxyCfg.put("stun_server_address_bk", "http://bk-stun.play.partner-two.example");
            jsonPoxyCfg.put("punch_server_address", "http://punch-p2p.play.partner-two.example");
            jsonPoxyCfg.put("punch_server_address_bk", "http://bk-punch.play.partner-two.example");
            jsonPoxyCfg.put("uptest_server_address", "http://uptest.play.partner-two.example");
            jsonPoxyCfg.put("video_dispatch", "http://video-dispatch.play.partner-two.example");
            // This value does not survive. The later "mdevstat_address" put in this section
            // replaces it, because JSONObject keeps one value per key.
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.conn.primary.example");
            jsonPoxyCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-two.example/commdatav2");
            jsonPoxyCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-two.example/getmfomat");
            jsonPoxyCfg.put("zb_cgi_host", "http://tv.partner-two.example/openapi/info.zb/");
            jsonPoxyCfg.put("zb_cgi_host_bk", "http://tv.partner-two.example/openapi/info.zb/");
            // This overwrites the "mdevstat_address" written a few lines above, so this host is
            // the one returned unless a stored override replaces it.
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.play.partner-two.example");
            jsonPoxyCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-two.example");
            jsonPoxyCfg.put("update_host", "mcgi.play.partner-two.example");
            jsonPoxyCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonPoxyCfg.put("ad_host", "partner-two.example");
            jsonPoxyCfg.put("open_vinfo_cgi_host", "http://tv.partner-two.example/openapi/getvinfo");
            jsonPoxyCfg.put("config_server_host", "mcgi.play.partner-two.example");
            jsonPoxyCfg.put("prepush_query_host", "prepush.conn.partner-two.example");

            // Only two sections are attached, which matches the missing "ckey_config" described
            // for this builder.
            jsonObject.put("player_host_config", jsonHostCfg);
            jsonObject.put("httpproxy_config", jsonPoxyCfg);
        } catch (Exception ex){
            LogUtil.logException(ex, LogUtil.builder("getICNTVHost, ex: "), TAG);
        }
        return jsonObject;
    }

    /**
     * Builds the host set for the "snm" tag. It has the same three-section shape as the default
     * builder, including a "ckey_config" section with the same integer ports.
     */
    private static JSONObject getSNMHost(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonHostCfg = new JSONObject();
            jsonHostCfg.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            jsonHostCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-one.example/checktime");
            jsonHostCfg.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            jsonHostCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-one.example/getvinfo");
            jsonHostCfg.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            jsonHostCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-one.example/getvkey");
            jsonHostCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-one.example/commdatav2");
            jsonHostCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-one.example/getmfomat");
            jsonHostCfg.put("zb_cgi_host", "http://tv.partner-one.example/openapi/info.zb/");
            jsonHostCfg.put("zb_cgi_host_bk", "http://tv.partner-one.example/openapi/info.zb/");
            jsonHostCfg.put("mdevstat_address", "mdevstat.play.partner-one.example");
            jsonHostCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-one.example");
            jsonHostCfg.put("update_host", "mcgi.play.partner-one.example");
            jsonHostCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonHostCfg.put("ad_host", "partner-one.example");
            jsonHostCfg.put("mta_host", "mtrace.play.partner-one.example");
            jsonHostCfg.put("boss_host", "btrace.play.partner-one.example");
            jsonHostCfg.put("open_vinfo_cgi_host", "http://tv.partner-one.example/openapi/getvinfo");

            JSONObject jsonPoxyCfg = new JSONObject();
            jsonPoxyCfg.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            // In this builder's proxy section, each "_bk" entry for the time, vkey, bkey and vinfo
            // services holds the same value as its primary key.
            jsonPoxyCfg.put("time_cgi_host_bk", "http://vv.play.partner-one.example/checktime");
            jsonPoxyCfg.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            jsonPoxyCfg.put("vkey_cgi_host_bk", "http://vv.play.partner-one.example/getvkey");
            jsonPoxyCfg.put("bkey_cgi_host", "http://vv.play.partner-one.example/getvbkey");
            jsonPoxyCfg.put("bkey_cgi_host_bk", "http://vv.play.partner-one.example/getvbkey");
            jsonPoxyCfg.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            jsonPoxyCfg.put("vinfo_cgi_host_bk", "http://vv.play.partner-one.example/getvinfo");
            jsonPoxyCfg.put("btrace_boss_cgi", "http://btrace.play.partner-one.example/kvcollect");
            jsonPoxyCfg.put("tpt_server_address", "http://downloadtpt.play.partner-one.example");
            jsonPoxyCfg.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-one.example");
            jsonPoxyCfg.put("redirect_server_address", "http://ps-p2p.play.partner-one.example");
            jsonPoxyCfg.put("redirect_server_address_bk", "http://bk-ps.play.partner-one.example");
            jsonPoxyCfg.put("stun_server_address", "http://stun.play.partner-one.example");
            jsonPoxyCfg.put("stun_server_address_bk", "http://bk-stun.play.partner-one.example");
            jsonPoxyCfg.put("punch_server_address", "http://punch-p2p.play.partner-one.example");
            jsonPoxyCfg.put("punch_server_address_bk", "http://bk-punch.play.partner-one.example");
            jsonPoxyCfg.put("uptest_server_address", "http://uptest.play.partner-one.example");
            jsonPoxyCfg.put("video_dispatch", "http://video-dispatch.play.partner-one.example");
            // Replaced by the later "mdevstat_address" put in this section, so it is never
            // returned.
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.conn.partner-one.example");
            jsonPoxyCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-one.example/commdatav2");
            jsonPoxyCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-one.example/getmfomat");
            jsonPoxyCfg.put("zb_cgi_host", "http://tv.partner-one.example/openapi/info.zb/");
            jsonPoxyCfg.put("zb_cgi_host_bk", "http://tv.partner-one.example/openapi/info.zb/");
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.play.partner-one.example");
            jsonPoxyCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-one.example");
            jsonPoxyCfg.put("update_host", "mcgi.play.partner-one.example");
            jsonPoxyCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonPoxyCfg.put("ad_host", "partner-one.example");
            jsonPoxyCfg.put("open_vinfo_cgi_host", "http://tv.partner-one.example/openapi/getvinfo");
            jsonPoxyCfg.put("config_server_host", "mcgi.play.partner-one.example");
            jsonPoxyCfg.put("prepush_query_host", "prepush.conn.partner-one.example");

            // This section is present here, so stored "ckey_config" overrides do take effect for
            // the "snm" tag.
            JSONObject jsonCKeyCfg = new JSONObject();
            jsonCKeyCfg.put("rlog", "rlog-video.conn.partner-one.example");
            jsonCKeyCfg.put("rlog_bk", "bkrlog-video.conn.partner-one.example");
            jsonCKeyCfg.put("port", 9917);
            jsonCKeyCfg.put("port_bk", 9918);

            jsonObject.put("player_host_config", jsonHostCfg);
            jsonObject.put("httpproxy_config", jsonPoxyCfg);
            jsonObject.put("ckey_config", jsonCKeyCfg);
        } catch (Exception ex){
            LogUtil.logException(ex, LogUtil.builder("getSNMHost, ex: "), TAG);
        }
        return jsonObject;
    }

    /**
     * Builds the host set for the "GITV" and "CNR" tags. Like the "ICNTV" builder, it has no
     * "ckey_config" section, so stored overrides for that section are ignored for these tags.
     */
    private static JSONObject getGITVHost(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonHostCfg = new JSONObject();
            jsonHostCfg.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            jsonHostCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            jsonHostCfg.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            jsonHostCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            jsonHostCfg.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            jsonHostCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            jsonHostCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-three.example/commdatav2");
            jsonHostCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-three.example/getmfomat");
            jsonHostCfg.put("zb_cgi_host", "http://tv.partner-three.example/openapi/info.zb/");
            jsonHostCfg.put("zb_cgi_host_bk", "http://tv.partner-three.example/openapi/info.zb/");
            jsonHostCfg.put("mdevstat_address", "mdevstat.play.partner-three.example");
            jsonHostCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-three.example");
            jsonHostCfg.put("update_host", "mcgi.play.partner-three.example");
            jsonHostCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonHostCfg.put("ad_host", "partner-three.example");
            jsonHostCfg.put("mta_host", "mtrace.play.partner-three.example");
            jsonHostCfg.put("boss_host", "btrace.play.partner-three.example");
            jsonHostCfg.put("open_vinfo_cgi_host", "http://tv.partner-three.example/openapi/getvinfo");

            JSONObject jsonPoxyCfg = new JSONObject();
            jsonPoxyCfg.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            jsonPoxyCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            jsonPoxyCfg.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            jsonPoxyCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            jsonPoxyCfg.put("bkey_cgi_host", "http://vv.play.partner-three.example/getvbkey");
            jsonPoxyCfg.put("bkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvbkey");
            jsonPoxyCfg.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            jsonPoxyCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            jsonPoxyCfg.put("btrace_boss_cgi", "http://btrace.play.partner-three.example/kvcollect");
            jsonPoxyCfg.put("tpt_server_address", "http://downloadtpt.play.partner-three.example");
            jsonPoxyCfg.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-three.example");
            jsonPoxyCfg.put("redirect_server_address", "http://ps-p2p.play.partner-three.example");
            jsonPoxyCfg.put("redirect_server_address_bk", "http://bk-ps.play.partner-three.example");
            jsonPoxyCfg.put("stun_server_address", "http://stun.play.partner-three.example");
            jsonPoxyCfg.put("stun_server_address_bk", "http://bk-stun.play.partner-three.example");
            jsonPoxyCfg.put("punch_server_address", "http://punch-p2p.play.partner-three.example");
            jsonPoxyCfg.put("punch_server_address_bk", "http://bk-punch.play.partner-three.example");
            jsonPoxyCfg.put("uptest_server_address", "http://uptest.play.partner-three.example");
            jsonPoxyCfg.put("video_dispatch", "http://video-dispatch.play.partner-three.example");
            // Overwritten by the second "mdevstat_address" put in this section, so this value is
            // never part of the result.
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.conn.primary.example");
            jsonPoxyCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-three.example/commdatav2");
            jsonPoxyCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-three.example/getmfomat");
            jsonPoxyCfg.put("zb_cgi_host", "http://tv.partner-three.example/openapi/info.zb/");
            jsonPoxyCfg.put("zb_cgi_host_bk", "http://tv.partner-three.example/openapi/info.zb/");
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.play.partner-three.example");
            jsonPoxyCfg.put("mdevstat_address_bk", "bkmdevstat.play.partner-three.example");
            jsonPoxyCfg.put("update_host", "mcgi.play.partner-three.example");
            jsonPoxyCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonPoxyCfg.put("ad_host", "partner-three.example");
            jsonPoxyCfg.put("open_vinfo_cgi_host", "http://tv.partner-three.example/openapi/getvinfo");
            jsonPoxyCfg.put("config_server_host", "mcgi.play.partner-three.example");
            jsonPoxyCfg.put("prepush_query_host", "prepush.conn.partner-two.example");

            // Only the player and proxy sections are attached.
            jsonObject.put("player_host_config", jsonHostCfg);
            jsonObject.put("httpproxy_config", jsonPoxyCfg);
        } catch (Exception ex){
            LogUtil.logException(ex, LogUtil.builder("getGITVHost, ex: "), TAG);
        }
        return jsonObject;
    }

    /**
     * Builds the host set for the "cibntv" and "cibn" tags, with all three sections. Here both
     * "mdevstat_address" writes in the proxy section carry the same value, so the duplicate put
     * does not change the result.
     */
    private static JSONObject getCIBNTVHost(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonHostCfg = new JSONObject();
            jsonHostCfg.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            jsonHostCfg.put("time_cgi_host_bk", "http://bkvv.play.partner-four.example/checktime");
            jsonHostCfg.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            jsonHostCfg.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-four.example/getvinfo");
            jsonHostCfg.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            jsonHostCfg.put("vkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvkey");
            jsonHostCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-four.example/commdatav2");
            jsonHostCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-four.example/getmfomat");
            jsonHostCfg.put("zb_cgi_host", "http://tv.partner-four.example/openapi/info.zb/");
            jsonHostCfg.put("zb_cgi_host_bk", "http://tv.partner-four.example/openapi/info.zb/");
            jsonHostCfg.put("mdevstat_address", "mdevstat.conn.partner-four.example");
            jsonHostCfg.put("mdevstat_address_bk", "bkmdevstat.conn.partner-four.example");
            jsonHostCfg.put("update_host", "mcgi.play.partner-four.example");
            jsonHostCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonHostCfg.put("ad_host", "partner-four.example");
            jsonHostCfg.put("mta_host", "mtrace.play.partner-four.example");
            jsonHostCfg.put("boss_host", "btrace.play.partner-four.example");
            jsonHostCfg.put("open_vinfo_cgi_host", "http://tv.partner-four.example/openapi/getvinfo");

            JSONObject jsonPoxyCfg = new JSONObject();
            jsonPoxyCfg.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            // Here too, several proxy "_bk" entries repeat the primary value rather than naming a
            // separate host.
            jsonPoxyCfg.put("time_cgi_host_bk", "http://vv.play.partner-four.example/checktime");
            jsonPoxyCfg.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            jsonPoxyCfg.put("vkey_cgi_host_bk", "http://vv.play.partner-four.example/getvkey");
            jsonPoxyCfg.put("bkey_cgi_host", "http://vv.play.partner-four.example/getvbkey");
            jsonPoxyCfg.put("bkey_cgi_host_bk", "http://vv.play.partner-four.example/getvbkey");
            jsonPoxyCfg.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            jsonPoxyCfg.put("vinfo_cgi_host_bk", "http://vv.play.partner-four.example/getvinfo");
            jsonPoxyCfg.put("btrace_boss_cgi", "http://btrace.play.partner-four.example/kvcollect");
            jsonPoxyCfg.put("tpt_server_address", "http://downloadtpt.play.partner-four.example");
            jsonPoxyCfg.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-four.example");
            jsonPoxyCfg.put("redirect_server_address", "http://ps-p2p.play.partner-four.example");
            jsonPoxyCfg.put("redirect_server_address_bk", "http://bk-ps.play.partner-four.example");
            jsonPoxyCfg.put("stun_server_address", "http://stun.play.partner-four.example");
            jsonPoxyCfg.put("stun_server_address_bk", "http://bk-stun.play.partner-four.example");
            jsonPoxyCfg.put("punch_server_address", "http://punch-p2p.play.partner-four.example");
            jsonPoxyCfg.put("punch_server_address_bk", "http://bk-punch.play.partner-four.example");
            jsonPoxyCfg.put("uptest_server_address", "http://uptest.play.partner-four.example");
            jsonPoxyCfg.put("video_dispatch", "http://video-dispatch.play.partner-four.example");
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.conn.partner-four.example");
            jsonPoxyCfg.put("ad_config_cgi_host", "http://mcgi.play.partner-four.example/commdatav2");
            jsonPoxyCfg.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-four.example/getmfomat");
            jsonPoxyCfg.put("zb_cgi_host", "http://tv.partner-four.example/openapi/info.zb/");
            jsonPoxyCfg.put("zb_cgi_host_bk", "http://tv.partner-four.example/openapi/info.zb/");
            jsonPoxyCfg.put("mdevstat_address", "mdevstat.conn.partner-four.example");
            jsonPoxyCfg.put("mdevstat_address_bk", "bkmdevstat.conn.partner-four.example");
            jsonPoxyCfg.put("update_host", "mcgi.play.partner-four.example");
            jsonPoxyCfg.put("update_host_path", "/commdatav2?cmd=51");
            jsonPoxyCfg.put("ad_host", "partner-four.example");
            jsonPoxyCfg.put("open_vinfo_cgi_host", "http://tv.partner-four.example/openapi/getvinfo");
            jsonPoxyCfg.put("config_server_host", "mcgi.play.partner-four.example");
            jsonPoxyCfg.put("prepush_query_host", "prepush.conn.partner-four.example");

            // Same key layout and integer ports as the other two builders that include this
            // section, so code reading "ckey_config" sees one shape for all three.
            JSONObject jsonCKeyCfg = new JSONObject();
            jsonCKeyCfg.put("rlog", "rlog-video.conn.partner-four.example");
            jsonCKeyCfg.put("rlog_bk", "bkrlog-video.conn.partner-four.example");
            jsonCKeyCfg.put("port", 9917);
            jsonCKeyCfg.put("port_bk", 9918);

            jsonObject.put("player_host_config", jsonHostCfg);
            jsonObject.put("httpproxy_config", jsonPoxyCfg);
            jsonObject.put("ckey_config", jsonCKeyCfg);
        } catch (Exception ex){
            LogUtil.logException(ex, LogUtil.builder("getCIBNTVHost, ex: "), TAG);
        }
        return jsonObject;
    }

    /**
     * Chooses a builder by comparing the tag case-insensitively against fixed aliases, then passes
     * the object through addConfigHost. The result is always a JSON string from that merge. For
     * example, "Cibn" matches the first branch and returns the "cibn" host set with any stored
     * overrides merged in.
     */
    public static String getHostConfig(String sGrantTag){
        // The raw tag is logged before any matching, so the log shows the exact value that led to
        // the choice below.
        TVCommonLog.i(TAG, "getHostConfig, grantTag: "+sGrantTag);
        // The literal is the receiver of equalsIgnoreCase, so a null tag just fails every
        // comparison and reaches the final else instead of throwing.
        if("cibntv".equalsIgnoreCase(sGrantTag)
                || "cibn".equalsIgnoreCase(sGrantTag)){
            return addConfigHost(getCIBNTVHost());
        }else if("snm".equalsIgnoreCase(sGrantTag)){
            return addConfigHost(getSNMHost());
        }else if("ICNTV".equalsIgnoreCase(sGrantTag)
                || "CNTV".equalsIgnoreCase(sGrantTag)){
            return addConfigHost(getICNTVHost());
        }else if("GITV".equalsIgnoreCase(sGrantTag)
                || "CNR".equalsIgnoreCase(sGrantTag)){
            return addConfigHost(getGITVHost());
        }else if("SARFT".equalsIgnoreCase(sGrantTag)){
            return addConfigHost(getSarftHost());
        }else {
            // Fallback for any tag not listed above, including null and the empty string.
            return addConfigHost(getSarftHost());
        }
    }

    // Overrides the built-in hosts with the entries of the locally stored "player_sdk_config".
    private static String addConfigHost(JSONObject jsonObject){
        // A null object yields an empty string instead of "{}", so callers would see no JSON at
        // all in that case.
        if(null == jsonObject) {
            TVCommonLog.e(TAG, "addConfigHost, jsonObject is null.");
            return "";
        }
        // The stored value is expected to be a JSON object text with any of the three section
        // names as keys. Each section maps setting names to replacement values.
        String configHost = AllLocalConfigMng.getCommonCfg("player_sdk_config");
        TVCommonLog.i(TAG, "addConfigHost, sdkCfg: "+configHost);
        // TextUtils.isEmpty treats null and "" alike, so a missing stored entry returns the built
        // defaults unchanged without attempting to parse.
        if(TextUtils.isEmpty(configHost)) {
            return jsonObject.toString();
        }

        try {
            // Parsing happens once, up front. Text that is not a JSON object throws here, the
            // catch logs it, and the defaults are returned with no overrides applied.
            JSONObject cgiHostCfg = new JSONObject(configHost);
            // The check is a plain substring search on the raw text, not a key lookup. Example:
            // for a stored value {"player_host_config":{"vkey_cgi_host":"A","extra":""}}, this
            // branch runs, "vkey_cgi_host" is replaced with "A", and "extra" is skipped because
            // its value is empty.
            if (configHost.contains("player_host_config")) {
                // optJSONObject returns null when the key is absent or does not hold an object.
                // Calling keys() on null then throws into the outer catch, which also skips the
                // sections handled after this one.
                JSONObject proxyHost = cgiHostCfg.optJSONObject("player_host_config");
                Iterator iterator = proxyHost.keys();
                // The target is the section inside the built object, so each put below changes the
                // object serialized at the end. No copy is made.
                JSONObject jsonHost = jsonObject.optJSONObject("player_host_config");
                // When the built object lacks this section, the stored entries are dropped rather
                // than creating the section.
                if(null != jsonHost) {
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // getString coerces a non-string value to its text, so an override written
                        // back by the put below becomes a string even when the default it replaces
                        // is a number.
                        String value = proxyHost.getString(key);
                        // Entries with an empty key or value are skipped and the built default
                        // stays. A key the builder never set is added as a new entry.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            jsonHost.put(key, value);
                        }
                        // Every stored entry is logged, including the skipped ones, so the log
                        // lists what was read, not only what was applied.
                        TVCommonLog.i(TAG, "player_host_config, key: " + key + ", value: " + value);
                    }
                }
            }
            // Same merge as the player section, applied to the proxy section. It runs only if the
            // player step above did not throw.
            if (configHost.contains("httpproxy_config")) {
                JSONObject proxyHost = cgiHostCfg.optJSONObject("httpproxy_config");
                Iterator iterator = proxyHost.keys();
                JSONObject jsonHost = jsonObject.optJSONObject("httpproxy_config");
                if(null != jsonHost) {
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String value = proxyHost.getString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            jsonHost.put(key, value);
                        }
                        TVCommonLog.i(TAG, "httpproxy_config, key: " + key + ", value: " + value);
                    }
                }
            }
            // Same merge for "ckey_config". For builders without that section, the null check
            // below makes this a loop that is never entered. Because values are written back as
            // strings, overriding "port" here replaces the integer default with text.
            if (configHost.contains("ckey_config")) {
                JSONObject proxyHost = cgiHostCfg.optJSONObject("ckey_config");
                Iterator iterator = proxyHost.keys();
                JSONObject jsonHost = jsonObject.optJSONObject("ckey_config");
                if(null != jsonHost) {
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String value = proxyHost.getString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            jsonHost.put(key, value);
                        }
                        TVCommonLog.i(TAG, "ckey_config, key: " + key + ", value: " + value);
                    }
                }
            }
        }catch (Exception ex){
            // Any failure stops the merge at that point, but the overrides already applied stay in
            // the returned object.
            LogUtil.logException(ex, LogUtil.builder("addConfigHost, setting config host ex: "), TAG);
        }
        // The returned text holds the built defaults with the stored overrides merged in.
        // getHostConfig returns it unchanged.
        return jsonObject.toString();
    }
}
