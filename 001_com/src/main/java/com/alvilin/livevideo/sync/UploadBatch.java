/*
 * Carries one upload: the user id, the SyncStore records it covers, and their JSON payload.
 * onResponse deletes those records after success.
 */
package com.alvilin.livevideo.sync;

import java.util.ArrayList;

import org.json.JSONArray;

final class UploadBatch {

    String uid;

    ArrayList<SyncStore.SyncRecord> bookmarks;

    JSONArray json;

    UploadBatch(String uid, ArrayList<SyncStore.SyncRecord> bookmarks, JSONArray json) {
        this.uid = uid;
        this.bookmarks = bookmarks;
        this.json = json;
    }
}
