/*
 * Reads and changes the music stream volume through AudioManager, caching the current level and a
 * remembered lastLevel so that mute works as a toggle. The mute, up, down and explicit-level paths
 * all go through applyLevel, which writes the stream, re-reads it with refreshLevel and then calls
 * the listener. For that reason setListener must be called before any volume change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public final class VolumeController {
	public interface VolumeUpdateListener {
		void onUpdateUI();
	}
	
	private AudioManager audioManager;
	private VolumeUpdateListener listener;
	
	private int level;
	private int maxLevel;
	private int lastLevel;
	private float stepSize;
	
	public VolumeController(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A value divided by itself gives 1 for any positive maxLevel, so each level equals a
		// stream volume.
		stepSize = (float)maxLevel / (float)maxLevel;
		refreshLevel();
		if (isMuted()) {
			lastLevel = 1;
		}
	}
	
	public void setListener(VolumeUpdateListener listener) {
		this.listener = listener;
	}
	
	private void applyLevel(int newLevel, boolean send) {
		// While muted, key actions restore lastLevel: with level 0 and lastLevel 5, increaseVolume
		// or mute writes 5. A positive setVolumeLevel value is used as given.
		if (isMuted() && (!send || newLevel <= 0)) {
			newLevel = lastLevel;
		}
		// range limit
		if (newLevel < 0) {
			newLevel = 0;
		} else if (newLevel > maxLevel) {
			newLevel = maxLevel;
		}
		
		int stepLevel = (int)(newLevel * stepSize);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stepLevel,
				0);
		if (!isMuted()) {
			// Saves the level from before this change, so muting from 7 leaves lastLevel at 7;
			// this must run before refreshLevel.
			lastLevel = level;
		}
		refreshLevel();
		listener.onUpdateUI();
	}

	public void refreshLevel() {
		int stepLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int remainder = (int) (stepLevel / stepSize);
		// Rounds up to a whole number of steps.
		level = stepLevel % stepSize > 0 ? (remainder + 1) : remainder;
	}

	public int getLevel() {
		return level;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public boolean isMuted() {
		return level == 0;
	}

	public void increaseVolume() {
		applyLevel(level + 1, false);
	}

	public void decreaseVolume() {
		// While muted, down does nothing if lastLevel is 1 or less; otherwise it restores
		// lastLevel.
		if(!isMuted() || lastLevel > 1)
			applyLevel(level - 1, false);
	}

	public void mute() {
		applyLevel(0, false);
	}

	/**
	 * @param volume
	 *            [0, maxLevel]
	 */
	public void setVolumeLevel(int volume) {
		applyLevel(volume, true);
	}

	public boolean onKeyEvent(KeyEvent event) {
		boolean isKnowKey = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			increaseVolume();
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			decreaseVolume();
			break;

		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_MUTE:
			mute();
			break;

		default:
			isKnowKey = false;
			break;
		}
		return isKnowKey;
	}
	
	public static boolean isVolumeKey(KeyEvent event) {
		boolean isVolKey = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_MUTE:
			break;
		default:
			isVolKey = false;
			break;
		}
		return isVolKey;
	}
}
