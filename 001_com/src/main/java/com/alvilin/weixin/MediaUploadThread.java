/*
 * Thread that removes a media item: it deletes the database record by mediaId, then the item's
 * local file.
 */
package com.alvilin.weixin;

import app.weixin.db.WeixinDao;
import com.alvilin.base.util.StringUtil;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

class MediaUploadThread extends Thread {
    final WeixinManager manager;
    final WeixinMediaData media;

    MediaUploadThread(WeixinManager m, WeixinMediaData data) {
        super();
        manager = m;
        media = data;
    }

    @Override
    public void run() {
        WeixinDao.getInstance(manager.backendService).deleteMedia(media.mediaId);
        // With no savePath the file is taken from the downloader's cache path for the mediaId, and
        // nothing is deleted when there is no downloader; otherwise savePath itself is deleted.
        if (StringUtil.isEmpty(media.savePath)) {
            if (manager.mediaDownloader != null) {
                String savepath =
                        manager.mediaDownloader
                                .cachePathFor(media.mediaId);
                manager.deleteLocalFile(savepath);
            }
        } else {
            manager.deleteLocalFile(media.savePath);
        }
    }
}
