/*
 * Handles assist events from the media player. "load_plugin" asks the plugin service to load the
 * plugin named by parser_tag, "kill_process" only raises a flag in SystemUtil, and any other event
 * is ignored.
 */
package com.alvilin.common.application;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.pluginservice.IPluginService;

import org.json.JSONObject;

/**
 * 单例Media的辅助信息的监听器
 */
final class MediaAssistListener implements BasicMediaPlayer.OnAssistListener {
    @Override
    public final void onAssistEvent(String event, JSONObject parms) {
        if ("load_plugin".equals(event)) {
            try {
                // optString gives an empty string when the key is absent, so the load is skipped.
                // A null parms throws here and is caught below.
                String tag = parms.optString("parser_tag");
                IPluginService ps = AlvilinApplication.getPluginService();
                if (StringUtil.isNotEmpty(tag) && ps != null) {
                    ps.loadPlugin(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("kill_process".equals(event)) {
            SystemUtil.sNeedKillProcess = true;
        }
    }
}
