package com.tencent.odk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatConfigTest {

    @Test
    public void hostsBecomeUrlsAndOutOfRangeValuesAreIgnored() {
        String report = StatConfig.getStatReportUrl();
        String boss = StatConfig.getBossReportUrl();
        StatConfig.setStatReportHost("stat.example.com");
        assertEquals("http://stat.example.com/mkvcollect", StatConfig.getStatReportUrl());
        StatConfig.setStatReportHost("https://stat.example.com/");
        assertEquals("https://stat.example.com/mkvcollect", StatConfig.getStatReportUrl());
        StatConfig.setStatReportHost("");
        assertEquals("https://stat.example.com/mkvcollect", StatConfig.getStatReportUrl());
        StatConfig.setBossReportHost("boss.example.com:8080");
        assertEquals("http://boss.example.com:8080/kvcollect", StatConfig.getBossReportUrl());
        StatConfig.setBossReportUrl("https://boss.example.com/kv/");
        assertEquals("https://boss.example.com/kv", StatConfig.getBossReportUrl());
        StatConfig.setBossReportUrl("no url");
        assertEquals("https://boss.example.com/kv", StatConfig.getBossReportUrl());
        StatConfig.setStatReportUrl(report);
        StatConfig.setBossReportUrl(boss);

        int maxStored = StatConfig.getMaxStoreEventCount();
        StatConfig.setMaxStoreEventCount(4999);
        assertEquals(maxStored, StatConfig.getMaxStoreEventCount());
        StatConfig.setMaxBatchReportCount(51);
        assertEquals(30, StatConfig.getMaxBatchReportCount());
        StatConfig.setSessionTimoutMillis(999);
        assertEquals(30000, StatConfig.getSessionTimoutMillis());
        StatConfig.setSendPeriodMinutes(7 * 24 * 60 + 1);
        assertEquals(180, StatConfig.getSendPeriodMinutes());

        StatConfig.setInstallChannel("tv");
        StatConfig.setInstallChannel(new String(new char[129]));
        assertEquals("tv", StatConfig.getInstallchannel(RuntimeEnvironment.getApplication()));
    }
}
