package com.alvilin.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appendUriKeepsQueryAndEncodes() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("openid", "o 1");
        params.put("mode", "qqLogined");
        assertEquals("http://h.example/vip?v=2&openid=o%201&mode=qqLogined",
                StringUtil.appendUri("http://h.example/vip?v=2", params));
        assertEquals("http://h.example/p", StringUtil.appendUri("http://h.example/p", new LinkedHashMap<String, String>()));
    }

    @Test
    public void listColumnsAndNumbers() {
        String column = StringUtil.convert2String(Arrays.asList("http://a/1.m3u8", "http://b/2.m3u8"));
        assertEquals(Arrays.asList("http://a/1.m3u8", "http://b/2.m3u8"), StringUtil.convert2List(column));
        assertTrue(StringUtil.convert2List(null).isEmpty());
        assertTrue(StringUtil.isEqualStringList(null, null));
        assertFalse(StringUtil.isEqualStringList(Arrays.asList("a", "b"), Arrays.asList("b", "a")));

        assertEquals(12, StringUtil.getNumber("第12集"));
        assertEquals(100, StringUtil.toInt("pt=\"100\""));
        assertEquals(0, StringUtil.toInt(null));
        assertEquals("19.9", StringUtil.feeToYuan("1990"));
        assertEquals("0", StringUtil.feeToYuan("abc"));
        assertTrue(StringUtil.isBlank(" \t"));
        assertFalse(StringUtil.isEquals(null, ""));
    }

    @Test
    public void charsetOfChannelFiles() throws Exception {
        assertEquals("UTF-8", StringUtil.getCharset(write("utf8.txt", "中央一台,http://x/1".getBytes("UTF-8"))));
        assertEquals("GBK", StringUtil.getCharset(write("gbk.txt", "中央一台,http://x/1".getBytes("GBK"))));
        assertEquals("UTF-16LE", StringUtil.getCharset(write("u16.txt", new byte[] {(byte) 0xff, (byte) 0xfe, 0x41, 0})));
    }

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }
}
