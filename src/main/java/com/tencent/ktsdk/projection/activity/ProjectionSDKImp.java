/*
 * Holds the projection setup for the host app as a lazily created singleton. init stores the
 * context, qua and guid, reads the license domain as host, starts the projection manager with a
 * TVInfo and that host, connects ProjectionApi and routes its logs to TVCommonLog. The show
 * methods start H5PageActivity or UnBindActivity from the TvTencentSdk context, and the hide
 * methods finish the first matching entry in BaseActivity.mActivityList. getUrlByType builds the
 * bind page URL from mHost and lets the multi_screen_config setting override it. The IoT message
 * processor is also created lazily here and reads mContext back through getmContext.
 */
package com.tencent.ktsdk.projection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ktsdk.common.activity.BaseActivity;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ProjectionInterface;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.qqlive.projection.ProjectionApi;
import com.tencent.qqlive.projection.manage.ProjectManager;
import com.tencent.qqlive.projection.videoprojection.TVInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectionSDKImp {
    public static final int TYPE_ALL = -1;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_PHONE = 2;
    private static final String TAG = ProjectionSDKImp.class.getSimpleName();

    /**
     * Created by the first getInstance call and then held in this static field.
     */
    private static ProjectionSDKImp mProjectionSDKImp = null;

    /**
     * Null until init succeeds; IotMsgProcessorImp passes it on, and IOTProjectionProcess ignores
     * messages while it is null.
     */
    private Context mContext = null;
    /**
     * License domain read in init; both startProjection and getUrlByType build their http URLs
     * from it.
     */
    private String mHost = null;
    private String mGuid = null;
    private String mQua = null;

    IotMsgProcessorImp mIotMsgProcessorImp = null;

    private ProjectionSDKImp() {
    }

    public static ProjectionSDKImp getInstance() {
        if (null == mProjectionSDKImp) {
            mProjectionSDKImp = new ProjectionSDKImp();
        }
        return mProjectionSDKImp;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * 初始化SDK
     * @param context
     * @param guid
     * @param qua
     * @param appid
     * @return 0，初始化成功；
     *          -2，参数为空
     */
    public int init(Context context, String guid, String qua, String appid) {
        int ret = 0;
        TVCommonLog.i(TAG, "init");

        // appid is not checked. Returning -2 before any field is set leaves values from an earlier
        // successful init in place.
        if ((context == null) || TextUtils.isEmpty(guid) || TextUtils.isEmpty(qua)) {
            return -2;
        }
        mContext = context;
        mQua = qua;
        mGuid  = guid;
        // The host is read before startProjection below because both URLs passed to it are built
        // from mHost.
        mHost = TvTencentSdk.getmInstance().getLicenseDomain();
        TvTencentSdk.getmInstance().initPlayerSdk();
        ProjectManager.setContext(mContext);

        // The guid given to TVInfo is read again from TvTencentSdk, not taken from the guid
        // argument.
        TVInfo tvInfo = new TVInfo(TvTencentSdk.getmInstance().getGuid(),
                mQua, "", 0, "");
        // Names ProjectionPlayerActivity as the player class; IOTProjectionProcess.isPlaying
        // checks the top activity against this same class name.
        String extJsonStr = "{\"player_class_name\":\"com.tencent.ktsdk.projection.activity.ProjectionPlayerActivity\"}";
        ProjectManager.startProjection(false, mContext, appid,
                tvInfo, "http://" + mHost, "http://" + mHost, extJsonStr);

        ProjectionApi.connect(context);
        // Each callback forwards to the TVCommonLog method of the same letter and returns 0.
        ProjectionApi.setProjectionLogListener(new ProjectionApi.OnProjectionLogListener() {
            @Override
            public int w(String tag, String msg) {
                TVCommonLog.w(tag, msg);
                return 0;
            }

            @Override
            public int v(String tag, String msg) {
                TVCommonLog.v(tag, msg);
                return 0;
            }

            @Override
            public int i(String tag, String msg) {
                TVCommonLog.i(tag, msg);
                return 0;
            }

            @Override
            public int e(String tag, String msg) {
                TVCommonLog.e(tag, msg);
                return 0;
            }

            @Override
            public int d(String tag, String msg) {
                TVCommonLog.d(tag, msg);
                return 0;
            }
        });

        return ret;
    }

    /**
     * 显示微信、手机手Q绑定入口
     * @param type 打开绑定二维码的类型，-1：打开微信、手机手Q绑定选项，1：打开微信绑定二维码，2：打开手机手Q绑定二维码
     * @return true：处理成功
     *         false：处理失败
     */
    public boolean showBindWindow(int type) {
        boolean ret = false;
        Context context = TvTencentSdk.getmInstance().getContext();
        // A type other than -1, 1 or 2 is refused and logged with the same "not init" message as a
        // null context.
        if (context != null && (type == TYPE_ALL || type == TYPE_WECHAT || type == TYPE_PHONE)) {
            //本地显示授权页面
            Intent intent = new Intent();
            // The type is passed as text, so 2 becomes "2" and the URL ends in type=2 unless the
            // config overrides it.
            String url= getUrlByType(""+type);
            intent.putExtra("h5page_url", url);
            intent.setClass(context, H5PageActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ret = true;
        } else {
            TVCommonLog.e(TAG, "showBindWindow fail as not init");
            ret = false;
        }
        return ret;
    }

    /**
     * 收起微信、手机手Q绑定入口
     */
    public void hideBindWindow() {
        //关闭手机绑定界面
        ArrayList<Activity> activityList = BaseActivity.mActivityList;
        // Each entry is cast to BaseActivity, and only the first whose getClassName equals
        // H5PageActivity's simple name is finished before returning.
        for (int i=0; i<activityList.size(); i++) {
            BaseActivity act = (BaseActivity)activityList.get(i);
            String clsname = act.getClassName();
            if (H5PageActivity.class.getSimpleName().equals(clsname)) {
                act.finish();
                return;
            }
        }
        TVCommonLog.i(TAG, "hideBindWindow no effect as no windows showed");
    }

    /**
     * 显示解绑二维码
     * @param type 传给解绑界面的类型
     * @return true：处理成功
     *         false：处理失败
     */
    public boolean showUnBindWindow(int type) {
        boolean ret = false;
        Context context = TvTencentSdk.getmInstance().getContext();
        // Unlike showBindWindow, type is not range-checked; any value is handed to UnBindActivity
        // in the type extra.
        if (context == null) {
            ret = false;
            TVCommonLog.e(TAG, "showUnBindWindow fail as not init");
        } else {
            //本地显示授权页面
            android.content.Intent intent = new android.content.Intent();
            intent.setClass(context, UnBindActivity.class);
            intent.putExtra("type", type);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ret = true;
        }
        return ret;
    }

    /**
     * 收起解绑二维码
     */
    public void hideUnBindWindow() {

        //关闭解绑界面
        ArrayList<Activity> activityList = BaseActivity.mActivityList;
        // Same search as hideBindWindow, matching UnBindActivity's simple name instead.
        for (int i=0; i<activityList.size(); i++) {
            BaseActivity act = (BaseActivity)activityList.get(i);
            String clsname = act.getClassName();
            if (UnBindActivity.class.getSimpleName().equals(clsname)) {
                act.finish();
                return;
            }
        }
        TVCommonLog.i(TAG, "hideUnBindWindow no effect as no windows showed");

    }

    public String getUrlByType(String Type) {
        String def_url = "http://" + mHost + "/weixinact/Wechat/Index/tvprojection?type=" + Type;
        TVCommonLog.i(TAG, "getUrlByType come in");
        String config = AllLocalConfigMng.getCommonCfg("multi_screen_config");
        if(config!=null){
            TVCommonLog.i(TAG, "getUrlByType config = "+config);
            try {
                JSONObject object = new JSONObject(config);
                JSONObject real = object.optJSONObject("multi_screen_config");
                if(real!=null){
                    JSONArray multi = real.optJSONArray("items");
                    if(multi!=null){
                        for(int i=0;i<multi.length();i++){
                            JSONObject item = multi.getJSONObject(i);
                            String url = item.optString("strNextParam");
                            if (url !=null){
                                TVCommonLog.i(TAG, "getUrlByType url = "+url);
                                if(url.contains("type="+Type)){
                                    def_url = "http://"+url;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed config, or an item that is not an object, stops the scan and keeps
                // whatever URL was chosen so far.
                TVCommonLog.i(TAG, "JSONException = "+e.getMessage());
            }
        }
        TVCommonLog.i(TAG, "getUrlByType def_url = "+def_url);
        return def_url;
    }

    public ProjectionInterface.IotMsgProcessor getIotMsgProcessor() {
        // Created on the first request and then reused; ProjectionInstance hands it out through
        // getIotMsgPorcessor.
        if (null == mIotMsgProcessorImp) {
            mIotMsgProcessorImp = new IotMsgProcessorImp();
        }
        return mIotMsgProcessorImp;
    }
}
