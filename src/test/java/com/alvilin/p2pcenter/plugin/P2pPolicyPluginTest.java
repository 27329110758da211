package com.alvilin.p2pcenter.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.belviza.tvlive.util.UtpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs the built copy of the plug-in (002's; 010_plugin's needs a native library).
@RunWith(RobolectricTestRunner.class)
public class P2pPolicyPluginTest {

    private static String url(P2pPolicyPlugin p, String url) throws Exception {
        return p.getP2pUrl(new JSONObject().put("url", url));
    }

    @Test
    public void p2pAddressesBecomeLocalStreams() throws Exception {
        P2pPolicyPlugin p = new P2pPolicyPlugin("/data/lib");
        p.startP2pEngine(RuntimeEnvironment.getApplication(), new JSONObject());
        Uri letv = Uri.parse(url(p, "letv0://stream_id=cctv1&tag=live"));
        assertEquals("127.0.0.1", letv.getHost());
        assertEquals(UtpUtils.getServicePort(), letv.getPort());
        assertTrue(letv.getPort() > 0);
        assertEquals("m3u8", letv.getQueryParameter("mediatype"));
        assertEquals("stream_id=cctv1&tag=live&platid=10&splatid=1011&termid=3&playid=1&play=0&ostype=android&hwtype=C1S",
                new String(Base64.decode(letv.getQueryParameter("url"), Base64.DEFAULT)));
        assertEquals("http://127.0.0.1:9806/record.m3u8?type=3&playlink=300151", url(p, "pplive://3/300151"));
    }

    @Test
    public void otherAddressesAndSourceMatching() throws Exception {
        P2pPolicyPlugin p = new P2pPolicyPlugin("/data/lib");
        p.startP2pEngine(RuntimeEnvironment.getApplication(), null);
        assertEquals("http://a.example/x.m3u8", url(p, "http://a.example/x.m3u8"));
        assertEquals("pplive://300151", url(p, "pplive://300151"));
        assertEquals("", url(p, ""));
        assertEquals("", p.getP2pUrl(null));
        assertTrue(P2pPolicyPlugin.isProxySource("http://live.letv.com/a", "letv\\.com"));
        assertFalse(P2pPolicyPlugin.isProxySource("http://live.qq.com/a", "letv\\.com"));
        assertFalse(P2pPolicyPlugin.isProxySource("", "letv"));
        assertFalse(P2pPolicyPlugin.isProxySource("http://a", null));
    }
}
