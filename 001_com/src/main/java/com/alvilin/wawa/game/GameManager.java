package com.alvilin.wawa.game;

import com.alvilin.wawa.game.state.GameState;
import com.alvilin.wawa.util.RoomSocketManager;

/**
 * The player's game on a room's machine: its state, told to a listener as it changes, and the
 * claw's commands, sent to the machine through the room's socket.
 */
public class GameManager {
    private static GameManager sInstance;
    public GameState state = GameState.Ended;
    private GameStateListener mListener;

    public interface GameStateListener {
        void onStateChanged(GameState state);
    }

    public static synchronized GameManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameManager();
        }
        return sInstance;
    }

    public void setGameStateListener(GameStateListener listener) {
        mListener = listener;
    }

    public void setState(GameState newState) {
        state = newState;
        if (mListener != null) {
            mListener.onStateChanged(newState);
        }
    }

    /** Moves the claw ("left", "right", "up", "down") until stopMoving; only while boarding. */
    public void move(String direction) {
        if (state == GameState.Boarding) {
            RoomSocketManager.getInstance().send(direction);
        }
    }

    public void stopMoving() {
        if (state == GameState.Boarding) {
            RoomSocketManager.getInstance().send("stop");
        }
    }

    /** The play time is over or the player pressed OK: the claw grabs and the result is awaited. */
    public void notifyProgressEnd() {
        if (state == GameState.Boarding) {
            RoomSocketManager.getInstance().send("grab");
            setState(GameState.WaitingGameResult);
        }
    }
}
