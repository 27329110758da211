/*
 * Builds the TV player by loading an implementation class from the alvilin_tv_player plugin under
 * the key player_class_name. It tries PluginDexLoader.loadClasses first and uses
 * loadClassesFallback only when that finds no class or throws. The class is then instantiated
 * through its public (Context) constructor. Every failure is printed and ends in a null player, so
 * callers must handle null.
 */
package com.alvilin.plugincenter.player;

import android.content.Context;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.plugincenter.PluginDexLoader;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlayerFactory {

    public static AbstractTVPlayer createPlayer(Context context) {
        Class<AbstractTVPlayer> playerClass = loadPlayerClass(context);
        AbstractTVPlayer player = null;
        if (playerClass != null) {
            try {
                // getConstructor finds public constructors only; a missing constructor, a throwing
                // constructor or a failed instantiation is caught below and leaves player null.
                Constructor<AbstractTVPlayer> constructor = playerClass.getConstructor(Context.class);
                player = constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    /**
     * Catching Throwable also covers class-loading errors, so any problem with the primary source
     * falls through to the fallback loader.
     */
    private static Class<AbstractTVPlayer> loadPlayerClass(Context context) {
        try {
            List<String> classNames = new ArrayList<String>();
            classNames.add("player_class_name");
            Map map = PluginDexLoader.loadClasses(context, "alvilin_tv_player", classNames);
            if (!CollectionUtil.isEmpty(map)) {
                Class cls = (Class) map.get("player_class_name");
                if (cls != null) {
                    return cls;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return loadFallbackPlayerClass(context);
    }

    private static Class<AbstractTVPlayer> loadFallbackPlayerClass(Context context) {
        try {
            List<String> classNames = new ArrayList<String>();
            classNames.add("player_class_name");
            Map map = PluginDexLoader.loadClassesFallback(context, "alvilin_tv_player", classNames);
            if (!CollectionUtil.isEmpty(map)) {
                Class cls = (Class) map.get("player_class_name");
                if (cls != null) {
                    return cls;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
