/*
 * Stands in for the player plug-in ("alvilin_media_player") that the plug-in player factory loads:
 * no decoder and no picture. It reads the source's HLS playlist over HTTP, takes its length from
 * the #EXTINF lines, reports prepared (or an error for a playlist it cannot read), and while playing
 * moves the position with the clock, reporting it each second, until the end (completion). A live
 * channel's source that is no HTTP address (a carousel channel) is first resolved into the address
 * to play through the app's parse manager (the carousel root parser plug-in), as the app's own live
 * video view does; a live programme's stream (media_type live_program, its sid and pid) by the live
 * programme server that the URL parameter live_program_stream names (the stand-in server).
 */
package stub.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.plugincenter.parsers.ParseManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class StandInMediaPlayer extends BasicMediaPlayer {
    private static final int TICK = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final View videoView;
    private int state = STATE_IDLE;
    private JSONObject source;
    private long duration;
    /** Position at the last start, pause or seek, and the clock then. */
    private long position;
    private long since;
    private int historyPosition;
    private int decoderType = DEFAULT_MEDIA_PLAYER;
    private int displayMode;
    private boolean singleLoop;
    private int width;
    private int height;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private OnPositionChangeListener positionListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = getCurrentPosition();
            if (positionListener != null) {
                positionListener.onPositionChanged((int) now, (int) duration);
            }
            if (now >= duration && singleLoop) {
                position = 0;
                since = SystemClock.uptimeMillis();
            } else if (now >= duration) {
                state = STATE_PLAYBACK_COMPLETED;
                position = duration;
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
                return;
            }
            main.postDelayed(this, TICK);
        }
    };

    public StandInMediaPlayer(Context context) {
        super(context);
        this.context = context;
        videoView = new View(context);
        videoView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean supportSource(JSONObject data) {
        return address(data).startsWith("http") || isLiveProgram(data);
    }

    @Override
    public void setDataSource(JSONObject dataSource) {
        main.removeCallbacks(tick);
        source = dataSource;
        state = STATE_PREPARING;
        position = 0;
        final JSONObject asked = dataSource;
        final String url = address(dataSource);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = playlistLength(url.startsWith("http") ? url : resolve(asked));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != source || state != STATE_PREPARING) {
                            return;
                        }
                        if (length <= 0) {
                            state = STATE_ERROR;
                            if (errorListener != null) {
                                errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        duration = length;
                        position = Math.min(historyPosition, length);
                        state = STATE_PREPARED;
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(null, HIDE_LOADING);
                        }
                        if (preparedListener != null) {
                            preparedListener.onPrepared(null);
                        }
                    }
                });
            }
        }, "stand-in-player").start();
    }

    /** The source's address: live TV names it "source", a source's play arguments "play_url". */
    private static String address(JSONObject data) {
        return data == null ? "" : data.optString("url", data.optString("source", data.optString("play_url")));
    }

    private static boolean isLiveProgram(JSONObject data) {
        return data != null && "live_program".equals(data.optString("media_type"));
    }

    /**
     * The address to play of a live source: a live programme's stream from the live programme
     * server, a channel's from the parse manager; "" when none answers.
     */
    private String resolve(JSONObject data) {
        try {
            if (isLiveProgram(data)) {
                return UrlParamsModel.getHttpUrl("live_program_stream", "pid=" + URLEncoder.encode(data.optString("pid"), "UTF-8")
                        + "&sid=" + URLEncoder.encode(data.optString("sid"), "UTF-8"));
            }
            JSONObject task = new JSONObject().put("context", context).put("url", address(data));
            JSONObject parsed = ParseManager.parseTv(context, task);
            return parsed == null ? "" : parsed.optString("playUrl");
        } catch (Exception e) {
            return "";
        }
    }

    /** Milliseconds of media in an HLS playlist (the sum of its #EXTINF durations); 0 if unreadable. */
    static long playlistLength(String url) {
        double seconds = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                return 0;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                }
            }
            in.close();
        } catch (Exception e) {
            return 0;
        }
        return (long) (seconds * 1000);
    }

    @Override
    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
            if (state == STATE_PLAYBACK_COMPLETED) {
                position = 0;
            }
            state = STATE_PLAYING;
            since = SystemClock.uptimeMillis();
            main.removeCallbacks(tick);
            main.post(tick);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_PLAYING) {
            position = getCurrentPosition();
            state = STATE_PAUSED;
            main.removeCallbacks(tick);
        }
    }

    @Override
    public void stop() {
        main.removeCallbacks(tick);
        if (state != STATE_IDLE && state != STATE_ERROR) {
            position = getCurrentPosition();
            state = STATE_STOPPED;
        }
    }

    @Override
    public void release() {
        stop();
        state = STATE_IDLE;
        source = null;
    }

    @Override
    public void seekTo(int pos) {
        position = Math.max(0, Math.min(pos, duration));
        since = SystemClock.uptimeMillis();
        if (seekListener != null) {
            seekListener.onSeekComplete(null);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_PLAYING) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - since);
        }
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public void changeDefinition(String dataSource) {
    }

    @Override
    public void switchDefinition(String definition) {
    }

    @Override
    public void switchToDefinition(int index) {
    }

    @Override
    public boolean canSwitchDefinition() {
        return true;
    }

    @Override
    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    @Override
    public int getDecoderType() {
        return decoderType;
    }

    @Override
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public void setIsSkipHeaderAndTailer(boolean isSkipHead) {
    }

    @Override
    public int getVideoHeader() {
        return 0;
    }

    @Override
    public int getVideoTailer() {
        return 0;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStop() {
        pause();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public void setVisibility(int visibility) {
        videoView.setVisibility(visibility);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setSingleLoop(boolean singleLoop) {
        this.singleLoop = singleLoop;
    }

    @Override
    public void setHistoryPlayPosition(int playPosition) {
        historyPosition = Math.max(0, playPosition);
    }

    @Override
    public void setOnAdChangeCallback(OnAdChangeCallback callback) {
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnPlayerEventListener(OnVideoPlayEventListener listener) {
    }

    @Override
    public void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener listener) {
    }

    @Override
    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        positionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
    }

    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public float getFrameRate() {
        return 25f;
    }

    /** The factory shares one player: its view moves to the layout that asks last. */
    @Override
    public View getVideoView() {
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        return videoView;
    }
}
