package com.alvilin.common.entity.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void idListsAndZoneIds() {
        assertEquals(Arrays.asList(3, 5), Bookmark.parseIds("3|x,,5"));
        assertTrue(Bookmark.parseIds(null).isEmpty());
        assertEquals("3,5", Bookmark.joinIds(Arrays.asList(3, 5)));
        assertEquals("", Bookmark.joinIds(null));

        Bookmark bookmark = new Bookmark();
        bookmark.key = "zone_his_123";
        assertTrue(bookmark.isHistoryZone());
        assertEquals("123", bookmark.getId());
        bookmark.key = "42";
        assertFalse(bookmark.isHistoryZone());
        assertEquals("42", bookmark.getId());
    }

    @Test
    public void parcelKeepsRecordButNotServerId() {
        Bookmark bookmark = new Bookmark();
        bookmark.key = "42";
        bookmark.name = "Show";
        bookmark.progress = 120;
        bookmark.serverId = 9;
        bookmark.addSelectedId(7);
        bookmark.addSelectedId(7);
        Parcel parcel = Parcel.obtain();
        bookmark.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bookmark back = Bookmark.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Show", back.name);
        assertEquals(120, back.progress);
        assertEquals(Arrays.asList(7), back.selectedIds);
        assertEquals(0, back.serverId);
    }

    @Test
    public void historyExtraCarriesNoFileDescriptors() {
        Bookmark bookmark = new Bookmark();
        bookmark.key = "42";
        Intent intent = new Intent().putExtra("intent.extra.VIDEO_HISTORY", (android.os.Parcelable) bookmark);
        assertFalse(intent.hasFileDescriptors());
    }
}
