/*
 * Creates BasicMediaPlayer instances from classes loaded through PluginManager, caching each
 * loaded class by player name in the static sPlayerMap. A request first tries the cached class; on
 * a miss or failed construction it loads the plugin class, or the default class if that fails,
 * stores it and tries again, with at most three loads. Later requests for the same name reuse the
 * cached class without loading it again.
 */
package com.alvilin.plugincenter.media.factories;

import app.plugin.PluginManager;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import java.util.HashMap;

public class PlayerFactory {

	private static final int MAX_RETRY_TIME = 3;
	private static final String TAG = "PlayerFactory";

    /**
     * Holds only non-null classes; a successful load replaces the entry, while a failed reload
     * leaves the earlier class in place.
     */
    private static HashMap<String, Class<?>> sPlayerMap = new HashMap<String, Class<?>>();
	private static Context sContext = ApplicationInfo.getContext();

	public static BasicMediaPlayer getBasicMediaPlayer(Context context,
			String playerName) {

		return getBasicMediaPlayer(context, playerName, MAX_RETRY_TIME);
	}

	private static void loadDefaultPlayerDex(String playerName) {
		try {
            Class<?> playerClass = PluginManager.loadDefaultClass(sContext,
					playerName);
            if (null != playerClass) {
                sPlayerMap.put(playerName, playerClass);
            }
        } catch (Throwable e) {
			e.printStackTrace();
		}
    }

    /**
     * The default class is loaded only when the plugin load throws or returns null, so a plugin
     * class always wins over the default.
     */
    private static void loadPlayerDex(String playerName) {
        boolean bLoadSuccess = false;
		try {
            Class<?> playerClass = PluginManager.loadPluginClass(sContext,
					playerName);
            if (null != playerClass) {
                sPlayerMap.put(playerName, playerClass);
                bLoadSuccess = true;
            }
        } catch (Throwable e) {
			e.printStackTrace();
		}

        if (!bLoadSuccess) {
            loadDefaultPlayerDex(playerName);
        }
    }

	private static BasicMediaPlayer getBasicMediaPlayer(Context context,
			String playerName, int retryTime) {
        // The cache is checked before retryTime, so even the final call with 0 can still build a
        // player from a cached class.
        if (sPlayerMap.containsKey(playerName)) {
            Class<?> playerClass = sPlayerMap.get(playerName);

            if (playerClass != null) {
                try {
                    return (BasicMediaPlayer) playerClass
                            .getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: a name that never loads goes through loads at 3, 2 and 1, then the call with 0
        // finds no entry and returns null. Around construction only Exception is caught, so an
        // Error thrown by a constructor propagates.
        if (retryTime > 0) {
            loadPlayerDex(playerName);

            return getBasicMediaPlayer(context, playerName, retryTime - 1);
        }

        return null;
	}
}
