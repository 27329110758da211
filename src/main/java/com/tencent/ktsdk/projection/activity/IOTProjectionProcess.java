/*
 * Turns an incoming device data-point message into a request to play a video on the TV.
 * processProjection stores the context and sender id in static fields, and praseAndSend parses the
 * JSON. For the "open_player" action, open_player builds a ProjectionPlayControl and a
 * TvBindPhoneInfo from its action_body. callPorjectionPlayer then either broadcasts them as JSON
 * to a projection player already on top or starts the player activity with them as extras.
 * controlPlay, isNewPlaying, seek and isSameVideo share the static lastProjectionPlayControl to
 * tell a repeat of the current video from a new one. All state is static, and the send paths and
 * isPlaying dereference mContext, so they rely on processProjection having set it first.
 */
package com.tencent.ktsdk.projection.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.qqlive.projection.ProjectionPlayControl;
import com.tencent.qqlive.projection.ReportPhoneInfo;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IoT 投屏处理类
 */
public class IOTProjectionProcess {
    private final static String TAG = "IOTProjectionProcess";
    /**
     * Set by each accepted processProjection call and read by every send path and by isPlaying; it
     * stays null until the first such call.
     */
    private static Context mContext = null;
    /**
     * Sender id of the latest message; callPorjectionPlayer writes its string form into
     * ReportPhoneInfo.phoneGuid.
     */
    private static Long mTinyid = 0L;
    /**
     * Bound to the main looper so controlPlay can post the new-play intent onto the UI thread.
     */
    private static Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Cid, vid, pid and lid of the video last recorded as playing. isNewPlaying sets it on the
     * first play request while the player is on top and refreshes it through cpPPC, and
     * isSameVideo compares against it. While it is null, isSameVideo returns false.
     */
    private static ProjectionPlayControl lastProjectionPlayControl = null;

    /**
     * 是否是 keyvalue 消息点
     * @param property_id
     */
    public static boolean isKeyValue(long property_id) {
        // Both bounds are the same value, so only property id 100015 counts; for example 100014
        // and 100016 both return false.
        if (property_id >= 100015 && property_id <= 100015) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 自定义投屏处理
     * @param context
     * @param message
     * @param tinyid
     */
    public static void processProjection(Context context, String message, Long tinyid) {
        // Returning early on a null context or message leaves the previously stored mContext and
        // mTinyid untouched.
        if (context == null) {
            return;
        }
        if (message == null) {
            return;
        }

        // Both fields are set before parsing because callPorjectionPlayer reads them further down
        // this same call chain.
        mContext = context;
        mTinyid = tinyid;
        praseAndSend(message);
    }

    private static void praseAndSend(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optString yields an empty string when action_name is missing, so such a message,
            // like any other action name, ends here with nothing sent instead of throwing.
            String action_name = jsonObject.optString("action_name");
            if (action_name.equals("open_player")) {
                // optJSONObject returns null when action_body is absent or not an object, and
                // open_player then does nothing.
                JSONObject action_body = jsonObject.optJSONObject("action_body");
                open_player(action_body);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped, and the caller gets no sign of it.
            e.printStackTrace();
            TVCommonLog.i("TXDeviceService", "praseAndSend ERROR" );
        }
    }

    /**
     * 从action_body里面获取数据
     * @param action_body
     */
    private static void open_player(JSONObject action_body) {
        if (null != action_body) {
            String cid, pid, vid, suin, qq_openid, qq_token, fromPlatform;
            ArrayList<Integer> m_playRight = new ArrayList<Integer>();
            TVCommonLog.i("TXDeviceService", "open_player action_body received");
            // Missing keys come back from optString as empty strings, so every field read here is
            // non-null.
            vid = action_body.optString("vid");
            cid = action_body.optString("cid");
            pid = action_body.optString("pid");
            suin = action_body.optString("uin");
            qq_openid = action_body.optString("qq_openid");
            qq_token = action_body.optString("qq_token");
            fromPlatform = action_body.optString("platform");

            // Each entry is read as text and parsed, so both "3" and 3 give 3. An entry that does
            // not parse as an int, such as 2.5, is stored as 0 instead of being skipped, which
            // keeps the list as long as the array.
            JSONArray playRight = action_body.optJSONArray("playright");
            if (null != playRight) {
                for (int i = 0; i < playRight.length(); i++) {
                    Integer is = 0;
                    try {

                        is = Integer.parseInt(playRight.getString(i));

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_playRight.add(is);
                }
            }

            TVCommonLog.i("TXDeviceService", "vid = " + vid + "||cid = " + cid + "||pid = " + pid
                       + "||uin = " + suin
                     + "||qq_openid = " + qq_openid);

            ProjectionPlayControl ppc = new ProjectionPlayControl();
            ppc.setPlayAction(1);
            ppc.setCid(cid);
            ppc.setVid(vid);
            ppc.setPid(pid);
            ppc.setLid("");
            ppc.setFromplatform(fromPlatform);
            ppc.setOffset(0);
            ppc.setPlayright(m_playRight);
            TvBindPhoneInfo tpi = new TvBindPhoneInfo();
            tpi.accesstoken = qq_token;
            tpi.openid = qq_openid;
            // A missing uin arrives as "", which fails to parse along with any other non-numeric
            // text and leaves uin at 0 instead of aborting the request.
            long uin = 0;
            try {
                uin = Long.parseLong(suin);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            tpi.uin = uin;
            tpi.isVip = false;
            tpi.longinflag = 2;
            callPorjectionPlayer(tpi, ppc);
        }
    }

    /**
     * Chooses delivery by whether the projection player activity is already on top. If it is, the
     * objects are serialized with Gson and sent as a play_control_req broadcast of type 10.
     * Otherwise the projection.open activity is started with the objects themselves as extras.
     */
    private static void callPorjectionPlayer(TvBindPhoneInfo tpi, ProjectionPlayControl ppc){
        Intent intent = new Intent("com.tencent.qqlivetv.projection.open");
        intent.setPackage(mContext.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity, and Android
        // rejects startActivity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ReportPhoneInfo reportPhoneInfo = new ReportPhoneInfo();
        reportPhoneInfo.bindFrom = "qq";
        reportPhoneInfo.phoneGuid = mTinyid.toString();
        TVCommonLog.i(TAG, "reportPhoneInfo.phoneGuid = " + reportPhoneInfo.phoneGuid);

        if (isPlaying(mContext)) {
            Gson gson = new Gson();
            String ppctgson = gson.toJson(ppc);
            String tpigson = gson.toJson(tpi);
            intent.putExtra("control", ppctgson);
            intent.putExtra("token", tpigson);
            // In the broadcast branch, control_phone_info carries the serialized TvBindPhoneInfo;
            // reportPhoneInfo is only attached when the activity is started.
            intent.putExtra("control_phone_info", tpigson);
            TVCommonLog.i(TAG, "controlPlay isPlaying use one activity");
            // Setting the action here replaces the projection.open action given in the
            // constructor, so one intent object serves both branches.
            intent.setAction("com.tencent.qqlivetv.play_control_req");
            intent.putExtra("type", 10);
            mContext.sendBroadcast(intent);
        } else {
            intent.putExtra("control_phone_info", reportPhoneInfo);
            intent.putExtra("control", ppc);
            intent.putExtra("token", tpi);
            mContext.startActivity(intent);
        }
    }

    /**
     * A new play request is posted to the UI thread and opens or drives the player in the same way
     * as callPorjectionPlayer. Anything else becomes a play_control_req broadcast whose type extra
     * depends on the action; for example, action 11 with vol 50 sends type 6 with
     * volume_percentage 0.5f.
     */
    private static void controlPlay(final ProjectionPlayControl ppc, final TvBindPhoneInfo tpi, final ReportPhoneInfo phoneInfo) {
        TVCommonLog.i(TAG, " controlPlay 11111111");
        // isNewPlaying also records or refreshes lastProjectionPlayControl, so this check changes
        // state even when it returns false.
        if (isNewPlaying(ppc)) {
            TVCommonLog.i(TAG, " controlPlay 2222");
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    TVCommonLog.i(TAG, "controlPlay this is new playing action:"+ppc.getPlayAction());
                    Intent intent = new Intent ("com.tencent.qqlivetv.projection.open");
                    intent.setPackage(mContext.getPackageName());
                    if (isPlaying(mContext)) { //播放器已在前台，通过广播控制
                        Gson gson = new Gson();
                        String ppctgson = gson.toJson(ppc);
                        String tpigson = gson.toJson(tpi);
                        intent.putExtra("control", ppctgson);
                        intent.putExtra("token", tpigson);
                        if (phoneInfo != null) {
                            intent.putExtra("control_phone_info", tpigson);
                        }
                        TVCommonLog.i(TAG, "controlPlay isPlaying use one activity");
                        intent.setAction("com.tencent.qqlivetv.play_control_req");
                        intent.putExtra("type", 10);
                        mContext.sendBroadcast(intent);
                    } else {
                        intent.putExtra("control", ppc);
                        intent.putExtra("token", tpi);
                        if (phoneInfo != null) {
                            intent.putExtra("control_phone_info", phoneInfo);
                        }
                        intent.putExtra("action", "100");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(mContext.getPackageName());
                        mContext.startActivity(intent);
                    }
                }
            });
        }else {
            Intent intent = new Intent ("com.tencent.qqlivetv.play_control_req");
            if (ppc.getPlayAction() == 1
                    || ppc.getPlayAction() == 2
                    || ppc.getPlayAction() == 3) {
                intent.putExtra("type", 1);
                // For actions 1 and 2, sub_type is added only when pid is empty. Action 3 adds
                // sub_type 4 only for the same video as the last one, and otherwise returns before
                // any broadcast.
                switch (ppc.getPlayAction()){
                    case 1:
                        if (TextUtils.isEmpty(ppc.getPid())){
                            // seek calls isNewPlaying again, which returns false for the same
                            // video while the player stays on top. In that case a repeat play
                            // whose offset is not -1 also sends a type 3 broadcast with that
                            // offset.
                            seek(ppc);
                            intent.putExtra("sub_type", 1);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(ppc.getPid())){
                            intent.putExtra("sub_type", 2);
                        }
                        break;
                    case 3:
                        if(isSameVideo(ppc,lastProjectionPlayControl)){
                            intent.putExtra("sub_type", 4);
                        }else{
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (ppc.getPlayAction() == 11 && ppc.getVol() != -1) {
                intent.putExtra("type", 6);
                float value = ppc.getVol()/100.0f;
                intent.putExtra("volume_percentage", value);
            } else if (ppc.getPlayAction() == 4 && ppc.getClarity()!=null
                    && ppc.getClarity().getClarityValue()!=null) {
                intent.putExtra("type", 7);
                intent.putExtra("video_definition", ppc.getClarity().getClarityValue());
            }
            TVCommonLog.i(TAG, "controlPlay type:"+intent.getIntExtra("type",-1));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 判断播放器是否已经启动且播放
     * @param context
     * @return
     */
    public static boolean isPlaying(Context context) {
        // Looks only at the top activity of the most recent task from getRunningTasks(1), and
        // returns true only when that activity is ProjectionPlayerActivity in this app's package.
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();
        //多进程包名处理
        String[] tmp = packageName.split(":");
        if (tmp != null && tmp.length > 1)
            packageName = tmp[0];

        String projectionPlayerActivityClassName = "com.tencent.ktsdk.projection.activity.ProjectionPlayerActivity";
        TVCommonLog.i(TAG, "isPlaying " + projectionPlayerActivityClassName);

        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        TVCommonLog.i(TAG, "tasksInfo.size() " + tasksInfo.size() + "packageName = " + packageName);
        // An empty task list falls through to false.
        if (tasksInfo.size() > 0) {
            ComponentName topConponent= tasksInfo.get(0).topActivity;
            TVCommonLog.i(TAG, "topPackage:"+topConponent.getPackageName()+" topActivity:"+String.valueOf(topConponent.getClass()));
            if (packageName.equals(topConponent.getPackageName())) {
                if (topConponent.getClassName().equals(projectionPlayerActivityClassName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否只是暂停和恢复播放（记录上次的cid、vid）
     * @param ppc
     * @return
     */
    private static boolean isNewPlaying(ProjectionPlayControl ppc) {
        // Null, or any action other than 1, is not new. Action 1 is new when the player is not on
        // top, or when it is on top and no previous video exists (that video is recorded now) or
        // the video differs from the last one. A match copies the ids into
        // lastProjectionPlayControl and returns false, while a different video leaves it
        // unchanged.
        boolean ret = true;
        if (ppc == null) return false;
        if (ppc.getPlayAction() == 1) {
            if (isPlaying(mContext)) {
                if (lastProjectionPlayControl == null) {
                    lastProjectionPlayControl = new ProjectionPlayControl();
                    lastProjectionPlayControl.setPid(ppc.getPid());
                    lastProjectionPlayControl.setCid(ppc.getCid());
                    lastProjectionPlayControl.setVid(ppc.getVid());
                    lastProjectionPlayControl.setLid(ppc.getLid());
                } else {
                    if (isSameVideo(ppc, lastProjectionPlayControl)) {
                        cpPPC(ppc, lastProjectionPlayControl);
                        ret = false;
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 备份上一次投屏参数
     * @param ppc
     * @param lastPpc
     */
    private static void cpPPC(ProjectionPlayControl ppc, ProjectionPlayControl lastPpc) {
        // Only pid, cid, vid and lid are copied; every other field of lastPpc keeps its value.
        lastPpc.setPid(ppc.getPid());
        lastPpc.setCid(ppc.getCid());
        lastPpc.setVid(ppc.getVid());
        lastPpc.setLid(ppc.getLid());
    }

    /**
     * 发送seek消息
     * @param ppc
     */
    private static void seek(ProjectionPlayControl ppc) {
        // An offset of -1 sends nothing, and a request that isNewPlaying judges new is left to the
        // open path.
        if (ppc != null && !isNewPlaying(ppc) && ppc.getOffset() != -1) {
            Intent intent = new Intent ("com.tencent.qqlivetv.play_control_req");
            intent.putExtra("type", 3);
            TVCommonLog.i(TAG, "seek time:" + ppc.getOffset());
            int time = (int)(ppc.getOffset());
            intent.putExtra("time", time);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 判断是否是同一视频
     * @param ppc
     * @param lastPpc
     */
    private static boolean isSameVideo(ProjectionPlayControl ppc, ProjectionPlayControl lastPpc){
        // Returns false while no previous video is recorded, and true when the request has null
        // cid, vid and pid. Otherwise a matching cid counts unless both vids are present and
        // differ, then a matching vid, then a matching pid under the same vid rule. For example,
        // last cid A vid 1 against cid A vid 2 gives false, and against cid B vid 1 gives true.
        boolean ret = false;
        if (lastProjectionPlayControl != null) {
            TVCommonLog.i(TAG, "isNewPlaying lastPpc.getCid():" + lastPpc.getCid() + " lastPpc.getVid():" + lastPpc.getVid() + " lastPpc.getPid:" + lastPpc.getPid());
            TVCommonLog.i(TAG, "isNewPlaying ppc.getCid():" + ppc.getCid() + " ppc.getVid():" + ppc.getVid() + " ppc.getPid():" + ppc.getPid());
            if (ppc.getCid() == null && ppc.getVid() == null && ppc.getPid() == null) {
                return true;
            }
            if (lastPpc.getCid() != null && (lastPpc.getCid().equals(ppc.getCid()))) {
                if (lastPpc.getVid() != null && !lastPpc.getVid().equals(ppc.getVid())) {
                    ret = false;
                } else {
                    TVCommonLog.i(TAG, "isNewPlaying same cid vid,this is same video");
                    ret = true;
                }
            } else if (lastPpc.getVid() != null && (lastPpc.getVid().equals(ppc.getVid()))) {
                TVCommonLog.i(TAG, "isNewPlaying same vid,this is same video");
                ret = true;
            } else if (lastPpc.getPid() != null && (lastPpc.getPid().equals(ppc.getPid()))) {
                if (lastPpc.getVid() != null && !lastPpc.getVid().equals(ppc.getVid())) {
                    ret = false;
                } else {
                    TVCommonLog.i(TAG, "isNewPlaying same pid and vid,this is same video");
                    ret = true;
                }
            }

        }
        return ret;
    }
}
