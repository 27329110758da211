/*
 * Wraps three MediaPlayer methods that are looked up by reflection: getCacheSize, setCacheSize and
 * getBitRate. The lookup runs once, from the constructor, and mAvailable becomes true only if all
 * three are found. Each wrapper then invokes its method on the given player. It returns 0 or false
 * when the methods are missing, the player is null, or the call throws one of the caught
 * reflection exceptions. getPercentToPlayPoint returns 0 without consulting any player.
 */
package com.belviza.tvlive.util;

import android.media.MediaPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/* 提供的API 有隐藏的API implement */
public class AllWinnerCacheOperator {

    // add for AllWinner BufferStream
    private Method mGetCacheSize;
    private Method mSetCacheSize;
    private Method mGetBitRate;
    /**
     * Stays false unless every lookup in create() succeeds.
     */
    private boolean mAvailable = false;
    
    public AllWinnerCacheOperator() {
        create();
    }
    
    public void create() {
        try {
            mGetCacheSize = MediaPlayer.class.getMethod("getCacheSize");
            mSetCacheSize = MediaPlayer.class.getMethod("setCacheSize", int.class, int.class, int.class);
            mGetBitRate = MediaPlayer.class.getMethod("getBitRate");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Returning here keeps mAvailable false even when earlier lookups succeeded, so every
            // wrapper falls back to its default.
            return;
        }
        mAvailable = true;    
    }
    
    public int getBitRate(MediaPlayer mp) {
        int rate = 0;
        if (mAvailable && mp != null) {
            try {
                rate = (Integer) mGetBitRate.invoke(mp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return rate;
    }
    
    public int getCacheSize(MediaPlayer mp) {
        int cacheSize = 0;
        if (mAvailable && mp != null) {
            try {
                cacheSize = (Integer) mGetCacheSize.invoke(mp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return cacheSize;
    }

    /**
     * Returns 0 on every call and takes no player.
     */
    public int getPercentToPlayPoint() {
        int cacheSize = 0;
        return cacheSize;
    }
    
    public boolean isAvailable() {
        return mAvailable;
    }
    
    public boolean setCacheSize(MediaPlayer mp, int cache, int percent, int low_water_level) {
        boolean ret = false;
        if (mAvailable && mp != null) {
            try {
                // The hidden method receives cache, then low_water_level, then percent, which
                // differs from this method's parameter order.
                ret = (Boolean) mSetCacheSize.invoke(mp, cache, low_water_level, percent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
