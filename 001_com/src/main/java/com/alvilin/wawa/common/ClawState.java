package com.alvilin.wawa.common;

/** The id of the last prize announced, so that each is announced once. */
public class ClawState {
    public static int lastRecordId;
}
