package com.alvilin.livevideo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {

    @Test
    public void pendingActionsAreKeptOnePerUserAndProgram() {
        SyncDatabase db = SyncDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveAction("p1", "u1", "update");
        db.saveAction("p2", "u1", "update");
        db.saveAction("p1", "u1", "remove");   // replaces the update of p1
        db.saveAction("p1", "u2", "update");

        ArrayList<SyncDatabase.SyncRecord> updates = db.getUpdateActions("u1");
        assertEquals(1, updates.size());
        assertEquals("p2", updates.get(0).pid);
        ArrayList<SyncDatabase.SyncRecord> removes = db.getRemoveActions("u1");
        assertEquals(1, removes.size());
        assertEquals("p1", removes.get(0).pid);
        assertEquals("remove", db.queryRecordMap("u1", "remove").get("p1").action);

        // an upload built before p2 changed its action does not delete the new action
        db.saveAction("p2", "u1", "remove");
        db.deleteRecords(updates);
        assertEquals(2, db.getRemoveActions("u1").size());
        db.deleteRecords(db.getRemoveActions("u1"));
        assertTrue(db.queryRecordMap("u1", "remove").isEmpty());

        assertTrue(db.deleteByUid("u2"));
        assertTrue(db.getUpdateActions("u2").isEmpty());
    }
}
