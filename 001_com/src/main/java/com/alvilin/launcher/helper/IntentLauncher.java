/*
 * Static helpers that build intents with custom action strings and extras to open the app's
 * screens, plus helpers that scale sizes to the screen and set the launcher background. Most
 * starters hand the intent to SystemUtil.startActivity, while startRecommendList calls
 * context.startActivity directly. Two name-to-action tables are filled once in the static block;
 * startMyBoxPage looks its page type up in MY_BOX_ACTIONS. The background helpers go through the
 * shared metro ImageFetcher and record the chosen URL or path in ImageFetcher.sBackgroundUrl.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class IntentLauncher {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Maps a My Box page type to its intent action; filled only in the static block, so a type
     * missing here gives a null action in startMyBoxPage.
     */
    private static final HashMap<String, String> MY_BOX_ACTIONS;
    /**
     * Maps settings page names to their intent actions; filled only in the static block.
     */
    private static final HashMap<String, String> SETTINGS_ACTIONS;

    static {
        MY_BOX_ACTIONS = new HashMap<String, String>();
        SETTINGS_ACTIONS = new HashMap<String, String>();

        MY_BOX_ACTIONS
                .put("History", "alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR");
        MY_BOX_ACTIONS.put("Search", "alvilin.intent.action.MY_BOX.SEARCH");
        MY_BOX_ACTIONS.put("ContactUs", "alvilin.intent.action.MY_BOX.CONTACT_US");
        MY_BOX_ACTIONS.put("AboutUs", "alvilin.intent.action.MY_BOX.ABOUTUS");
        MY_BOX_ACTIONS.put("BindAccount", "alvilin.intent.action.MY_BOX.BIND_ACCOUNT");
        MY_BOX_ACTIONS.put("Copyright", "alvilin.intent.action.MY_BOX.COPYRIGHT");

        SETTINGS_ACTIONS.put("LiveTvSettings",
                "alvilin.intent.action.SETTINGS.LIVE_TV");
        SETTINGS_ACTIONS.put("LiveVideoSettings",
                "alvilin.intent.action.SETTINGS.LIVE_VIDEO");
        SETTINGS_ACTIONS.put("ClearData",
                "alvilin.intent.action.SETTINGS.DATA_CLEAR");
        SETTINGS_ACTIONS.put("SendLogActivity",
                "alvilin.intent.action.SETTINGS.SEND_LOG");
        
        SETTINGS_ACTIONS.put("LiveProgramSettings",
                "alvilin.intent.action.SETTINGS.LIVEPROGRAM");
    }

    /**
     * 开启点播列表界面
     * 
     * @param context
     * @param type vip和免费影院ID
     */
    public static void startProgramList(Context context, String type) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST");
        // A null or empty type starts the list with no VIP, category or label extras.
        if (!StringUtil.isEmpty(type)) {
            intent.putExtra("intent.extra.VIP_TYPE", type);
            // Type "4" gives category "101", and any other non-empty type gives "102".
            intent.putExtra("intent.extra.CATEGORY_ID", type.equalsIgnoreCase("4") ? "101" : "102");
            try {
                // Every index whose vipBids entry matches sets the label and pushes an entrance,
                // so if several match, the last label wins. A failure here is printed and the
                // activity still starts, possibly without the label.
                for (int i = 0; i < VideoAccountCenter.vipBids.length; i++) {
                    if (type.equalsIgnoreCase(VideoAccountCenter.vipBids[i]+"")) {
                        intent.putExtra("intent.extra.LABEL", VideoAccountCenter.categoryNames[i]);
                        PathStatistics.getInstance().pushEntrance(VideoAccountCenter.categoryNames[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 开启打开浏览器的界面
     * 
     * @param context
     * @param url 要打开的网页的地址
     * @param bundle 配合使用的键值对参数
     */
    public static void startWebView(Context context, String url, Bundle bundle) {
        Intent intent = new Intent("alvilin.intent.action.WEB_VIEW");
        intent.putExtra("intent.extra.source_url", url);
        // The bundle is copied after the URL is set, so a bundle key "intent.extra.source_url"
        // would replace the url argument.
        intent.putExtras(bundle);
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 开启VIP界面
     * 
     * @param context
     * @param from 开启VIP界面的入口
     */
    public static void startVipAccount(Context context, String from) {
        Intent intent = new Intent("alvilin.intent.action.VIDEO_VIP_ACCOUNT");
        intent.putExtra("VipAccountActivity_entry", from);
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 开启LiveProgram界面
     * 
     * @param context
     * @param id 节目条目ID，为空时打开节目列表
     */
    public static void startLiveProgram(Context context, String id) {
        Intent intent = new Intent();
        // A non-empty id opens the single item screen with that id; a null or empty id opens the
        // program list action instead.
        if (!StringUtils.isEmpty(id)) {
            intent.setAction("alvilin.intent.action.LiveProgramVideo");
            intent.putExtra("intent.extra.LIVE_PROGRAM_ITEM_ID", id);
        } else {
            intent.setAction("alvilin.intent.action.LiveProgram");
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 开启专题
     * 
     * @param context
     * @param subjectId
     * @param subjectBgUrl
     * @param subjectFgUrl
     */
    public static void startSubject(Context context, String subjectId, String subjectBgUrl,
            String subjectFgUrl) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT");
        intent.putExtra("intent.extra.SUBJECT_ID", subjectId);
        intent.putExtra("intent.extra.SUBJECT_BG_URL", subjectBgUrl);
        intent.putExtra("intent.extra.SUBJECT_FG_URL", subjectFgUrl);
        // The scene is fixed to "launcher" for every subject opened here.
        intent.putExtra("intent.extra.FROM_SCENE", "launcher");
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 开启我的盒子相关页面
     * 
     * @param context
     * @param type
     */
    public final static void startMyBoxPage(Context context, String type) {
        try {
            // An unknown type makes MY_BOX_ACTIONS.get return null, so the intent has no action;
            // any Exception from building or starting it is printed and not rethrown.
            Intent intent = new Intent(MY_BOX_ACTIONS.get(type));
            // Every My Box page gets from_launcher false and STARTFROMMAINACTIVITY true, whatever
            // the type.
            intent.putExtra("from_launcher", false);
            intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
            SystemUtil.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启相关列表
     * 
     * @param context
     * @param bundle 传给相关列表的参数
     */
    public final static void startRecommendList(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // The action is set after the extras, so nothing in the bundle can change it.
        intent.putExtras(bundle);
        intent.setAction("alvilin.intent.action.RecommendListActivity");
        context.startActivity(intent);
    }

    /**
     * 将720P坐标系下的数值按当前屏幕高度缩放
     */
    public final static int scaleToScreen(int number) {
        // Values are given for a 720-pixel-high layout; with sHeightPixels 1080, 100 becomes
        // round(100 * 1080 / 720f) = 150, and on a 720-pixel screen it comes back unchanged.
        return Math.round(number * ApplicationInfo.sHeightPixels / 720f);
    }

    // Background manager

    public static final boolean isColorValue(String value) {
        // A null value is not a color; "#FF0000" and anything starting with "color:" are.
        return value != null && (value.startsWith("#") || value.startsWith("color:"));
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and nothing
     * here catches it.
     */
    public static final Drawable createColorDrawable(Context context, String color, boolean hasCorner) {
        GradientDrawable drawable =  new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        if (hasCorner) {
            // The radius is read from the CornerRadius dimension resource, so it follows the
            // screen density of that resource.
            drawable.setCornerRadius(context.getResources().getDimension(R.dimen.CornerRadius));
        }
        return drawable;
    }
    
    /**
     * An empty or null URL changes nothing; otherwise a BackgroundWriter runs on a new thread, the
     * fetcher loads the URL with no target view, and the URL is recorded as the current
     * background.
     */
    public static final void setBackgroundUrl(Context context, String backgroundUrl) {
        if (!StringUtil.isEmpty(backgroundUrl)) {
            BackgroundWriter loader = new BackgroundWriter(context, backgroundUrl);
            new Thread(loader).start();
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.loadBackground(backgroundUrl, null);
            ImageFetcher.sBackgroundUrl = backgroundUrl;
        }        
    }
    
    /**
     * A null view does nothing; otherwise the fetcher loads its background into the view without a
     * URL argument.
     */
    public static final void setBackgroundView(Context context, View backgroundView) {
        if (backgroundView != null) {
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.loadBackground(backgroundView);
        }        
    }
    public static final void setDefaultBackground(Context context, View backgroundView) {
        if (backgroundView != null) {
            // The stored background path is recorded in sBackgroundUrl before loading it into the
            // view, so other code reading that field sees the new path at once.
            String backgroundPath = LauncherSettings.getBackgroundPath(context);
            ImageFetcher.sBackgroundUrl = backgroundPath;
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.loadBackground(backgroundPath,backgroundView);
        }
    }
    
}
