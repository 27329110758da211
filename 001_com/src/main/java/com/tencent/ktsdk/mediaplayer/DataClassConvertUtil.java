/*
 * Converts the player's data objects between two parallel class families, KTTV_ and TVK_, in both
 * directions. It covers user info with its login type, player video info, recommendation info, and
 * network video info with its definition entries. Each public method builds a fresh target object
 * and copies fields one by one through the source's getters and the target's setters or add
 * methods. The private login-type and DefnInfo helpers run inside the user-info and
 * network-video-info conversions. No state is held and every method is static.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Methods come in mirrored pairs, so a field added to one direction has to be added to its twin
 * too, or a round trip drops it.
 */
public class DataClassConvertUtil {

    /**
     * Picks the TVK login type by the position of the KTTV constant: 0 gives OTHERS, 1 gives
     * LOGIN_QQ, 2 gives LOGIN_WX, and any later position returns null. Reordering the KTTV enum
     * changes the result without any error. A null argument throws NullPointerException at
     * ordinal().
     */
    private static TVK_UserInfo.LOGINTYPE LOGINTYPE_KTTV2TVK(KTTV_UserInfo.LOGINTYPE logintype) {
        // mapped by declaration order of the KTTV login types
        switch (logintype.ordinal()) {
            case 0:
                return TVK_UserInfo.LOGINTYPE.OTHERS;
            case 1:
                return TVK_UserInfo.LOGINTYPE.LOGIN_QQ;
            case 2:
                return TVK_UserInfo.LOGINTYPE.LOGIN_WX;
        }
        // Reached for ordinals of 3 and above; the caller passes this null straight to
        // setLogintype.
        return null;
    }

    /**
     * Unlike the reverse helper, this matches by constant name, so reordering either enum has no
     * effect. A TVK constant other than the three listed returns null, and a null argument throws
     * NullPointerException when the switch reads it.
     */
    private static KTTV_UserInfo.LOGINTYPE LOGINTYPE_TVK2KTTV(TVK_UserInfo.LOGINTYPE logintype) {
        switch (logintype) {
            case OTHERS:
                return KTTV_UserInfo.LOGINTYPE.OTHERS;
            case LOGIN_QQ:
                return KTTV_UserInfo.LOGINTYPE.LOGIN_QQ;
            case LOGIN_WX:
                return KTTV_UserInfo.LOGINTYPE.LOGIN_WX;
        }
        return null;
    }

    /**
     * Builds a new TVK_UserInfo from a KTTV one. The open-API fields go through the single
     * four-argument setOpenApi call in the order open id, access token, consume key, pf, and the
     * login type is translated by ordinal. A null info throws NullPointerException at the first
     * getter.
     */
    public static TVK_UserInfo UserInfo_kttv2tvk(KTTV_UserInfo info) {
        TVK_UserInfo userInfo = new TVK_UserInfo();
        userInfo.setUin(info.getUin());
        userInfo.setLoginCookie(info.getLoginCookie());
        userInfo.setOpenApi(info.getOpenId(), info.getAccessToken(), info.getOauthConsumeKey(), info.getPf());
        userInfo.setLogintype(LOGINTYPE_KTTV2TVK(info.getLogintype()));
        userInfo.setVuserId(info.getVuserId());
        userInfo.setWx_openID(info.getWx_openID());
        userInfo.setVip(info.isVip());
        userInfo.setCdnHttpHeader(info.getCdnHttpHeader());
        return userInfo;
    }

    /**
     * Mirror of UserInfo_kttv2tvk in the opposite direction, except that the login type is
     * translated by constant name instead of by position.
     */
    public static KTTV_UserInfo UserInfo_ktv2kttv(TVK_UserInfo info) {
        KTTV_UserInfo userInfo = new KTTV_UserInfo();
        userInfo.setUin(info.getUin());
        userInfo.setLoginCookie(info.getLoginCookie());
        userInfo.setOpenApi(info.getOpenId(), info.getAccessToken(), info.getOauthConsumeKey(), info.getPf());
        userInfo.setLogintype(LOGINTYPE_TVK2KTTV(info.getLogintype()));
        userInfo.setVuserId(info.getVuserId());
        userInfo.setWx_openID(info.getWx_openID());
        userInfo.setVip(info.isVip());
        userInfo.setCdnHttpHeader(info.getCdnHttpHeader());
        return userInfo;
    }


    /**
     * Copies the scalar fields first, then merges the four string maps entry by entry into the new
     * target through its add methods. The report maps, the ad params map and the extra object are
     * instead handed to their setters exactly as the getters return them.
     */
    public static KTTV_PlayerVideoInfo PlayerVideoInfo_tvk2kttv(TVK_PlayerVideoInfo info) {
        KTTV_PlayerVideoInfo playerVideoInfo = new KTTV_PlayerVideoInfo();
        playerVideoInfo.setVid(info.getVid());
        playerVideoInfo.setCid(info.getCid());
        playerVideoInfo.setPlayType(info.getPlayType());
        playerVideoInfo.setNeedCharge(info.isNeedCharge());
        playerVideoInfo.setDrm(info.isDrm());
        Map<String, String> extraRequestParamsMap = info.getExtraRequestParamsMap();
        // A null map is skipped rather than failing; an empty one adds nothing, so this step
        // leaves the target's map as construction left it.
        if (extraRequestParamsMap != null) {
            for (Map.Entry<String, String> entry : extraRequestParamsMap.entrySet()) {
                playerVideoInfo.addExtraRequestParamsMap(entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> adRequestParamMap = info.getAdRequestParamMap();
        if (adRequestParamMap != null) {
            for (Map.Entry<String, String> entry : adRequestParamMap.entrySet()) {
                playerVideoInfo.addAdRequestParamMap(entry.getKey(), entry.getValue());
            }
        }
        // Not merged like the maps above: the getter's value, null or not, goes to the setter as
        // is.
        playerVideoInfo.setReportInfoMap(info.getReportInfoMap());
        playerVideoInfo.setAdReportInfoMap(info.getAdReportInfoMap());

        Map<String, String> configMap = info.getConfigMap();
        if (configMap != null) {
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                playerVideoInfo.addConfigMap(entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> proxyExtraMap = info.getProxyExtraMap();
        if (proxyExtraMap != null) {
            for (Map.Entry<String, String> entry : proxyExtraMap.entrySet()) {
                playerVideoInfo.addProxyExtraMap(entry.getKey(), entry.getValue());
            }
        }
        playerVideoInfo.setAdParamsMap(info.getAdParamsMap());
        playerVideoInfo.setExtraObject(info.getExtraObject());
        return playerVideoInfo;
    }

    /**
     * Same sequence as PlayerVideoInfo_tvk2kttv with source and target swapped. Keep the two in
     * step when adding a field.
     */
    public static TVK_PlayerVideoInfo PlayerVideoInfo_kttv2tvk(KTTV_PlayerVideoInfo info) {
        TVK_PlayerVideoInfo playerVideoInfo = new TVK_PlayerVideoInfo();
        playerVideoInfo.setVid(info.getVid());
        playerVideoInfo.setCid(info.getCid());
        playerVideoInfo.setPlayType(info.getPlayType());
        playerVideoInfo.setNeedCharge(info.isNeedCharge());
        playerVideoInfo.setDrm(info.isDrm());
        Map<String, String> extraRequestParamsMap = info.getExtraRequestParamsMap();
        if (extraRequestParamsMap != null) {
            for (Map.Entry<String, String> entry : extraRequestParamsMap.entrySet()) {
                playerVideoInfo.addExtraRequestParamsMap(entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> adRequestParamMap = info.getAdRequestParamMap();
        if (adRequestParamMap != null) {
            for (Map.Entry<String, String> entry : adRequestParamMap.entrySet()) {
                playerVideoInfo.addAdRequestParamMap(entry.getKey(), entry.getValue());
            }
        }
        playerVideoInfo.setReportInfoMap(info.getReportInfoMap());
        playerVideoInfo.setAdReportInfoMap(info.getAdReportInfoMap());

        Map<String, String> configMap = info.getConfigMap();
        if (configMap != null) {
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                playerVideoInfo.addConfigMap(entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> proxyExtraMap = info.getProxyExtraMap();
        if (proxyExtraMap != null) {
            for (Map.Entry<String, String> entry : proxyExtraMap.entrySet()) {
                playerVideoInfo.addProxyExtraMap(entry.getKey(), entry.getValue());
            }
        }
        playerVideoInfo.setAdParamsMap(info.getAdParamsMap());
        playerVideoInfo.setExtraObject(info.getExtraObject());
        return playerVideoInfo;
    }

    /**
     * Copies the four recommendation fields (cid, danmu flag, target id, vid) into a new KTTV
     * object; RecommadInfo_kttv2tvk does the same in the other direction.
     */
    public static KTTV_NetVideoInfo.RecommadInfo RecommadInfo_tvk2kttv(TVK_NetVideoInfo.RecommadInfo info) {
        KTTV_NetVideoInfo.RecommadInfo recommadInfo = new KTTV_NetVideoInfo.RecommadInfo();
        recommadInfo.setmCid(info.getmCid());
        recommadInfo.setmDanmuOpen(info.ismDanmuOpen());
        recommadInfo.setmTargetId(info.getmTargetId());
        recommadInfo.setmVid(info.getmVid());
        return recommadInfo;
    }

    public static TVK_NetVideoInfo.RecommadInfo RecommadInfo_kttv2tvk(KTTV_NetVideoInfo.RecommadInfo info) {
        TVK_NetVideoInfo.RecommadInfo recommadInfo = new TVK_NetVideoInfo.RecommadInfo();
        recommadInfo.setmCid(info.getmCid());
        recommadInfo.setmDanmuOpen(info.ismDanmuOpen());
        recommadInfo.setmTargetId(info.getmTargetId());
        recommadInfo.setmVid(info.getmVid());
        return recommadInfo;
    }

    /**
     * Converts one definition entry by copying its seven fields. It is used for the current
     * definition and for each list entry in NetVideoInfo_tvk2kttv, so a null entry throws
     * NullPointerException at the first getter.
     */
    private static KTTV_NetVideoInfo.DefnInfo DefnInfo_tvk2kttv(TVK_NetVideoInfo.DefnInfo info) {
        KTTV_NetVideoInfo.DefnInfo defnInfo = new KTTV_NetVideoInfo.DefnInfo();
        defnInfo.setmDefn(info.getmDefn());
        defnInfo.setmDefnName(info.getmDefnName());
        defnInfo.setVip(info.isVip());
        defnInfo.setmDefnId(info.getmDefnId());
        defnInfo.setFileSize(info.getFileSize());
        defnInfo.setmFnName(info.getmFnName());
        defnInfo.setmDefnRate(info.getmDefnRate());
        return defnInfo;
    }

    private static TVK_NetVideoInfo.DefnInfo DefnInfo_kttv2tvk(KTTV_NetVideoInfo.DefnInfo info) {
        TVK_NetVideoInfo.DefnInfo defnInfo = new TVK_NetVideoInfo.DefnInfo();
        defnInfo.setmDefn(info.getmDefn());
        defnInfo.setmDefnName(info.getmDefnName());
        defnInfo.setVip(info.isVip());
        defnInfo.setmDefnId(info.getmDefnId());
        defnInfo.setFileSize(info.getFileSize());
        defnInfo.setmFnName(info.getmFnName());
        defnInfo.setmDefnRate(info.getmDefnRate());
        return defnInfo;
    }

    /**
     * Converts the current definition and rebuilds the definition list. It then copies the
     * remaining scalar fields and merges the download host map entry by entry. The source's
     * current definition must not be null, because DefnInfo_tvk2kttv dereferences it at once.
     */
    public static KTTV_NetVideoInfo NetVideoInfo_tvk2kttv(TVK_NetVideoInfo info) {
        KTTV_NetVideoInfo netVideoInfo = new KTTV_NetVideoInfo();
        netVideoInfo.setCurDefinition(DefnInfo_tvk2kttv(info.getCurDefinition()));
        ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList = info.getDefinitionList();
        if (definitionList != null) {
            // Each converted entry goes to removeDefinition before addDefinition, in source-list
            // order. Whether that removal matches an earlier entry is decided by the target's
            // removeDefinition.
            for (TVK_NetVideoInfo.DefnInfo defnInfo : definitionList) {
                KTTV_NetVideoInfo.DefnInfo info1 = DefnInfo_tvk2kttv(defnInfo);
                netVideoInfo.removeDefinition(info1);
                netVideoInfo.addDefinition(info1);
            }
        }
        netVideoInfo.setDanmuState(info.getDanmuState());
        netVideoInfo.setPrePlayTime(info.getPrePlayTime());
        netVideoInfo.setDuration(info.getDuration());
        netVideoInfo.setFileSize(info.getFileSize());
        netVideoInfo.setPayCh(info.getPayCh());
        netVideoInfo.setSt(info.getSt());
        netVideoInfo.setIsHevc(info.isHevc());
        netVideoInfo.setmPLString(info.getmPLString());
        netVideoInfo.setmPLType(info.getmPLType());
        netVideoInfo.setmLnk(info.getmLnk());
        netVideoInfo.setmTitle(info.getmTitle());
        netVideoInfo.setVid(info.getVid());
        netVideoInfo.setmExem(info.getmExem());
        netVideoInfo.setWanIP(info.getWanIP());
        HashMap<Integer, String> videoDownloadHostMap = info.getVideoDownloadHostMap();
        // Keys are integers, and each entry is added through addVideoDownloadHostItem. A null map
        // leaves the target's hosts untouched.
        if (videoDownloadHostMap != null) {
            Set<Map.Entry<Integer, String>> entries = videoDownloadHostMap.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                netVideoInfo.addVideoDownloadHostItem(entry.getKey(), entry.getValue());
            }
        }
        netVideoInfo.setPrePlayCountPerDay(info.getPrePlayCountPerDay());
        netVideoInfo.setRestPrePlayCount(info.getRestPrePlayCount());
        // Getter and setter names differ here (getIsPay feeds setPay), so a search for one name
        // will not find the other.
        netVideoInfo.setPay(info.getIsPay());
        netVideoInfo.setNeedPay(info.getNeedPay());
        netVideoInfo.setIretdetailcode(info.getIretdetailcode());
        netVideoInfo.setErrtitle(info.getErrtitle());
        netVideoInfo.setErrInfo(info.getErrInfo());
        netVideoInfo.setSubErrType(info.getSubErrType());
        netVideoInfo.setRetCode(info.getRetCode());
        netVideoInfo.setQueue_status(info.getQueue_status());
        netVideoInfo.setQueue_rank(info.getQueue_rank());
        netVideoInfo.setQueue_vip_jump(info.getQueue_vip_jump());
        netVideoInfo.setQueue_session_key(info.getQueue_session_key());
        netVideoInfo.setmPlayBackStart(info.getmPlayBackStart());
        netVideoInfo.setmPlayBackTime(info.getmPlayBackTime());
        netVideoInfo.setmSvrTick(info.getmSvrTick());
        return netVideoInfo;
    }

    /**
     * Reverse of NetVideoInfo_tvk2kttv, with the same order of steps and the same requirement for
     * a non-null current definition.
     */
    public static TVK_NetVideoInfo NetVideoInfo_kttv2tvk(KTTV_NetVideoInfo info) {
        TVK_NetVideoInfo netVideoInfo = new TVK_NetVideoInfo();
        netVideoInfo.setCurDefinition(DefnInfo_kttv2tvk(info.getCurDefinition()));
        ArrayList<KTTV_NetVideoInfo.DefnInfo> definitionList = info.getDefinitionList();
        if (definitionList != null) {
            for (KTTV_NetVideoInfo.DefnInfo defnInfo : definitionList) {
                TVK_NetVideoInfo.DefnInfo info1 = DefnInfo_kttv2tvk(defnInfo);
                netVideoInfo.removeDefinition(info1);
                netVideoInfo.addDefinition(info1);
            }
        }
        netVideoInfo.setDanmuState(info.getDanmuState());
        netVideoInfo.setPrePlayTime(info.getPrePlayTime());
        netVideoInfo.setDuration(info.getDuration());
        netVideoInfo.setFileSize(info.getFileSize());
        netVideoInfo.setPayCh(info.getPayCh());
        netVideoInfo.setSt(info.getSt());
        netVideoInfo.setIsHevc(info.isHevc());
        netVideoInfo.setmPLString(info.getmPLString());
        netVideoInfo.setmPLType(info.getmPLType());
        netVideoInfo.setmLnk(info.getmLnk());
        netVideoInfo.setmTitle(info.getmTitle());
        netVideoInfo.setVid(info.getVid());
        netVideoInfo.setmExem(info.getmExem());
        netVideoInfo.setWanIP(info.getWanIP());
        HashMap<Integer, String> videoDownloadHostMap = info.getVideoDownloadHostMap();
        if (videoDownloadHostMap != null) {
            Set<Map.Entry<Integer, String>> entries = videoDownloadHostMap.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                netVideoInfo.addVideoDownloadHostItem(entry.getKey(), entry.getValue());
            }
        }
        netVideoInfo.setPrePlayCountPerDay(info.getPrePlayCountPerDay());
        netVideoInfo.setRestPrePlayCount(info.getRestPrePlayCount());
        netVideoInfo.setPay(info.getIsPay());
        netVideoInfo.setNeedPay(info.getNeedPay());
        netVideoInfo.setIretdetailcode(info.getIretdetailcode());
        netVideoInfo.setErrtitle(info.getErrtitle());
        netVideoInfo.setErrInfo(info.getErrInfo());
        netVideoInfo.setSubErrType(info.getSubErrType());
        netVideoInfo.setRetCode(info.getRetCode());
        netVideoInfo.setQueue_status(info.getQueue_status());
        netVideoInfo.setQueue_rank(info.getQueue_rank());
        netVideoInfo.setQueue_vip_jump(info.getQueue_vip_jump());
        netVideoInfo.setQueue_session_key(info.getQueue_session_key());
        netVideoInfo.setmPlayBackStart(info.getmPlayBackStart());
        netVideoInfo.setmPlayBackTime(info.getmPlayBackTime());
        netVideoInfo.setmSvrTick(info.getmSvrTick());
        return netVideoInfo;
    }

}
