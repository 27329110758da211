package com.alvilin.livevideo.controller;

/**
 * The host of a program-list PV collector: may veto a report and names the subtitle that goes
 * into it (see PvSource.PvListener).
 */
public interface PreCollectListener extends PvSource.PvListener {
}
