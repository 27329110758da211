package com.alvilin.weixin.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeixinDataStoreTest {

    @Test
    public void pushedMediaIsStoredOnceAndOnlineUsersAreSynced() {
        WeixinDataStore store = WeixinDataStore.getInstance(RuntimeEnvironment.getApplication());
        WeixinMediaData media = new WeixinMediaData();
        media.mediaId = "m1";
        media.picUrl = "http://127.0.0.1/m1.jpg";
        media.createTime = 5;
        assertTrue(store.saveMedia(media));
        assertFalse(store.saveMedia(media));
        store.updateMediaPath("/sdcard/m1.jpg", "m1");
        assertEquals("/sdcard/m1.jpg", store.getMedia("m1").savePath);
        assertEquals("http://127.0.0.1/m1.jpg", store.getAllMedias().get(0).picUrl);
        assertTrue(store.clearMedias());
        assertEquals(0, store.getMediaCount());

        WeixinUser a = new WeixinUser();
        a.openId = "A";
        a.nickName = "a";
        a.bindState = 1;
        WeixinUser b = new WeixinUser();
        b.openId = "B";
        b.nickName = "b";
        b.bindState = 1;
        store.syncUsers(Arrays.asList(a, b));
        assertEquals(2, store.getBoundUsers().size());
        // A leaves the online list and is unbound; B, still bound, keeps its stored name.
        b.nickName = "b2";
        store.syncUsers(Arrays.asList(b));
        assertEquals(1, store.getBoundUsers().size());
        assertEquals("b", store.getBoundUsers().get(0).nickName);
        assertEquals(2, store.getAllUsers().size());
    }
}
