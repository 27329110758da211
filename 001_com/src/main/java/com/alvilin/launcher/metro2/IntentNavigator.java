/*
 * Static shortcuts that build action-based intents for the video screens, fill in their extras and
 * start them, plus one helper that scales a value from a 720-pixel-wide layout to the actual
 * screen width. Most of them start the screen through SystemUtil.startActivity, while
 * openRecommendList calls the context directly.
 */
package com.alvilin.launcher.metro2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.base.util.StringUtils;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.ui.DisplayConstants;

import java.io.Serializable;

public final class IntentNavigator {

    /**
     * 打开VIP电影
     * 
     * @param context
     */
    public static void openVipMovies(Context context) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST");
        intent.putExtra("intent.extra.VIP_TYPE", "95");
        intent.putExtra("intent.extra.CATEGORY_ID", "103");
        intent.putExtra("intent.extra.LABEL", "VIP\u7535\u5f71");
        // The same label is also pushed as a navigation entrance before the screen is started.
        PathStatistics.getInstance().pushEntrance("VIP\u7535\u5f71");
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 打开我的VIP
     * 
     * @param context
     */
    public static void openVipAccount(Context context, Serializable pe) {
        Intent intent = new Intent("alvilin.intent.action.VIDEO_VIP_ACCOUNT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // parent_events is added only when pe is given.
        if (pe != null) {
            intent.putExtra("parent_events", pe);
        }
        SystemUtil.startActivity(context, intent);
    }

    public static void openLiveProgram(Context context, String channelId) {
    	Intent intent = new Intent();
    	// A non-empty channelId opens that program directly; otherwise the general list is opened
    	// with no extras.
    	if (!StringUtils.isEmpty(channelId)) {
    		intent.setAction("alvilin.intent.action.LiveProgramVideo");
    		intent.putExtra("intent.extra.LIVE_PROGRAM_ITEM_ID", channelId);
    	} else {
    		intent.setAction("alvilin.intent.action.LiveProgram");
    	}
    	SystemUtil.startActivity(context, intent);
    }
    
    /**
     * 推荐扩展位跳转获取数据
     * @param context
     * @param bundle
     */
    public static void openRecommendList(Context context,Bundle bundle) {
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
    	intent.setAction("alvilin.intent.action.RecommendListActivity");
    	context.startActivity(intent);
    }
    
    /**
     * 通过像素算占全屏的比例
     * @param w
     * @return
     */
    public static int scaleForScreen(int w){
        // Scales from a 720-pixel design width and rounds to the nearest int; for example, 36 on a
        // 1280-wide screen gives 36 * 1280 / 720 = 64.
        float value = w * DisplayConstants.screenWidth / 720.0F;
        return Math.round(value);
    }
    
}
