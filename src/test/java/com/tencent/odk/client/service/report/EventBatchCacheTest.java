package com.tencent.odk.client.service.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBatchCacheTest {

    @Test
    public void eventsArePolledInBatchesOfTheMaxBatchCountOldestFirst() {
        EventBatchCache cache = new EventBatchCache();
        for (int i = 0; i < 32; i++) {
            cache.add("e" + i);
        }
        cache.add(null);
        assertEquals(32, cache.size());
        assertEquals("e0", cache.pollBatch().get(0));
        assertEquals(2, cache.size());
        cache.add("e32");
        assertEquals(3, cache.pollBatch().size());
        assertEquals(0, cache.size());
        assertNull(cache.pollBatch());
    }
}
