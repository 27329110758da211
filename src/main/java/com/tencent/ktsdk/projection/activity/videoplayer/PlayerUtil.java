/*
 * Turns a player failure, given as a (model, what) code pair, into the title, tip, icon and
 * buttons shown on a PlayerErrorView, or into a toast for the buffering case. doErrorTip checks
 * connectivity first, then picks text by model, either inline or through one of the private
 * get*Prompt helpers, each of which fills a TipResult for that model's what codes. Most messages
 * end with a "(model,what)" suffix, for example "(230,10002)". replaceCgiErrorCode maps server
 * error and business codes onto the model/what pairs that doErrorTip expects.
 * dealWithNetworkInvalid and doSportErrorShow are separate entry points that set up the same view.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerUtil {

    private static final String TAG = "PlayerUtil";

    /**
     * Values for the playerType argument. In the shown code, TYPE_CAROUSELPLAYER hides the cancel
     * button in doErrorTip, and TYPE_PLAYER keeps it visible in dealWithNetworkInvalid and takes
     * part in the retry-type check.
     */
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_LIVEPLAYER = 2;
    public static final int TYPE_CAROUSELPLAYER = 3;
    public static final int TYPE_PROJECTIONPLAYER = 4;

    /**
     * Receives the buffering text when doErrorTip gets model 255 with what 255. That case shows a
     * toast instead of the error view.
     */
    public static interface ToastCallback {
        void showToast(String tips);
    }

    /**
     * Fills and shows playerErrorView for one error and returns whether the error counts as
     * handled. It returns false when context or playerErrorView is null, and also for the
     * buffering pair (255,255). Every other path returns true, even when the view was already
     * visible and nothing was changed. isWorstPlay is not read in this method.
     */
    public static boolean doErrorTip(Context context, int model, int what, int extra, String detailInfo,
            PlayerErrorView playerErrorView, ToastCallback toastCallback, int playerType, boolean isWorstPlay) {
        TVCommonLog.i(TAG, "doErrorTip.model=" + model + ",what=" + what);
        // This check comes before anything touches resources or the view. Later code can therefore
        // dereference both without further checks.
        if (context == null || playerErrorView == null) {
            TVCommonLog.e(TAG, "doErrorTip.param is null.");
            return false;
        }
        // Starts as true; only the buffering branch sets it to false.
        boolean handled = true;
        String mainError = "";
        String extraError = null;
        boolean isNetError = false;
        boolean isChangeLevel = false;
        boolean retryVisibility = false;
        // Connectivity is read once here. The same value picks the message branch below and later
        // decides whether the cancel button is shown.
        boolean isNetworkAvailable = isNetworkAvailable(context);
        if (isNetworkAvailable) {
            TipResult result = null;
            // Models with a helper leave their text in result, which replaces mainError and
            // extraError after the switch. The other cases write mainError directly and leave
            // extraError null, so no tip line is shown for them.
            switch (model) {
                // Only model 101 forwards detailInfo, because getVinfoPrompt needs it to build the
                // region message for what 80.
                case 101:
                    result = getVinfoPrompt(context, model, what, detailInfo);
                    retryVisibility = true;
                    break;
                case 102:
                    result = getKeyPrompt(context, model, what);
                    retryVisibility = true;
                    break;
                case 104:
                    result = getProInfoPrompt(context, model, what);
                    retryVisibility = true;
                    break;
                case 122:
                    result = getCodePrompt(context, model, what);
                    retryVisibility = true;
                    break;
                case 123:
                    result = getLogicPrompt(context, model, what);
                    retryVisibility = true;
                    break;
                case 230:
                    result = getDownloadPrompt(context, model, what);
                    retryVisibility = true;
                    break;
                case 255:
                    if (what == 255) {
                        // 缓冲提示只弹toast，不算作已处理的错误
                        mainError = context.getResources().getString(
                                ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_buffering"));
                        handled = false;
                    } else {
                        // Any other what under model 255 is shown as a normal player error with a
                        // retry button, for example "(255,3)".
                        mainError = context.getResources().getString(
                                ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_player"));
                        mainError += "(" + model + "," + what + ")";
                        retryVisibility = true;
                    }
                    break;
                // This is the only inline case that sets isNetError, so the error view uses the
                // wifi icon.
                case 1001:
                    mainError = context.getString(ResHelper.getStringResIDByName(context,
                            "kttv_common_video_player_error_server_receiver"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    isNetError = true;
                    break;
                // replaceCgiErrorCode produces models 1002 and 10000 (and 1001 above), so its
                // ErrorValue can be passed straight into this switch.
                case 1002:
                case 10000:
                    mainError = context.getString(ResHelper.getStringResIDByName(context,
                            "kttv_common_video_player_error_server_exception"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    break;
                // These three cases match the constants declared near the end of the class. The
                // default case gives the same text as ERROR_CODE.
                case ERROR_CODE:
                    mainError = context.getResources().getString(
                            ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_player"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    break;
                case DRM_CODE:
                    mainError = context.getResources().getString(
                            ResHelper.getStringResIDByName(context, "kttv_common_detail_drm_msg"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    break;
                case LIVE_DISCONNECT_CODE:
                    mainError = context.getResources().getString(
                            ResHelper.getStringResIDByName(context, "kttv_common_live_disconnect_msg"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    break;
                default:
                    mainError = context.getResources().getString(
                            ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_player"));
                    mainError += "(" + model + "," + what + ")";
                    retryVisibility = true;
                    break;
            }
            // Helpers return null only when context is null, which was ruled out above, so the
            // helper cases always reach this point. mSubTitle defaults to "", which the tip check
            // below treats as empty.
            if (null != result) {
                mainError = result.mTitle;
                extraError = result.mSubTitle;
                isChangeLevel = result.isChangeLevel;
                isNetError = result.isNetError;
            }
        } else {
            // Offline, the model and what codes are ignored. The title and tip are fixed
            // network-disconnected strings, the wifi icon is used and retry is offered.
            mainError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_network_disconnected"));
            extraError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_network_disconnected_extra"));
            isNetError = true;
            retryVisibility = true;
        }
        // The toast path leaves the error view untouched. When toastCallback is null the buffering
        // message is simply dropped.
        if (model == 255 && what == 255) {
            if (null != toastCallback) {
                toastCallback.showToast(mainError);
            }
        } else {
            // Returning here keeps the error that is already on screen. A second error that
            // arrives while the view is visible does not replace its text or buttons.
            if (null != playerErrorView && playerErrorView.getVisibility() == View.VISIBLE) {
                // 错误页面已在展示，不再重复设置
                return handled;
            }
            if (playerErrorView != null) {
                // The view is shown first, and then every element is set, so no element keeps its
                // state from an earlier error.
                playerErrorView.showErrorView();
                playerErrorView.setErrorTitleVisible(true);
                // The wifi icon goes with network-type errors: offline, model 1001, or a helper
                // result with isNetError set.
                if (isNetError) {
                    playerErrorView.setErrorIconResource(ResHelper.getDrawableResIDByName(
                            context,
                            "kttv_common_error_image_wifi"));
                } else {
                    playerErrorView.setErrorIconResource(ResHelper.getDrawableResIDByName(
                            context,
                            "kttv_common_error_image"));
                }
                // The tip line is hidden whenever extraError is null or "". For example,
                // getProInfoPrompt never sets a subtitle, so model 104 errors show only a title.
                if (!TextUtils.isEmpty(extraError)) {
                    playerErrorView.setErrorTitle(mainError);
                    playerErrorView.setErrorTip(extraError);
                    playerErrorView.setErrorTipVisible(true);
                } else {
                    playerErrorView.setErrorTitle(mainError);
                    playerErrorView.setErrorTipVisible(false);
                }

                // With no network, or in carousel mode, cancel is hidden and given type 21.
                // Otherwise it is shown with type 22.
                if (playerType == TYPE_CAROUSELPLAYER || !isNetworkAvailable) {
                    //全屏轮播模式，无网络时不给返回首页按钮
                    playerErrorView.setCancelButtonVisible(false);
                    playerErrorView.setCancelButtonType(21);
                } else {
                    playerErrorView.setCancelButtonVisible(true);
                    playerErrorView.setCancelButtonType(22);
                }

                // Every branch above except buffering sets retryVisibility, so in practice this
                // reaches the else only for the (255,255) toast case, which never gets here.
                if (retryVisibility) {
                    playerErrorView.setRetryButtonVisible(true);
                    playerErrorView.setRetryButtonFocuse();
                    // Both region-limit branches set type 12. Any model 101 / what 80 error
                    // therefore gets 12, whatever playerType and detailInfo are, and every other
                    // retryable error gets 11.
                    if (playerType == TYPE_PLAYER && model == 101
                            && what == 80 && detailInfo != null) {
                        // 播放，版权区域限制
                        playerErrorView.setRetryButtonType(12);
                    } else if (model == 101
                            && what == 80) {
                        // 播放，版权区域限制
                        playerErrorView.setRetryButtonType(12);
                    } else {
                        playerErrorView.setRetryButtonType(11);
                    }
                } else {
                    playerErrorView.setRetryButtonVisible(false);
                }
            }
        }
        return handled;
    }

    /**
     * The helpers fill this holder and doErrorTip copies it back. mTitle and mSubTitle become the
     * title and tip, and isNetError picks the wifi icon.
     */
    static class TipResult {
        String mTitle = "";
        String mSubTitle = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
    }

    /**
     * Builds text for model 123 errors. Only what 103 marks a network error and sets
     * isChangeLevel, and only 106 leaves the subtitle empty, so it shows a title alone.
     */
    private static TipResult getLogicPrompt(Context context, int model, int what) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        switch (what) {
            case 100:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_reson_unknow"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            case 101:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_param_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            case 102:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_state_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            // 103 is paired with the check-and-retry tip, unlike the other codes here, which use
            // the unknown-error tip.
            case 103:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_play_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_check_retry"));
                isNetError = true;
                isChangeLevel = true;
                break;
            case 104:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_creat_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            case 105:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_authorized_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            case 106:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_device_unsupported"));
                mainError += "(" + model + "," + what + ")";
                break;
            case 107:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_video_player_error_url_null"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            default:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_reson_unknow"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    /**
     * Builds text for model 122 errors. Codes 201 and 203 have no subtitle, 202 points to the
     * source tip, and 204 is the only one marked as a network error.
     */
    private static TipResult getCodePrompt(Context context, int model, int what) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        switch (what) {
            case 200:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_reson_unknow"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            // Sets isChangeLevel without a tip line, so doErrorTip shows the title alone.
            case 201:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_open_failed"));
                mainError += "(" + model + "," + what + ")";
                isChangeLevel = true;
                break;
            case 202:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_source_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_av_src"));
                break;
            case 203:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_av_unsupported"));
                mainError += "(" + model + "," + what + ")";
                break;
            case 204:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_play_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_check_retry"));
                isNetError = true;
                isChangeLevel = true;
                break;
            default:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_reson_unknow"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    /**
     * Builds text for model 101 errors. Codes 51 and 61, the listed 62–84 set, and 81 each get
     * fixed text. 80 builds a region-restriction message from detailInfo. Any code not listed
     * falls to the last branch, which marks a network error and asks the user to check and retry.
     */
    private static TipResult getVinfoPrompt(Context context, int model, int what, String detailInfo) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        if (what == 51 || what == 61) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_player_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_unkown"));
        } else if (what == 62
                || what == 63
                || what == 64
                || what == 65
                || what == 67
                || what == 69
                || what == 71
                || what == 73
                || what == 74
                || what == 76
                || what == 77
                || what == 82
                || what == 84) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getvinfo_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_av_src"));
        } else if (what == 80) {
            // 版权区域限制
            IpRet ipRet = parseIpRet(detailInfo);
            // The region message is used only when detailInfo parses and its code equals 1. For
            // example, {"exem":1,"exinfo":"X-Y"} gives a message built with location "XY".
            if (null != ipRet && ipRet.getCode() == 1) {
                // An empty or null template from PlayerConfigRequest falls back to the bundled
                // format string, which takes the location as its format argument. Neither form
                // gets the "(model,what)" suffix.
                if (TextUtils.isEmpty(PlayerConfigRequest.getInstance().getCopyRightTips())) {
                    mainError = context.getResources().getString(
                            ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_appeal_tips"),
                            ipRet.getLocation());
                } else {
                    // Every "${area}" placeholder in the configured template is replaced by the
                    // parsed location.
                    mainError = PlayerConfigRequest.getInstance().getCopyRightTips().replace("${area}", ipRet.getLocation());
                }
            } else {
                // Used when detailInfo is null, is not valid JSON, or has a code other than 1. The
                // tip stays empty here too.
                mainError = context.getResources().getString(
                        ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_av_src"));
                mainError += "(" + model + "," + what + ")";
            }
        } else if (what == 81) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getvinfo_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_unkown"));
        } else {
            // Catch-all for model 101, e.g. what 90. Unlike the listed codes, it sets both
            // isNetError and isChangeLevel.
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getvinfo_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_check_retry"));
            isNetError = true;
            isChangeLevel = true;
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    /**
     * Builds text for model 102 errors. Two code groups share the key-error title and differ only
     * in their tip. 83 uses the pay string without a tip, and anything else asks for a retry and
     * sets isChangeLevel, but it is never marked as a network error.
     */
    private static TipResult getKeyPrompt(Context context, int model, int what) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        if (what == 60
                || what == 66
                || what == 67
                || what == 70
                || what == 81) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getkey_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_unkown"));
        } else if (what == 61
                || what == 62
                || what == 68
                || what == 82) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getkey_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_av_src"));
        } else if (what == 83) {
            // This is the only key-error case with a different title; the empty subtitle hides the
            // tip line.
            mainError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_pay"));
            mainError += "(" + model + "," + what + ")";
        } else {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_getkey_error"));
            mainError += "(" + model + "," + what + ")";
            subError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_check_retry"));
            isChangeLevel = true;
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    /**
     * Builds text for model 104 errors. Every branch sets only a title, so the subtitle stays ""
     * and isNetError stays false. Unknown codes fall back to the generic player string.
     */
    private static TipResult getProInfoPrompt(Context context, int model, int what) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        if (what == 1) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_not_exist"));
            mainError += "(" + model + "," + what + ")";
        } else if (what == 6
                || what == 12
                || what == 199) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_av_src"));
            mainError += "(" + model + "," + what + ")";
        } else if (what == 2
                || what == 5) {
            mainError = context.getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_area"));
            mainError += "(" + model + "," + what + ")";
        } else if (what == 7) {
            mainError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_not_started"));
            mainError += "(" + model + "," + what + ")";
        } else if (what == 8) {
            mainError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_over"));
            mainError += "(" + model + "," + what + ")";
        } else {
            mainError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_player"));
            mainError += "(" + model + "," + what + ")";
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    /**
     * Builds text for model 230 errors. The 10001/10003/10004/10005 group asks for a retry and
     * sets isChangeLevel. No case here marks a network error, so these errors always get the
     * normal icon.
     */
    private static TipResult getDownloadPrompt(Context context, int model, int what) {
        if (context == null) {
            return null;
        }
        TipResult result = new TipResult();
        String mainError = null;
        String subError = "";
        boolean isNetError = false;
        boolean isChangeLevel = false;
        switch (what) {
            case 10001:
            case 10003:
            case 10004:
            case 10005:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_play_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_check_retry"));
                isChangeLevel = true;
                break;
            case 10002:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_memory"));
                mainError += "(" + model + "," + what + ")";
                break;
            case 10007:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_getfilminfo_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            case 10008:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_video_player_error_parsejson_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_unkown"));
                break;
            // Unlisted download codes reuse the key-error title with the retry tip, e.g.
            // "(230,10006)".
            default:
                mainError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_getkey_error"));
                mainError += "(" + model + "," + what + ")";
                subError = context.getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_check_retry"));
                break;
        }
        result.mTitle = mainError;
        result.mSubTitle = subError;
        result.isNetError = isNetError;
        result.isChangeLevel = isChangeLevel;
        return result;
    }

    // 提供判断网络是否可用的方法
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when there is an active network that reports both available and
        // CONNECTED. A null context, a missing ConnectivityManager or no active network all give
        // false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isAvailable()) {
                    // A network that is available but still connecting counts as unavailable here.
                    if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Holds the two fields parsed by parseIpRet. code starts at 0 and location at null until the
     * setters run.
     */
    public static class IpRet {
        private int code = 0;
        private String location;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Reads the int under "exem" and the string under "exinfo" from detailInfo and removes every
     * '-' from the location. It returns null for null input and for any JSONException, including a
     * missing key, malformed JSON or a non-numeric "exem".
     */
    public static IpRet parseIpRet(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        IpRet ipResult = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // getInt and getString throw when the key is absent, so a half-filled IpRet is never
            // returned.
            int code = jsonObj.getInt("exem");
            String location = jsonObj.getString("exinfo");
            // String.replace removes every hyphen, not just the first, so "A-B-C" becomes "ABC".
            location = location.replace("-", "");
            ipResult = new IpRet();
            ipResult.setCode(code);
            ipResult.setLocation(location);
        } catch (JSONException e) {
            TVCommonLog.e(TAG, e.getMessage());
        }
        return ipResult;
    }

    /**
     * Shows the offline message, but only if the view is not already visible; otherwise it only
     * logs. Retry is always offered with type 11. Cancel is shown with type 21 only for
     * TYPE_PLAYER and hidden for every other player type.
     */
    public static void dealWithNetworkInvalid(Context context, PlayerErrorView playerErrorView, int playerType) {
        // Skipping a visible view keeps an error that is already on screen from being overwritten
        // by the connectivity message.
        if (context != null && playerErrorView != null && playerErrorView.getVisibility() != View.VISIBLE) {
            playerErrorView.showErrorView();
            String mainError = context.getResources().getString(ResHelper.getStringResIDByName(context,
                    "kttv_common_video_player_error_network_disconnected"));
            String extraError = context.getResources().getString(
                    ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_network_disconnected_extra"));
            playerErrorView.setErrorTitle(mainError);
            playerErrorView.setErrorTitleVisible(true);
            playerErrorView.setErrorTip(extraError);
            playerErrorView.setErrorTipVisible(true);
            // The retry button is made visible before it takes focus.
            playerErrorView.setRetryButtonType(11);
            playerErrorView.setRetryButtonVisible(true);
            playerErrorView.setRetryButtonFocuse();
            // This rule differs from doErrorTip, where the offline case always hides cancel.
            if (playerType == TYPE_PLAYER) {
                playerErrorView.setCancelButtonType(21);
                playerErrorView.setCancelButtonVisible(true);
            } else {
                playerErrorView.setCancelButtonVisible(false);
            }
        } else {
            TVCommonLog.i(TAG, "### PlayerActivity receive CONNECTIVITY_CHANGE no need deal with.");
        }
    }

    /**
     * Carries a model/what pair. errorType takes the model and errorCode takes the what, in the
     * form doErrorTip expects.
     */
    public static class ErrorValue {
        public int errorType = 0;
        public int errorCode = 0;

        public ErrorValue(int errorType, int errorCode) {
            this.errorType = errorType;
            this.errorCode = errorCode;
        }
    }

    /**
     * Maps a request error code and a business code onto a model/what pair. Any errorcode other
     * than 0 or 200 wins and becomes (1001, errorcode).
     */
    public static ErrorValue replaceCgiErrorCode(int errorcode, int bizcode) {
        int model = 0;
        int what = 0;
        // For example, errorcode 404 with any bizcode gives (1001,404).
        if (errorcode != 0 && errorcode != 200) {
            model = 1001;
            what = errorcode;
        } else {
            // With errorcode 0 or 200, a bizcode of 65537 or 65538 becomes (10000,1), and any
            // other nonzero bizcode becomes (1002,bizcode), e.g. (1002,5).
            if (PlayerUtil.isDecodeError(bizcode)) {
                model = 10000;
                what = 1;
            } else if (bizcode != 0) {
                model = 1002;
                what = bizcode;
            } else if (errorcode == 0 && bizcode == 0) {
                model = 1001;
                what = 1;
            }
        }
        TVCommonLog.i(TAG, "replaceCgiErrorCode.errorcode=" + errorcode
                + ",bizcode=" + bizcode + ",model=" + model + ",what=" + what);
        ErrorValue error = new ErrorValue(model , what);
        return error;
    }

    /**
     * DRM_CODE, ERROR_CODE and LIVE_DISCONNECT_CODE are model values matched by the switch in
     * doErrorTip.
     */
    public static final int DRM_CODE = 1005;
    public static final int ERROR_CODE = 1004;
    public static final int ERROR_DECODE = 1;
    public static final int ERROR_DATA_NULL = 2;

    public static final int LIVE_DISCONNECT_CODE = 1006;

    /**
     * True only for the two values 65537 and 65538; replaceCgiErrorCode uses it to route a bizcode
     * to model 10000.
     */
    public static boolean isDecodeError(int errorCode) {
        if (errorCode == 65537 || errorCode == 65538) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the title, tip, icon and buttons on errorView for an error shown as a raw
     * errorType/errorCode pair. Unlike doErrorTip, it never calls showErrorView and does not check
     * whether the view is already visible. Retry and cancel are always shown, with types 11 and
     * 22, and focus moves to retry only when needFocus is true.
     */
    public static void doSportErrorShow(Context context, PlayerErrorView errorView,
                                        int errorType, int errorCode, boolean needFocus) {
        if (context != null && errorView != null) {
            String errorString = "";
            String extraError = "";
            // Online, the icon is always the normal one. Only errorType 1001 gets the
            // server-receiver text; any other type gets the server-exception text. The tip stays
            // "" in both cases.
            if (isNetworkAvailable(context)) {
                errorView.setErrorIconResource(ResHelper.getDrawableResIDByName(context,
                    "kttv_common_error_image"));
                if (errorType == 1001) {
                    // cgi返回的错误
                    errorString = context.getString(ResHelper.getStringResIDByName(context,
                            "kttv_common_video_player_error_server_receiver"));
                    errorString += "(" + errorType + "," + errorCode + ")";

                } else {
                    errorString = context.getString(ResHelper.getStringResIDByName(context,
                            "kttv_common_video_player_error_server_exception"));
                    errorString += "(" + errorType + "," + errorCode + ")";
                }
            } else {
                // Offline, errorType and errorCode are not shown; the fixed network strings and
                // the wifi icon are used instead.
                errorView.setErrorIconResource(ResHelper.getDrawableResIDByName(context,
                    "kttv_common_error_image_wifi"));
                errorString = context.getResources().getString(ResHelper.getStringResIDByName(context,
                        "kttv_common_video_player_error_network_disconnected"));
                extraError = context.getResources().getString(
                        ResHelper.getStringResIDByName(context, "kttv_common_video_player_error_network_disconnected_extra"));
            }

            // Online, the title always carries the code suffix and so is never empty. The hide
            // branch can only apply offline, if the disconnected string resource is empty.
            if (!TextUtils.isEmpty(errorString)) {
                errorView.setErrorTitle(errorString);
                errorView.setErrorTitleVisible(true);
            } else {
                errorView.setErrorTitleVisible(false);
            }

            if (!TextUtils.isEmpty(extraError)) {
                errorView.setErrorTip(extraError);
                errorView.setErrorTipVisible(true);
            } else {
                errorView.setErrorTipVisible(false);
            }

            // The buttons are set the same way whether or not there is a network, unlike
            // doErrorTip, which hides cancel when offline.
            errorView.setRetryButtonVisible(true);
            errorView.setRetryButtonType(11);
            if (needFocus) {
                errorView.setRetryButtonFocuse();
            }

            // Cancel stays visible here even when the network is down.
            errorView.setCancelButtonVisible(true);
            errorView.setCancelButtonType(22);
        }
    }
}
