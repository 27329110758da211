/*
 * Opens the event database and decides whether local caching can be used at all. On API levels
 * below 21 it first checks for low free space on the data partition. A database that fails its
 * status check is deleted, recreated and checked again. If the store cannot be used, enabled is
 * set to false, which makes every BaseJob skip its work. Otherwise it loads the record count,
 * reports it for resending, and repairs rows left from an earlier run.
 */
package com.tencent.odk.client.iostat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;

class InitStoreJob extends BaseJob {
    final EventDatabase eventDatabase;

    public InitStoreJob(EventDatabase eventDatabase) {
        super(eventDatabase,"DelayedLoadJob");
        this.eventDatabase = eventDatabase;
    }

    @SuppressLint({"NewApi"})
    private boolean hasLowDiskSpace() {
        long blockSize;
        long availableBlocks;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // API 18 added the long getters; older levels fall back to the int ones.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = (long) statFs.getBlockSize();
            availableBlocks = (long) statFs.getAvailableBlocks();
        }
        // Free bytes are block size times available blocks: with 4096-byte blocks and 7 free,
        // 28672 is under 32768, so space counts as low.
        if (blockSize * availableBlocks < 32768) {
            return true;
        }
        return false;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        this.eventDatabase.initDb(this.eventDatabase.context);
        boolean z = false;
        // 数据分区可用空间不足 32K 时放弃本地缓存
        if (Build.VERSION.SDK_INT < 21 && hasLowDiskSpace()) {
            ExceptionReportManager.getInstance(this.eventDatabase.context).handleException(null, 1002, "there is no space in data partition, this will lost all local cache! ");
            this.eventDatabase.enabled = false;
            return;
        }
        // 检查失败时删除数据库并重建
        if (!this.eventDatabase.checkDbStatus(false)) {
            this.eventDatabase.resetDatabase(this.eventDatabase.context);
            this.eventDatabase.initDb(this.eventDatabase.context);
            // The second check runs with true after a fresh initDb; failing twice disables caching
            // for good in this run.
            if (!this.eventDatabase.checkDbStatus(true)) {
                this.eventDatabase.resetDatabase(this.eventDatabase.context);
                ExceptionReportManager.getInstance(this.eventDatabase.context).handleException(null, 1002, "sqlite db can not use , this will lost all local cache! ");
                this.eventDatabase.enabled = false;
                return;
            }
            // The flag marks a rebuilt, empty database: the count is taken as 0 and the cleanup
            // steps below are skipped.
            z = true;
        }
        if (this.eventDatabase.database == null) {
            OdkLogger.logError("sqlitedao init mdatabase is null");
            ExceptionReportManager.getInstance(this.eventDatabase.context).handleException(null, 1001, "sqlite dao init database is null");
            this.eventDatabase.enabled = false;
            return;
        }
        // Enabled is set before the count and the repair calls, so later jobs queued on the
        // database can proceed.
        this.eventDatabase.enabled = true;
        long recordCount = z ? 0 : this.eventDatabase.countEvents();
        OdkLogger.logInfo("init local store has " + recordCount + " records, dbRebuild : " + z);
        this.eventDatabase.eventCount.set(recordCount);
        StatCore.getInstance((Context) null).reportResend(recordCount);
        if (!z) {
            this.eventDatabase.clearOverData();
            // Runs only on a database that kept its data, to trim excess rows and return rows
            // stuck as sending back to unsent.
            this.eventDatabase.recoverAllSendingEvent();
        }
        if (StatCore.getInstance(this.eventDatabase.context).isStatEnabled()) {
            this.eventDatabase.initIoStatTable();
        }
    }
}
