package com.tencent.odk.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.odk.client.iostat.EventDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OdkMiscUtilsTest {

    @Test
    public void eventRecordsAreEncodedAndParsed() throws Exception {
        String event = "{\"ei\":\"play\",\"kv\":{\"a\":\"b\"}}";
        assertEquals("{\"ei\":\"play\",\"kv\":{\"a\":\"b\"},\"rst\":3}", OdkMiscUtils.appendRstAndIndex(event, 3));
        assertEquals("play", OdkMiscUtils.extractEi(event));
        assertEquals("", OdkMiscUtils.extractEi("{\"et\":2}"));
        assertEquals("a----b-c- d", OdkMiscUtils.sanitizeField("a\r\nb$c\\,d"));

        // report bodies are gzip then RC4; stored rows are RC4 then Base64
        byte[] body = OdkMiscUtils.compressAndEncrypt("[" + event + "]");
        assertEquals("[" + event + "]", new String(GzipUtils.decompress(Rc4Cipher.decryptRc4(body))));
        String row = EventDatabase.encodeContent(event);
        assertNotEquals(event, row);
        assertEquals(event, EventDatabase.decodeContent(row));

        // answers are decoded by their Content-Encoding
        byte[] ok = "{\"ret\":0}".getBytes();
        assertEquals(0, new JSONObject(Rc4Cipher.decodeBody("rc4", Rc4Cipher.decryptRc4(ok))).getInt("ret"));
        assertEquals("{\"ret\":0}", Rc4Cipher.decodeBody("rc4,gzip", Rc4Cipher.decryptRc4(GzipUtils.compress(ok))));
        assertEquals("{\"ret\":0}", Rc4Cipher.decodeBody("gzip", GzipUtils.compress(ok)));

        assertTrue(OdkMiscUtils.isWithinSameDay(System.currentTimeMillis()));
        assertFalse(OdkMiscUtils.isWithinSameDay(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
    }
}
