/*
 * Plays the videos of one tab full screen, starting at the position WeiShiActivity passes and
 * returning the final position as the result on back. The item list is re-read from the
 * ProgramManager singleton by tag on each move. Keys, taps, flings, playback completion and the
 * error retry all move through switchItem, which changes currentPosition, may request the next
 * page, queues a thumbnail preload on a static background thread and refreshes the left, center
 * and right previews. The caller then asks ProgramManager for play urls. onPlayUrlsLoaded plays
 * the first non-empty url for the item that is still current, and onError steps through the
 * remaining urls before showing an error and moving on.
 */
package com.alvilin.weishi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtils;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.launcher.Launcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.PreloadParams;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.weishi.manager.ProgramManager;
import com.alvilin.weishi.model.VideoItem;
import com.alvilin.weishi.view.WeiShiPlayView;

import java.util.ArrayList;
import java.util.List;

public class WeiShiPlayActivity extends AlvilinActivity implements View.OnKeyListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPreparedListener,
        ProgramManager.PlayListener {

    private WeiShiPlayView playView;
    private ProgramManager programManager;

    /**
     * Static and started once in the static initializer; this is a separate thread from
     * WeiShiActivity's, though both share the name.
     */
    private static HandlerThread preloadThread = new HandlerThread("PreloadThread");
    /**
     * Handles only code 28673, sent by switchItem. It also reassigns the items field from the
     * preload thread.
     */
    private Handler preloadHandler = new Handler(preloadThread.getLooper()) {
        @Override
        public final void handleMessage(Message message) {
            List<String> urls = null;
            try {
                switch (message.what) {
                    case 28673: {
                        PreloadParams param = (PreloadParams) message.obj;
                        items = programManager.getItems(tag);
                        if (items != null) {
                            int dataCount = items.size();
                            urls = new ArrayList<String>();
                            int preloadStart = param.startPosition;
                            int preloadEnd = param.endPosition;
                            int dir = param.direction;
                            // Clamps the window to 0..dataCount, with end exclusive. A backward
                            // window start -3, end -1 clamps to 0 and -1 and collects nothing.
                            if (preloadStart < 0) {
                                preloadStart = 0;
                            }
                            if (preloadEnd > dataCount) {
                                preloadEnd = dataCount;
                            }
                            // Direction 0 collects upward from start. Any other value collects
                            // downward from end-1, so the item nearest the current one comes first
                            // and is also passed as preload's first argument. Window 2..4 backward
                            // gives items 3, 2.
                            if (dir == 0) {
                                for (int i = preloadStart; i < preloadEnd; i++) {
                                    urls.add(items.get(i).url);
                                }
                            } else {
                                for (int i = preloadEnd - 1; i >= preloadStart; i--) {
                                    urls.add(items.get(i).url);
                                }
                            }
                        }
                        if (urls != null && urls.size() > 0) {
                            playView.getImageLoader().preload(urls.get(0), urls);
                        }
                        Log.v("WeiShi", "handle MSG_PRELOAD message");
                        break;
                    }
                    default: {
                        Log.w("WeiShi", "unknown message: " + message.what);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The item whose urls were last requested; onPlayUrlsLoaded ignores results for any other
     * item.
     */
    private VideoItem currentItem;
    private ArrayList<VideoItem> items;
    /**
     * Index into this tab's items; it is sent back to WeiShiActivity in onBackPressed.
     */
    private int currentPosition;
    private String tag;
    private int preloadDirection = 0;// 0 向前 1向后
    /**
     * Read once in onCreate; when true, volume and up/down keys always go to the default handling.
     */
    private boolean useSystemVolume = false;

    /**
     * Candidate play urls for currentItem. urlIndex is the index of the one playing: -1 until
     * onPlayUrlsLoaded picks one, then advanced by onError.
     */
    private ArrayList<String> sourceUrls;
    private int urlIndex = -1;

    static {
        preloadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weishi_play_layout);
        playView = (WeiShiPlayView) findViewById(R.id.weishi_play_layout);

        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        // The position defaults to 0. If it is out of range, currentItem stays null, but playback
        // setup still runs.
        currentPosition = intent.getIntExtra("position", 0);

        programManager = ProgramManager.getInstance();
        programManager.setPlayListener(this);
        playView.setTagInfo(tag);
        useSystemVolume = AbsMediaPlayer.isUseSystemVolume();
        items = programManager.getItems(tag);
        // With no list for the tag there is nothing to play, so the activity finishes. Listeners
        // are set before startPlayback, and refreshNeighbors(false) fills the previews without a
        // fade. Urls are requested in onResume, which follows.
        if (items != null) {
            int count = items.size();
            if (currentPosition >= 0 && currentPosition < count) {
                currentItem = items.get(currentPosition);
            }
            Logger.d("WeiShi", "current tag:" + tag + " current position:" + currentPosition);
            playView.setOnBufferingUpdateListener(this);
            playView.setOnCompletionListener(this);
            playView.setOnErrorListener(this);
            playView.setOnPreparedListener(this);
            playView.startPlayback();
            playView.setVideoKeyListener(this);
            refreshNeighbors(false);
        } else {
            Logger.always("WeiShi", "do not contains tag:" + tag + ", it must some error occur!");
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector first and reach the default handling only when no tap
        // zone or fling matched.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    float x = e.getX();
                    if (x - Launcher.screenWidth * 2f / 3 > 0) {
                        try {
                            switchItem(false, true);
                            currentItem = items.get(currentPosition);
                            programManager.requestPlayUrls(tag, currentItem, currentPosition);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    } else if (x - Launcher.screenWidth / 3f < 0) {
                        try {
                            switchItem(false, false);
                            currentItem = items.get(currentPosition);
                            programManager.requestPlayUrls(tag, currentItem, currentPosition);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    } else {
                        return super.onSingleTapUp(e);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    boolean flag = false;
                    int dx = (int) (e2.getX() - e1.getX());
                    int dy = (int) (e2.getY() - e1.getY());
                    boolean isVertical = Math.abs(dy) >= Math.abs(dx);
                    // A fling must travel more than 80 px along its main axis. Vertical: down
                    // hides the volume, up shows it. Horizontal: a rightward drag goes to the
                    // previous item, a leftward drag to the next; dx -120, dy 30 plays the next.
                    if (isVertical && Math.abs(dy) > 80) {
                        if (dy > 0) {
                            playView.setVolumeShown(false);
                        } else {
                            playView.setVolumeShown(true);
                        }
                        flag = true;
                    } else if (!isVertical && Math.abs(dx) > 80) {
                        flag = true;
                        if (dx > 0) {
                            try {
                                switchItem(false, false);
                                currentItem = items.get(currentPosition);
                                programManager.requestPlayUrls(tag, currentItem, currentPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                switchItem(false, true);
                                currentItem = items.get(currentPosition);
                                programManager.requestPlayUrls(tag, currentItem, currentPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return flag;
                }
            });

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests urls for currentItem, including the first one after onCreate; the
        // answer comes back through onPlayUrlsLoaded.
        programManager.requestPlayUrls(tag, currentItem, currentPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playView.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears delayed switches and preloads so neither runs after the activity is gone.
        controlHandler.removeCallbacksAndMessages(null);
        preloadHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK; WeiShiActivity reads "position" with request code 1 to
        // reselect the item.
        Intent intent = new Intent();
        intent.putExtra("position", currentPosition);
        setResult(-1, intent);
        super.onBackPressed();
    }

    /**
     * Sets the center to the current item, the left to the previous item (null at 0), and the
     * right to the next item, wrapping to 0 at the last index. With 5 items at position 4, left is
     * 3 and right is 0. With one item, (0+1)%1 makes the right preview the item itself.
     */
    private void refreshNeighbors(boolean shouldFade) {
        items = programManager.getItems(tag);
        if (items != null) {
            int count = items.size();
            if (currentPosition >= 0 && currentPosition < count) {
                VideoItem currentItem = items.get(currentPosition);
                playView.setCenterItem(currentItem);
                if (currentPosition == 0) {
                    playView.setLeftItem(null);
                    playView.setRightItem(items.get((currentPosition + 1) % count));
                } else if (currentPosition == count - 1) {
                    playView.setLeftItem(items.get(currentPosition - 1));
                    playView.setRightItem(items.get(0));
                } else {
                    playView.setRightItem(items.get(currentPosition + 1));
                    playView.setLeftItem(items.get(currentPosition - 1));
                }
                playView.startSwitchAnimation(shouldFade);
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Default is true so a handled volume key returns consumed. playView.dispatchVolumeKey
        // gets false on key down and true on key up, and the volume controls are shown only after
        // a handled down. Unhandled keys go to super.
        boolean isConsumed = true;
        int keycode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!useSystemVolume && playView.dispatchVolumeKey(keycode, event, false)) {
                        playView.setVolumeControlsVisible(true);
                        return isConsumed;
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keycode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!useSystemVolume && playView.dispatchVolumeKey(keycode, event, true)) {
                        return isConsumed;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keycode, KeyEvent event) {
        try {
            Logger.d("WeiShi", "onkey -  " + keycode);
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        playView.togglePlayback();
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        Logger.d("WeiShi", "left key pressed play prev ");
                        if (event.getRepeatCount() > 0) {
                            switchItem(true, false);
                            keyRepeatState = 1;
                        } else {
                            postKeyMessage(24578, 250);
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        Logger.d("WeiShi", "right key pressed play next ");
                        if (event.getRepeatCount() > 0) {
                            switchItem(true, true);
                            keyRepeatState = 1;
                        } else {
                            postKeyMessage(24577, 250);
                        }
                        break;
                    }
                    default:
                        // Other keys on down are not consumed.
                        return false;
                }
                return true;
            } else if (action == KeyEvent.ACTION_UP) {
                // On release after a held switch, switch mode ends and urls are requested only for
                // the item finally reached. A release without a held switch returns false.
                if (keyRepeatState == 1) {
                    keyRepeatState = 0;
                    Logger.d("WeiShi", "playCurrent ---- position :" + currentPosition);
                    playView.setSwitchMode(false);
                    currentItem = items.get(currentPosition);
                    programManager.requestPlayUrls(tag, currentItem, currentPosition);
                    return true;

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 1 after a held-key switch and 0 otherwise; it is reset on the next key up.
     */
    private int keyRepeatState = 0;
    /**
     * Created without a looper argument, so it runs on the thread that built the activity. 24577
     * moves next, 24578 moves previous, and 24579 moves next after a play error and hides the
     * error view; each then requests urls.
     */
    private Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24577: {
                    try {
                        switchItem(false, true);
                        currentItem = items.get(currentPosition);
                        programManager.requestPlayUrls(tag, currentItem, currentPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 24578: {
                    try {
                        switchItem(false, false);
                        currentItem = items.get(currentPosition);
                        programManager.requestPlayUrls(tag, currentItem, currentPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 24579: {
                    try {
                        switchItem(false, true);
                        currentItem = items.get(currentPosition);
                        programManager.requestPlayUrls(tag, currentItem, currentPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    playView.setPlayErrorVisible(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void postKeyMessage(int what, long delayTime) {
        // Removes a pending message with the same code so only the latest delay counts.
        controlHandler.removeMessages(what);
        controlHandler.sendEmptyMessageDelayed(what, delayTime);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        // Tries the next url while one remains after urlIndex: with 3 urls, errors move the index
        // 0 to 1 to 2. An empty next url is not played, but the index still advances. At the last
        // url the error view shows and 24579 moves on after 1000 ms. With no urls loaded, nothing
        // happens.
        if (sourceUrls != null) {
            int size = sourceUrls.size();
            Logger.d("WeiShi", "source size --- " + size + " curr url index " + urlIndex);
            if (urlIndex >= 0 && urlIndex < size - 1) {
                urlIndex++;
                String src = sourceUrls.get(urlIndex);
                if (!StringUtils.isEmpty(src)) {
                    playView.playUrl(src);
                    Logger.d("WeiShi", "some error occur change to path : " + src);
                }
            } else {
                playView.setPlayErrorVisible(true);
                postKeyMessage(24579, 1000);
                Logger.always("WeiShi", "play error : " + what);
            }
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Logger.d("WeiShi", "onBufferingUpdate~~~~~~~~~~~~");
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        // After 100 ms moves to the next item. At the last item with no further page this wraps to
        // 0.
        playView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    switchItem(false, true);
                    currentItem = items.get(currentPosition);
                    programManager.requestPlayUrls(tag, currentItem, currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d("WeiShi", "Completion play next!");
            }
        }, 100);
    }

    /**
     * isLongclicked only sets the switch mode, to its negation, and every path re-reads the list
     * by tag first. setViewMode receives the position before the move.
     */
    private void switchItem(boolean isLongclicked, boolean isNext) {
        playView.pausePlayback();
        items = programManager.getItems(tag);
        if (items != null) {
            playView.setViewMode(currentPosition);
            int count = items.size();
            if (isNext) {
                playView.setSwitchMode(!isLongclicked);
                // Moving forward from 0..count-2 increments. If fewer than 5 items then remain and
                // the last item has state 1, the next page is requested; with count 20, 15 becomes
                // 16 and 20-16=4 triggers a request. At the last index, state 1 keeps the position
                // and requests a page; otherwise playback wraps to 0.
                if (currentPosition < count - 1 && currentPosition >= 0) {
                    ++currentPosition;
                    if (count - currentPosition < 5) {
                        VideoItem vi = items.get(count - 1);
                        if (vi != null && vi.state == 1) {// 约定准备下一页
                            programManager.loadNextPage(tag, vi);
                        }
                    }
                } else {
                    VideoItem vi = items.get(count - 1);
                    if (vi != null && vi.state == 1) {
                        currentPosition = count - 1;
                        programManager.loadNextPage(tag, vi);
                    } else {
                        currentPosition = 0;
                    }
                }
            } else {
                // Moving back decrements from 1..count-1; otherwise the position becomes 0 with
                // switch mode off.
                if (currentPosition > 0 && currentPosition < count) {
                    playView.setSwitchMode(!isLongclicked);
                    --currentPosition;
                } else {
                    playView.setSwitchMode(false);
                    currentPosition = 0;
                }
            }

            // The end is exclusive in the preload handler. Next to 5 gives 6..8, items 6 and 7.
            // Previous to 5 gives 2..4, items 3 and 2.
            int preloadStart = 0;
            int preloadEnd = 0;
            if (isNext) {
                preloadDirection = 0;
                preloadStart = currentPosition + 1;
                preloadEnd = preloadStart + 2;
            } else {
                preloadDirection = 1;
                preloadEnd = currentPosition - 1;
                preloadStart = preloadEnd - 2;
            }
            Message message = preloadHandler.obtainMessage(28673, new PreloadParams(preloadStart,
                    preloadEnd, preloadDirection));
            // Drops a queued preload that has not run yet so only the newest window is handled.
            preloadHandler.removeMessages(28673);
            preloadHandler.sendMessage(message);
            Logger.always("WeiShi", "preload image start:" + preloadStart + " end:" + preloadEnd
                    + " direction:" + preloadDirection + " mcrrposition:" + currentPosition);
            // The switch animation fades only when moving forward.
            refreshNeighbors(isNext);
        }
    }

    @Override
    public final void onPlayUrlsLoaded(final ArrayList<String> srcUrls, final VideoItem item) {
        // Posted on playView with no delay so the work runs on the view's thread. Results for an
        // item no longer current are ignored. The first non-empty url plays and its index is kept
        // for onError. If none qualifies, nothing plays and urlIndex keeps its old value.
        playView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (item != null && item.equals(currentItem)) {
                    sourceUrls = srcUrls;
                    if (sourceUrls != null && !sourceUrls.isEmpty()) {
                        int len = sourceUrls.size();
                        for (int i = 0; i < len; i++) {
                            String src = sourceUrls.get(i);
                            if (!StringUtils.isEmpty(src)) {
                                urlIndex = i;
                                playView.playUrl(src);
                                break;
                            }
                        }
                    }
                }
            }
        }, 0);
    }

    @Override
    public final void onPlayUrlsLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error view is shown on the UI thread.
                playView.showError();
            }
        });
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        // Records one play per prepared stream for this tag through DataStatistics.
        playView.prepareSwitch();
        DataStatistics.weishiPlayTimes(this, tag);
    }
}
