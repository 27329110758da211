/*
 * Drives the music stream volume of AudioManager in whole levels from 0 to the stream maximum,
 * with a mute that remembers the level to return to. Key handling, mute and direct level setting
 * all go through setVolume. It clamps the level, writes the stream, rereads the level and then
 * calls the listener, so setListener must run before any volume change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public final class VolumeHelper {
    // 音量控制
    private AudioManager audioManager;
    // 计算最大和当前音量级别
    private float volumeRatio;
    private int currentLevel;
    private int maxLevel;
    /**
     * The level restored when leaving mute. It starts at 1 if the stream is already silent at
     * construction.
     */
    private int muteLevel;

    private VolumeChangeListener listener;

    public interface VolumeChangeListener {
        void onUpdateUI();
    }

    public VolumeHelper(Context context) {
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        maxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeRatio = (float) maxLevel / maxLevel;
        refreshLevel();

        if (isMuted()) {
            muteLevel = 1;
        }
    }

    public void setListener(VolumeChangeListener changeListener) {
        listener = changeListener;
    }

    private void setVolume(int index, boolean updateProgress) {
        if (isMuted()) {
            // While muted, every key-driven call and any setLevel of 0 or less restore muteLevel
            // instead. For example, with level 5 muted, a second mute call sets 5 again.
            if ((updateProgress && index <= 0) || (!updateProgress)) {
                index = muteLevel;
            }
        }

        if (index < 0) {
            index = 0;
        } else if (index > maxLevel) {
            index = maxLevel;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (index * volumeRatio), 0);
        // currentLevel still holds the level from before this change, so muting from 5 stores 5 in
        // muteLevel. While muted, muteLevel is left alone.
        if (!isMuted()) {
            muteLevel = this.currentLevel;
        }
        refreshLevel();
        listener.onUpdateUI();
    }

    public void refreshLevel() {
        int tmp = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Any remainder of the division rounds the level up.
        this.currentLevel = (int) (tmp / volumeRatio);
        if (tmp % volumeRatio > 0) {
            currentLevel += 1;
        }
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isMuted() {
        return this.currentLevel == 0 ? true : false;
    }

    public void increaseVolume() {
        setVolume(currentLevel + 1, false);
    }

    public void decreaseVolume() {
        // While muted, volume-down acts only if muteLevel is above 1, and then restores that level
        // through setVolume.
        if (!isMuted() || muteLevel > 1) {
            setVolume(this.currentLevel - 1, false);
        }
    }

    public void muteVolume() {
        setVolume(0, false);
    }

    public void setLevel(int level) {
        setVolume(level, true);
    }

    public boolean handleKey(KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                increaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                decreaseVolume();
                break;
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                muteVolume();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public static boolean isVolumeKey(KeyEvent event) {
        // True for the same four keys that handleKey acts on.
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
