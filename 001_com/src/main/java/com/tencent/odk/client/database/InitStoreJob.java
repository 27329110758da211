/*
 * Puts the event store into use by opening the database, checking it, and setting store.enabled to
 * say whether it can be used. A failed check causes one reset and reopen. A second failure, a null
 * database, or low disk space below Lollipop each disable the store and record an error. Once
 * enabled, the stored event count goes into store.eventCount and IdentityInfo. If the database was
 * not rebuilt, surplus data is also cleared and events left in sending are recovered.
 */
package com.tencent.odk.client.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.LogUtils;

/**
 * 初始化组件
 */
class InitStoreJob extends DaoTask {
    final EventSqliteDao store;

    public InitStoreJob(EventSqliteDao store) {
        super(store, "DelayedLoadJob");
        this.store = store;
    }

    @SuppressLint("NewApi")
    private boolean isDiskSpaceLow() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Free bytes are available blocks times block size. For example, 7 blocks of 4096 bytes
        // give 28672, which is under the 32768 limit, so space counts as low.
        return availableBlocks * blockSize < 32768L;
    }

    @Override
    public void run() {
        store.initDatabase(store.context);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isDiskSpaceLow()) {
            ExceptionCache.getInstance(store.context).record(null, 1002,
                    "there is no space in data partition, this will lost all local cache! ");
            store.enabled = false;
            return;
        }
        // Set when the database had to be reset. In that case the local count stays 0, and the
        // clean-up of old and sending events is skipped.
        boolean dbRebuild = false;
        if (!store.checkDbStatus(false)) {
            store.resetDatabase(store.context);
            store.initDatabase(store.context);
            if (!store.checkDbStatus(true)) {
                store.resetDatabase(store.context);
                ExceptionCache.getInstance(store.context)
                        .record(null, 1002,
                                "sqlite db can not use , this will lost all local cache! ");
                store.enabled = false;
                return;
            }
            dbRebuild = true;
        }

        if (store.db == null) {
            LogUtils.error("sqlitedao init mdatabase is null");
            ExceptionCache.getInstance(store.context).record(null, 1001,
                    "sqlite dao init database is null");
            store.enabled = false;
            return;
        }
        store.enabled = true;
        long localCount = 0;
        if (!dbRebuild) {
            localCount = store.countEvents();//查询出当前数据库存在的事件条目
        }
        LogUtils.info("init local store has " + localCount + " records, dbRebuild : " + dbRebuild);
        store.eventCount.set(localCount);
        IdentityInfo.getInstance((Context) null).setLocalCount(localCount);//将当前本地数据库中事件数目设置给identityInfo
        if (!dbRebuild) {//如果db未重新创建
            store.clearOverData();
            store.recoverAllSendingEvents();
        }
        if (IdentityInfo.getInstance(store.context).isSendEnabled()) {
            store.initIoStatTable();
        }
    }
}
