/*
 * Static entry point for media. It starts the media SDK through TencentMedia, relays readiness to
 * registered listeners, and picks a player for each source. The plug-in player from PlayerFactory
 * is fetched on first need and cached once found, and the assist listener is applied to it whether
 * it was set before or after that. When no plug-in player exists or it refuses a source, the
 * source's media_type field chooses a Tencent player; getQQSdkAdapter always yields null.
 */
package com.alvilin.media;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.media.tencent.QQSdkAdapter;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.media.tencent.player.tvplayer.QQTVPlayer;
import com.alvilin.media.tencent.player.videoplayer.QQVideoPlayer;
import com.alvilin.plugincenter.media.factories.PlayerFactory;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaManager {
    private static final String TAG = "MediaManager";
    private static final String FLAG_ALVILIN_MEDIA_PLAYER = "alvilin_media_player";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String MEDIA_CAROUSEL = "carousel";
    public static final String MEDIA_VIDEO = "video";
    public static final String MEDIA_LIVE_PROGRAM = "live_program";

    private static BasicMediaPlayer sAlvilinPlayer;
    private static BasicMediaPlayer.OnAssistListener sAssistListener;
    private static BasicMediaParser.OnParseEventListener sParseEventListener;
    
    private MediaManager() {
    }

    /** Told once the media SDK that asyncInitMediaAdapter starts is ready. */
    public interface OnMediaReadyListener extends TencentMedia.OnMediaReadyListener {
    }

    /**
     * Copy-on-write so the ready callback can iterate while listeners are added or removed on
     * other threads.
     */
    private static final List<OnMediaReadyListener> sReadyListeners =
            new CopyOnWriteArrayList<OnMediaReadyListener>();

    public static void setOnMediaReadyListener(OnMediaReadyListener listener) {
        // A null or already registered listener is skipped, so each listener is called at most
        // once per ready event.
        if (listener != null && !sReadyListeners.contains(listener)) {
            sReadyListeners.add(listener);
        }
    }

    public static void removeOnMediaReadyListener(OnMediaReadyListener listener) {
        sReadyListeners.remove(listener);
    }

    /**
     * Starts the media SDK (once, through TencentMedia). When it is ready, every listener then
     * registered hears onMediaReady on the main thread.
     */
    public static void asyncInitMediaAdapter() {
        TencentMedia.asyncInitMedia(new TencentMedia.OnMediaReadyListener() {
            @Override
            public void onMediaReady() {
                // Only listeners registered at the moment of the callback hear it; one added later
                // is not told afterwards.
                for (OnMediaReadyListener listener : sReadyListeners) {
                    listener.onMediaReady();
                }
            }
        });
    }

    public static String getQua() {
        return TencentMedia.getQua();
    }

    public static String getGuid() {
        return TencentMedia.getGuid();
    }

    /**
     * The video SDK bridge of the root media adapter. No root media adapter is bundled with the
     * program (it came as a plug-in), so there is none: callers go on as without the SDK.
     */
    public static QQSdkAdapter getQQSdkAdapter(Context context) {
        return null;
    }
    
    public static void setOnAssistListener(BasicMediaPlayer.OnAssistListener listener) {
        sAssistListener = listener;
        // An existing plug-in player gets the new listener at once; otherwise
        // getAlvilinMediaPlayer applies sAssistListener when it creates one.
        if(null != sAlvilinPlayer) {
            sAlvilinPlayer.setOnAssistListener(sAssistListener);
        }
    }
    
    /** Kept for the media parsers: the app's listener for their events. */
    public static void setOnParseEventListener(BasicMediaParser.OnParseEventListener listener) {
        sParseEventListener = listener;
    }

    /** The player for a source not known yet: the plug-in player, else the video player. */
    public static BasicMediaPlayer getMediaPlayer(Context context) {
        BasicMediaPlayer player = getAlvilinMediaPlayer();
        return null != player ? player : new QQVideoPlayer(context);
    }

    public static BasicMediaPlayer getMediaPlayer(Context context, JSONObject source) {
        BasicMediaPlayer player = getAlvilinMediaPlayer();
        // The plug-in player is used whenever it exists and accepts the source; otherwise
        // media_type decides.
        if(null == player || false == player.supportSource(source)) {
            player = null;
            // For example, "carousel" gives a QQTVPlayer, "video" or "live_program" gives a
            // QQVideoPlayer, and a missing or other type matches no branch, so the result is null.
            String mediaType = source.optString(KEY_MEDIA_TYPE);
            if(MEDIA_CAROUSEL.equals(mediaType)) {
                player = new QQTVPlayer(context);
            }else if(MEDIA_VIDEO.equals(mediaType)) {
                player = new QQVideoPlayer(context);
            } else if(MEDIA_LIVE_PROGRAM.equals(mediaType)) {
                player = new QQVideoPlayer(context);
            }
        }
        return player;
    }

    /**
     * True when the source will go to a Tencent player or when the plug-in player reports
     * multiple-decoder support for it; false only when the plug-in player takes the source and
     * reports none.
     */
    public static boolean supportMultipleDecoder(JSONObject source) {
        BasicMediaPlayer player = getAlvilinMediaPlayer();
        return null == player || false == player.supportSource(source)
                || player.supportMultipleDecoder(source);
    }
    
    /**
     * Synchronized so concurrent callers create at most one plug-in player. A null from the
     * factory is not cached, so the factory is asked again on the next call.
     */
    private synchronized static BasicMediaPlayer getAlvilinMediaPlayer() {
        if(null != sAlvilinPlayer) {
            return sAlvilinPlayer;
        }
        sAlvilinPlayer = PlayerFactory.getBasicMediaPlayer(ApplicationInfo.getContext(), FLAG_ALVILIN_MEDIA_PLAYER);
        if(null != sAlvilinPlayer) {
            sAlvilinPlayer.setOnAssistListener(sAssistListener);
        }
        return sAlvilinPlayer;
    }
}
