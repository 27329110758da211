package com.alvilin.livevideo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PvCollectListRangeTest {

    private static PvCollectListRange range(int first, int count) {
        return new PvCollectListRange(first, count);
    }

    @Test
    public void onlyTheNewlyShownItemsAreCollected() {
        PvCollectListRange seen = new PvCollectListRange();
        // nothing shown before: all of the new range, nothing already seen
        assertEquals(range(0, 6), PvCollectListRange.calculateRange(range(0, 6), new PvCollectListRange(), seen));
        assertEquals(-1, seen.startIndex);
        // scrolled down by two: items 6 and 7 are new, 2..5 were seen
        assertEquals(range(6, 2), PvCollectListRange.calculateRange(range(2, 6), range(0, 6), seen));
        assertEquals(range(2, 4), seen);
        // scrolled up by two: items 0 and 1 are new, 2..5 were seen
        assertEquals(range(0, 2), PvCollectListRange.calculateRange(range(0, 6), range(2, 6), seen));
        assertEquals(range(2, 4), seen);
        // same first item and no more items: nothing new
        assertNull(PvCollectListRange.calculateRange(range(0, 4), range(0, 6), seen));
        assertEquals(range(0, 4), seen);
        // a jump past the old range: the whole new range, as given
        PvCollectListRange far = range(20, 6);
        assertSame(far, PvCollectListRange.calculateRange(far, range(0, 6), seen));
        // an empty new range or a missing argument gives nothing
        assertNull(PvCollectListRange.calculateRange(range(0, 0), range(0, 6), seen));
        assertNull(PvCollectListRange.calculateRange(null, range(0, 6), seen));
    }

    @Test
    public void quickOperationsCountOnlyWhenEnoughCameCloseTogether() {
        RateLimiter limiter = new RateLimiter(3, 60000);
        assertFalse(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        limiter.setInterval(-1);   // no gap is that short
        assertFalse(limiter.tryAcquire());
    }
}
