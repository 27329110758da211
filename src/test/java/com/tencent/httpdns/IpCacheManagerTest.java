package com.tencent.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpCacheManagerTest {

    private static IpCachedItem item(String ip, long avgElapse, long ttl) {
        IpCachedItem item = new IpCachedItem();
        item.mIp = ip;
        item.mAvgElapse = avgElapse;
        item.mTTL = ttl;
        item.mLastUpdateTime = System.currentTimeMillis();
        return item;
    }

    @Test
    public void savedListLoadsBackAndPicksTheFastestUnusedAddress() throws Exception {
        List<IpCachedItem> list = new ArrayList<>();
        list.add(item("ip-slow", 300000, 600));
        list.add(item("ip-fast", 10000, 600));
        IpCacheManager.add("saved.host", list);
        String content = IpCacheManager.getIPListContent();

        IpCacheManager.getCacehdMap().clear();
        IpCacheManager.loadIPListContent(content);
        List<IpCachedItem> loaded = IpCacheManager.getCacehdMap().get("saved.host");
        assertEquals(2, loaded.size());
        assertEquals("saved.host", loaded.get(0).mHost);
        assertEquals(600, loaded.get(0).mTTL);

        // Fast section first; an address already tried is skipped; nothing left gives "".
        assertEquals("ip-fast", IpCacheManager.getUnusedIp("saved.host", ""));
        assertEquals("ip-slow", IpCacheManager.getUnusedIp("saved.host", "ip-fast"));
        assertEquals("", IpCacheManager.getUnusedIp("saved.host", "ip-fast;ip-slow"));

        // A failed request moves the fast address behind the slow one.
        IpCacheManager.update(1, "ip-fast", 20000);
        shadowOf(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper()).idle();
        assertEquals("ip-slow", IpCacheManager.getUnusedIp("saved.host", ""));
    }

    @Test
    public void refreshIsDueAfterThreeQuartersOfTheTtlAndBadEntriesAreSkipped() throws Exception {
        List<IpCachedItem> fresh = new ArrayList<>();
        fresh.add(item("ip-a", 1000, 600));
        IpCacheManager.add("fresh.host", fresh);
        assertFalse(IpCacheManager.checkIfNeedRefresh("fresh.host"));

        List<IpCachedItem> old = new ArrayList<>();
        IpCachedItem stale = item("ip-b", 1000, 600);
        stale.mLastUpdateTime = System.currentTimeMillis() - 451000;
        old.add(stale);
        IpCacheManager.add("old.host", old);
        assertTrue(IpCacheManager.checkIfNeedRefresh("old.host"));
        assertTrue(IpCacheManager.checkIfNeedRefresh("unknown.host"));

        assertFalse(new IpCachedItem().readFromString("not json"));
        JSONArray content = new JSONArray("[{\"host\":\"\",\"iplist\":[\"{}\"]},"
                + "{\"host\":\"fresh.host\",\"iplist\":[\"{\\\"ip\\\":\\\"ip-c\\\"}\"]}]");
        IpCacheManager.loadIPListContent(content.toString());
        assertEquals("ip-a", IpCacheManager.getCacehdMap().get("fresh.host").get(0).mIp);
    }

    @Test
    public void hostWithoutCachedAddressesHasNoUnusedOne() {
        assertEquals("", IpCacheManager.getUnusedIp("uncached.host", ""));
    }
}
