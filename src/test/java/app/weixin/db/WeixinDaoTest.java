package app.weixin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeixinDaoTest {

    @Test
    public void downloadedPathIsStoredOnTheMediaRow() {
        WeixinDao dao = new WeixinDao(RuntimeEnvironment.getApplication());
        WeixinMediaData media = new WeixinMediaData();
        media.mediaId = "m1";
        media.type = "image";
        media.picUrl = "http://127.0.0.1/p.jpg";
        assertTrue(dao.insertMedia(media));
        assertFalse(dao.insertMedia(media));

        // As WeixinMediaListener and WeixinShareController call it: media id, then saved path.
        dao.updateMediaPath("m1", "/cache/m1.jpg");
        assertEquals("/cache/m1.jpg", dao.getMedia("m1").savePath);
        assertEquals(1, dao.getMediaCount());
    }
}
