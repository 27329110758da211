/*
 * Runs on the controller's worker looper and turns each message code into a call on TvController,
 * so channel, category and EPG work stays off the caller's thread. Every case shares one catch of
 * Throwable, so a failing job is printed and the looper keeps taking messages. MSG_INIT_PARAMS is
 * the startup step: it fills the controller's categories from disk or from the bundled asset, then
 * asks for the channel map and the EPG.
 */
package com.alvilin.livetv;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.livetv.prefs.LiveTvPrefs;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

class ChannelHandler extends Handler {
    final TvController controller;

    ChannelHandler(TvController controller,
                   Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            int action = message.what;
            switch (action) {

                case TvController.ACTION_LOAD_LAST_USED_CHANNEL:
                    controller.findLastUsedChannel((String) message.obj);
                    break;

                case TvController.ACTION_LOAD_ALL_CHANNELS:
                    controller.loadChannels();
                    break;

                case TvController.MSG_REFRESH_EPG:
                    controller.requestEpg();
                    break;

                case TvController.MSG_SYNC_LOCAL_CUSTOM_CHANNELS:
                    controller.syncLocalCustomChannels();
                    break;

                case TvController.MSG_SAVE_CHANNEL:
                    // Any non-String obj, null included, stores an empty last-used channel.
                    if (message.obj instanceof String) {
                        LiveTvPrefs.setLastUsedChannel(controller.context, (String)message.obj);
                    } else {
                        LiveTvPrefs.setLastUsedChannel(controller.context, "");
                    }
                    break;

                case TvController.MSG_SYNC_REMOTE_CHANNELS:
                    controller.syncRemoteChannels();
                    break;

                case TvController.MSG_SAVE_CURRENT_CATEGORY:
                    if (message.obj instanceof ChannelCategory) {
                        String categoryId = ((ChannelCategory) message.obj).id;
                        // Written with commit, which is synchronous, to the live_tv_pref file;
                        // failures are only printed.
                        try {
                            controller.context.getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS).edit()
                                    .putString("last_channel_category_str", categoryId).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case TvController.MSG_INIT_PARAMS:
                    Context context = controller.context;
                    // TvController writes this cache file when a remote categories reply parses.
                    // When the file is missing or yields no categories, the stored last-modified
                    // stamp is cleared, so the stamp never describes a cache that cannot be used.
                    File file = FileUtil.getInternalFileName("default_categories_cache.json");
                    List<ChannelCategory> list = null;
                    if (file.exists()) {
                        list = controller.parseCategories(StringUtil.getStringFromFile(file));
                        if (list == null || list.isEmpty()) {
                            controller.clearLastModified(context);
                        }
                    } else {
                        controller.clearLastModified(context);
                    }
                    // Bundled asset fallback. If it also fails to open or parse, categories ends
                    // up null or empty and notifyChannelMap sends nothing.
                    if (list == null || list.isEmpty()) {
                        InputStream is = null;
                        list = null;
                        try {
                            is = context.getAssets().open("channel_categories.json", AssetManager.ACCESS_STREAMING);
                            list = controller.parseCategories(StringUtil.getStringFromInputStream(is));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            FileUtil.closeIO(is);
                        }
                    }
                    // Sorted by ChannelCategory's own ordering before any map is built, as
                    // handleCategoriesResponse also does.
                    controller.categories = list;
                    if(controller.categories != null && !controller.categories.isEmpty()) {
                        Collections.sort(controller.categories);
                    }
                    LogUtil.v(TvController.TAG, "initParams >>>> ");
                    // notifyChannelMap returns at once until channels are loaded as well; the EPG
                    // request starts either way.
                    controller.notifyChannelMap();
                    controller.refreshEpg();
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
