package com.tencent.ads.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ads.data.AdParam;
import com.tencent.ads.service.AdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUtilityTest {

    @Test
    public void interceptListBlocksMatchingUrlsAndDropsBrokenPatterns() {
        List<String> list = AdStore.getInstance().getInterceptList();
        assertFalse(Utils.isIntercepted("http://any.example/"));
        assertTrue(Utils.isIntercepted(""));
        list.add("(");
        list.add("http://bad\\.example/.*");
        try {
            assertTrue(Utils.isIntercepted("http://bad.example/ad"));
            assertFalse(Utils.isIntercepted("http://good.example/ad"));
            assertEquals(1, list.size());
        } finally {
            list.clear();
        }
    }

    @Test
    public void tvDeviceParamsCarryTvFieldsAndOnlyGivenAccounts() {
        Utils.initParams(RuntimeEnvironment.getApplication());
        // the TV build's request values
        assertEquals("7", AdParam.FROM_VALUE);
        assertEquals("atv", SystemUtil.getPf());
        HashMap<String, String> p = DeviceInfo.getDeviceParams();
        assertTrue(p.containsKey("devid"));
        assertTrue(p.containsKey("mid"));
        assertFalse(p.containsKey("qq"));
        assertFalse(p.containsKey("openid"));
        assertEquals(p.get("openudid"), DeviceInfo.getOpenUdid());
        assertTrue(Utils.isHttpUrl("https://x.example") && !Utils.isHttpUrl("ftp://x.example"));
    }
}
