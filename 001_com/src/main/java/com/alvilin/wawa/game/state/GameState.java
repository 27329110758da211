package com.alvilin.wawa.game.state;

/** A player's game in a room: waiting in the queue, asked to board, playing, waiting for the result, ended. */
public enum GameState {
    WaitingBoard, ConfirmBoard, Boarding, WaitingGameResult, Ended
}
