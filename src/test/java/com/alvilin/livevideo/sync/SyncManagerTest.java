package com.alvilin.livevideo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private static Response answer(String body) {
        Response response = new Response();
        response.setState(1);
        response.setResultData(body);
        return response;
    }

    @Test
    public void uploadedActionsLeaveTheQueueOnlyWhenTheServerAcceptsThem() {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        SyncManager manager = SyncManager.getInstance();
        manager.uid = "u1";
        SyncDatabase db = manager.getSyncDatabase();
        db.saveAction("p1", "u1", "update");
        db.saveAction("p2", "u1", "update");

        Request upload = new Request();
        upload.setTag(new SyncUploadData("u1", db.getUpdateActions("u1"), new JSONArray()));
        manager.onResponse(upload, 2, answer("{\"code\":1}"));
        manager.onResponse(upload, 2, answer("{}"));
        assertEquals(2, db.getUpdateActions("u1").size());
        manager.onResponse(upload, 2, answer("{\"code\":0}"));
        assertTrue(db.getUpdateActions("u1").isEmpty());

        // a logout drops what the user still had queued and stops syncing
        db.saveAction("p3", "u1", "remove");
        new LoginListener(manager).onLoginResult(false, 0);
        assertEquals("", manager.uid);
        assertTrue(db.getRemoveActions("u1").isEmpty());
    }
}
