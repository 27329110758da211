package app.weixin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeixinDaoTest {

    private static WeixinMediaData media(String id, long createTime) {
        WeixinMediaData media = new WeixinMediaData();
        media.mediaId = id;
        media.type = "image";
        media.openId = "open-" + id;
        media.id = "device";
        media.createTime = createTime;
        media.picUrl = "http://127.0.0.1/" + id + ".jpg";
        media.msgId = "msg-" + id;
        media.expire = 99L;
        return media;
    }

    private static WeixinUser user(String openId, String name, int bindState) {
        WeixinUser user = new WeixinUser();
        user.openId = openId;
        user.nickName = name;
        user.headImg = name + ".png";
        user.bindState = bindState;
        return user;
    }

    @Test
    public void mediaAndUsersFollowTheirTables() {
        WeixinDao dao = WeixinDao.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(dao.insertMedia(media("m1", 100)));
        assertTrue(dao.insertMedia(media("m2", 300)));
        assertFalse(dao.insertMedia(media("m1", 500)));
        assertFalse(dao.insertMedia(null));
        assertEquals(2, dao.getMediaCount());
        WeixinMediaData m1 = dao.getMedia("m1");
        assertEquals("open-m1", m1.openId);
        assertEquals("http://127.0.0.1/m1.jpg", m1.picUrl);
        assertEquals(100, m1.createTime);
        assertEquals(99L, m1.expire);
        assertNull(dao.getMedia("none"));
        // Newest first.
        assertEquals("m2", dao.getAllMedia().get(0).mediaId);
        dao.updateMediaPath("/sdcard/m1.jpg", "m1");
        assertEquals("/sdcard/m1.jpg", dao.getMedia("m1").savePath);
        dao.deleteMedia("m2");
        assertFalse(dao.hasMedia("m2"));
        assertTrue(dao.deleteAllMedia());
        assertEquals(0, dao.getMediaCount());

        // Stored {A bound, B unbound}, list {B', C}: A is unbound, B bound with its new name, C added.
        dao.insertUser(user("A", "a", 1));
        dao.insertUser(user("B", "b", 0));
        assertFalse(dao.insertUser(user("A", "again", 1)));
        dao.syncUsers(Arrays.asList(user("B", "b2", 1), user("C", "c", 1)));
        Map<String, WeixinUser> byId = new HashMap<>();
        for (WeixinUser u : dao.getAllUsers()) {
            byId.put(u.openId, u);
        }
        assertEquals(0, byId.get("A").bindState);
        assertEquals(1, byId.get("B").bindState);
        assertEquals("b2", byId.get("B").nickName);
        assertEquals("b2.png", byId.get("B").headImg);
        assertEquals(1, byId.get("C").bindState);
        List<String> bound = new ArrayList<>();
        for (WeixinUser u : dao.getBoundUsers()) {
            bound.add(u.openId);
        }
        bound.sort(null);
        assertEquals(Arrays.asList("B", "C"), bound);

        // An empty list unbinds everyone; null changes nothing.
        dao.syncUsers(null);
        assertEquals(2, dao.getBoundUsers().size());
        dao.syncUsers(new ArrayList<WeixinUser>());
        assertEquals(0, dao.getBoundUsers().size());
    }
}
