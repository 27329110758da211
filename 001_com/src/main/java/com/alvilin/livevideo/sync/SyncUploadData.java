package com.alvilin.livevideo.sync;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One upload of queued history actions: the account it is for, the queued records it covers (so
 * exactly those are deleted once the server accepts it) and the JSON body that is sent.
 */
final class SyncUploadData {

    final String openId;

    final ArrayList<SyncDatabase.SyncRecord> records;

    final JSONArray body;

    SyncUploadData(String openId, ArrayList<SyncDatabase.SyncRecord> records, JSONArray body) {
        this.openId = openId;
        this.records = records;
        this.body = body;
    }
}
