package com.alvilin.weixin;

import java.io.File;

/** Deletes the downloaded WeChat media files once their records are gone (clearAllMedias). */
class ClearMediaTask implements Runnable {
    final WeixinManager manager;
    final String diskPath;

    ClearMediaTask(WeixinManager manager, String diskPath) {
        this.manager = manager;
        this.diskPath = diskPath;
    }

    @Override
    public void run() {
        if (diskPath == null) {
            return;
        }
        File[] files = new File(diskPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
