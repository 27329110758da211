/*
 * Base for media adapters, where each subclass must supply a player for a given context. Static
 * helpers pass a media module string to the player and adapter factories, compute MD5 hashes of
 * streams, files and strings, and report the CPU architecture. In this base class the constructor
 * and the parser setter have no effect.
 */
package com.alvilin.plugincenter.media.adapter;

import android.content.Context;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.Md5Util;
import com.alvilin.media.tencent.QQSdkAdapter;
import com.alvilin.plugincenter.media.factories.AdapterFactory;
import com.alvilin.plugincenter.media.factories.PlayerFactory;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import java.io.File;
import java.io.InputStream;

public abstract class BasicMediaAdapter {
    /**
     * This key is paired with one of the three MEDIA_* values below, but this class itself never
     * reads them.
     */
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String MEDIA_CAROUSEL = "carousel";
    public static final String MEDIA_VIDEO = "video";
    public static final String MEDIA_LIVE_PROGRAM = "live_program";

    public BasicMediaAdapter(Context context) {

    }

    public abstract BasicMediaPlayer getBasicMediaPlayer(Context context);

    public void setBasicMediaParser(BasicMediaParser parser) {

    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle null.
     */
    public QQSdkAdapter getQQSdkAdapter() {
        return null;
    }

    /**
     * Both factory helpers pass mediaModule through unchanged, so the factory classes decide which
     * module string maps to which implementation.
     */
    public static BasicMediaPlayer createBasicMediaPlayer(Context context, String mediaModule) {
        return PlayerFactory.getBasicMediaPlayer(context, mediaModule);
    }

    public static BasicMediaAdapter createBasicMediaAdapter(Context context, String mediaModule) {
        return AdapterFactory.getBasicMediaAdapter(context, mediaModule);
    }

    /**
     * The stream and file variants hash the bytes they read, while getMd5OfString hashes the given
     * string.
     */
    public static String getMD5StringOfInputStream(InputStream inputStream) {
        return Md5Util.getMD5StringOfInputStream(inputStream);
    }

    public static String getMD5StringOfFile(File file) {
        return Md5Util.getMD5StringOfFile(file);
    }

    public static String getMd5OfString(String original) {
        return Md5Util.getMD5ofStr(original);
    }

    public static boolean isArmPlatform() {
        return DeviceCompatibilitySetting.isArmPlatform();
    }

    public static boolean isX86Platform() {
        return DeviceCompatibilitySetting.isX86Platform();
    }
}
