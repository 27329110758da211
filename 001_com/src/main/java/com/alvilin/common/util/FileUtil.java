/*
 * Gathers static helpers for files and storage on Android: measuring file and directory sizes,
 * deleting single files or whole trees, writing strings and streams to files, locating internal
 * and external cache directories, and checking free and total space. The size helpers feed shared
 * converters: getFileSizeFormUnit and folderSizeToString both sum bytes through getFolderSize and
 * the private getFileSize(File), then pass the count to conversionFileSizeUnit or
 * fileSizeToString. Methods that open streams close them through closeIO in finally blocks. The
 * class keeps no mutable state, but several path helpers dereference ApplicationInfo.sContext, so
 * it must be set before they are called.
 */
package com.alvilin.common.util;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so the class is used without an instance.
 */
public class FileUtil {

    /**
     * Log tag for writeCache, getMountedStorage, isDiskOutOfSpace and deleteInvalidPluginFile.
     */
    private static final String TAG = "FileUtil";

    /**
     * Threshold in bytes (10 × 1024 × 1024 = 10,485,760) below which isDiskOutOfSpace reports a
     * cache location as full.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10M
    /**
     * byte & B.
     */
    public static final int UNIT_B = 1;
    /**
     * K byte.
     */
    public static final int UNIT_KB = 2;
    /**
     * M byte.
     */
    public static final int UNIT_MB = 3;
    /**
     * G byte.
     */
    public static final int UNIT_GB = 4;

    /**
     * 获取文件大小。
     * 
     * @param filePath
     *            文件路径
     * @return 文件大小
     */
    public static int getFileSize(String filePath) {
        // Returns 0 for a null or empty path or a missing file; otherwise the value of File.length
        // cast to int.
        int size = 0;
        File file = null;
        if (!StringUtil.isEmptyString(filePath)) {
            file = new File(filePath);
            if (file.exists()) {
                size = (int) file.length();
            }
        }
        return size;
    }

    /**
     * 获取目录文件大小。
     * 
     * @param dir
     *            目录path路径
     * @return 大小（字节）
     */
    public static long getDirFileSize(final File dir) {
        // Sums lengths recursively. A plain file yields its own length, and a directory yields the
        // total of all files beneath it; null or missing input gives 0. Example: a directory
        // holding a 100-byte file and a subdirectory with a 50-byte file returns 150, because
        // directory entries themselves add nothing.
        long dirSize = 0;
        if (dir != null && dir.exists()) {
            if (!dir.isDirectory()) {
                dirSize = dir.length();
            } else {
                File[] children = dir.listFiles();
                // listFiles returns null on an I/O error or when listing is not allowed, so the
                // sum so far (0 here) is returned.
                if (children == null) {
                    return dirSize;
                }
                for (File f : children) {
                    if (f.isDirectory()) {
                        dirSize += getDirFileSize(f);
                    } else {
                        dirSize += f.length();
                    }
                }
            }
        }
        return dirSize;
    }

    /**
     * 删除文件。
     * 
     * @param filePath
     *            文件路径
     */
    public static final void deleteFile(String filePath) {
        File file = null;
        if (!StringUtil.isEmptyString(filePath)) {
            file = new File(filePath);
            if (file.exists()) {
                // The result of delete is ignored, so a failed delete, or a non-empty directory,
                // leaves the path in place with no signal to the caller.
                file.delete();
            }
        }
    }

    /**
     * 删除文件。
     * 
     * @param file
     *            文件
     */
    public static final void deleteFile(File file) {
        if ((file != null) && file.exists()) {
            // The same silent delete as the String overload, skipping null or missing files.
            file.delete();
        }
    }

    /**
     * 关闭流。
     * 
     * @param io
     *            关闭的流
     */
    public static final void closeIO(Closeable io) {
        // Exceptions from close are printed and swallowed, so this can sit in finally blocks
        // without its own try and without hiding the exception already in flight.
        try {
            if (io != null) {
                io.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean inputStreamToFile(InputStream is, File file) {
        // Returns true only after the whole stream was copied. A null stream or any exception
        // gives false. The output file is closed here, but the input stream is left for the caller
        // to close.
        boolean ret = false;
        FileOutputStream out = null;
        try {
            if (is != null) {
                // FileOutputStream truncates an existing file, so a failure midway leaves a
                // partial file behind.
                out = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                while (true) {
                    // read returns -1 at end of stream. A short read copies only the bytes
                    // actually read, e.g. 300 of the 1024-byte buffer.
                    int read = is.read(bytes);
                    if (read == -1) {
                        break;
                    }
                    out.write(bytes, 0, read);
                }
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeIO(out);
        }
        return ret;
    }

    /**
     * 设置文件修改时间。
     * 
     * @param file
     *            文件
     * @param lastMofidied
     *            Last-Modified字符串
     * @return
     */
    public static final boolean setFileLastModified(File file, String lastMofidied) {
        // Parses the Last-Modified text with DateTimeUtil.parseDate and applies it as the file's
        // modification time in epoch milliseconds. Returns false if the text is empty, the file is
        // null or missing, parsing gives null, or File.setLastModified fails.
        if (!StringUtil.isEmptyString(lastMofidied) && file != null && file.exists()) {
            Date date = DateTimeUtil.parseDate(lastMofidied);
            if (date != null) {
                return file.setLastModified(date.getTime());
            }
        }
        return false;
    }

    /**
     * 设置cache文件修改时间。
     * 
     * @param context
     *            上下文内容
     * @param fileName
     *            cache文件名
     * @param lastMofidied
     *            将设置的时间
     * @return
     */
    public static final boolean setCacheFileLastModified(Context context, String fileName, String lastMofidied) {
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileOutput writes, so this targets files written by writeCache.
        return setFileLastModified(context.getFileStreamPath(fileName), lastMofidied);
    }

    /**
     * 得到cache文件修改时间。
     * 
     * @param context
     *            上下文内容
     * @param fileName
     *            cache文件名
     * @return 若文件不存在，则返回null
     */
    public static final String getCacheFileLastModified(Context context, String fileName) {
        if (!StringUtil.isEmptyString(fileName)) {
            // Same resolution as setCacheFileLastModified, so the two form a write/read pair for a
            // cache file's timestamp.
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                long lastModify = file.lastModified();
                // The raw millisecond time is turned into text by
                // DateTimeUtil.formatFileModifyDate.
                return DateTimeUtil.formatFileModifyDate(lastModify);
            }
        }
        return null;
    }

    /**
     * 写入cacheData，并可设置其修改时间。
     * 
     * @param context
     *            上下文内容
     * @param content
     *            将要写入的cacheData
     */
    public static final boolean writeCache(Context context, String fileName, String content, String lastMofidied) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any previous contents. The string is encoded with the platform
            // default charset by getBytes.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.flush();
            // The result of setCacheFileLastModified is ignored, so an unparseable date still lets
            // the method return true.
            if (lastMofidied != null) {
                setCacheFileLastModified(context, fileName, lastMofidied);
            }
        } catch (Exception ex) {
            // Any failure, such as null content or a file name containing a path separator
            // (rejected by openFileOutput), is logged and returned as false. closeIO still runs in
            // finally.
            LogUtil.w(TAG, "can't write cache file: " + fileName);
            return false;
        } finally {
            FileUtil.closeIO(fos);
        }
        return true;
    }

    /**
     * write cache data.
     * @param context context
     * @param fileName cache file name
     * @param content cache content will be written
     * @param mode File creation mode. Creation modes: {@link Context#MODE_PRIVATE}
     * 
     * @return
     */
    public static final boolean writeCache(Context context, String fileName, String content, int mode) {
        FileOutputStream fos = null;
        try {
            // The caller chooses the openFileOutput mode; for example, Context.MODE_APPEND adds to
            // the file instead of replacing it.
            fos = context.openFileOutput(fileName, mode);
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception ex) {
            LogUtil.w(TAG, "can't write cache file: " + fileName);
            return false;
        } finally {
            FileUtil.closeIO(fos);
        }
        return true;
    }

    /**
     * 写入文件。
     * 
     * @param content
     *            待写入文件的内容
     * @param file
     *            文件
     * @return 返回写入结果，true为成功，否则false
     */
    public static final boolean writeStringToFile(String content, File file) {
        FileOutputStream fos = null;
        try {
            // Overwrites the file with content in the platform default charset. Returns false on
            // any exception, including null content or a missing parent directory; makeDirs can
            // create the parent first.
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            FileUtil.closeIO(fos);
        }
        return true;
    }

    /**
     * 删除Dir下修改时间早于指定时长的文件
     * 
     * @param dir
     * @param time
     */
    public static void clearCache(File dir, long time) {
        // Deletes each direct child whose last-modified time is more than time milliseconds before
        // now. With time = 3600000, a file touched two hours ago is removed and one touched thirty
        // minutes ago is kept. Subdirectories go only if already empty, because File.delete cannot
        // remove a non-empty directory.
        if (dir != null && dir.exists()) {
            Long currt = SystemUtil.currentTimeMillis();
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file != null) {
                    long lastmodify = file.lastModified();
                    if (currt - lastmodify > time) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static List<String> getMountedStorage() {
        // Puts the primary external storage path first when it is mounted, then adds mount points
        // read from /proc/mounts. The primary path can appear twice if it is also listed there.
        List<String> result = new ArrayList<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result.add(Environment.getExternalStorageDirectory().getPath());
        }
        BufferedReader roReader = null;
        try {
            roReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = roReader.readLine()) != null) {
                Log.d(TAG, "read line:" + line);
                if (line.startsWith("/dev/block/vold/") || line.startsWith("/dev/block/sda1")) {
                    // A /proc/mounts line reads device, mount point, file system type and options,
                    // separated by spaces. For example, "/dev/block/sda1 /mnt/usb vfat rw 0 0"
                    // adds /mnt/usb. The length check skips short lines.
                    String columns[] = line.split(" ");
                    if (columns.length > 2) {
                        result.add(columns[1]);
                    }
                }
            }
        } catch (Exception e) {
            // On a read error, the list gathered so far is returned.
            e.printStackTrace();
        } finally {
            closeIO(roReader);
        }
        return result;
    }

    /**
     * 获取外部storage的缓存目录，即外部files目录下的cache子目录。
     * 
     * @param context
     * @return
     */
    public static File getExternalCacheDir(Context context) {
        // The cache subdirectory is not created here. If getExternalFilesDir returns null, the
        // File(File, String) constructor treats the parent as absent and the result is the
        // relative path "cache".
        return new File(context.getExternalFilesDir(null), "cache");
    }

    /**
     * 获取指定storage的文件目录
     * 
     * @param filesDir :假设目前系统的storage为/mnt/sdcard，假设dir
     *            为Music，则返回
     *            /mnt/sdcard/Android/data/com.my.package/files/Music
     * @param context
     * @return
     */
    public static File getExternalFileDir(Context context, String filesDir) {
        // The path is built by string concatenation, so nothing is created on disk. Callers must
        // call mkdirs before writing.
        final String filesPath = "/Android/data/" + context.getPackageName() + "/files/" + filesDir;
        return new File(Environment.getExternalStorageDirectory().getPath() + filesPath);
    }

    /**
     * 获取内部存储的缓存目录。
     * 
     * @param context
     * @return
     */
    public static File getInternalCacheDir(final Context context) {
        // The directory is only resolved, not created, unlike getDiskCacheDir.
        return new File(context.getFilesDir(), "cache");
    }

    /**
     * 外部存储是否可以删除。
     * 
     * @return
     */
    public static boolean isExternalStorageRemovable() {
        // Environment.isExternalStorageRemovable exists from API 9 (GINGERBREAD). Older devices
        // are assumed to have removable storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * 获取livetv的cache目录。
     * 
     * @param context
     * @return
     */
    public static File getLivetvDiskCacheDir(final Context context) {
        // Inherits getDiskCacheDir's create-if-missing behaviour, using the subdirectory name
        // livetv.
        return getDiskCacheDir(context, "livetv");
    }

    /**
     * 获取内部存储cache目录下的指定子目录，不存在则创建。
     * 
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // The base is context.getCacheDir(), whose contents Android may delete when storage runs
        // low.
        final String cachePath = context.getCacheDir().getPath();
        File dir = new File(cachePath + File.separator + uniqueName);
        if (!dir.exists()) {
            // mkdir creates only the last path level and its result is ignored, so the returned
            // File may not exist if creation failed.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 获取剩余空间。
     * 
     * @param dir
     * @return
     */
    public static long getUsableSpace(File dir) {
        // Returns 0 for a null or missing directory. From API 9 File.getUsableSpace is used.
        // Earlier releases multiply StatFs available blocks by block size, e.g. 2000 blocks × 4096
        // bytes = 8,192,000 bytes.
        long space = 0;
        if (dir != null && dir.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                space = dir.getUsableSpace();
            } else {
                final StatFs stats = new StatFs(dir.getPath());
                final long size = stats.getBlockSize();
                final long availBlocks = stats.getAvailableBlocks();
                space = availBlocks * size;
            }
        }
        return space;
    }

    /**
     * 获取外部缓存目录下的指定子目录，外部存储不可用时返回null。
     * 
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getExternalCacheDir(Context context, String uniqueName) {
        File extCacheDir = null;
        try {
            extCacheDir = getExternalCacheDir(context);
            // The external path is accepted when storage is mounted, or when it is built in and
            // its cache directory is writable. The returned subdirectory is not created.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || (!isExternalStorageRemovable() && extCacheDir != null && extCacheDir.canWrite())) {
                return new File(extCacheDir.getPath() + File.separator + uniqueName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取内部缓存目录下的指定子目录，出错时返回null。
     * 
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getInternalCacheDir(Context context, String uniqueName) {
        File intCacheDir = null;
        try {
            // Resolves files/cache/uniqueName on internal storage without creating it. Any
            // Throwable, for example from a null context, yields null.
            intCacheDir = getInternalCacheDir(context);
            intCacheDir = new File(intCacheDir.getPath() + File.separator + uniqueName);
        } catch (Throwable ex) {
            ex.printStackTrace();
            intCacheDir = null;
        }
        return intCacheDir;
    }

    /**
     * 此方法是为了设置已有文件的读，写，执行权限。
     * 
     * @param file
     * @param readAble
     * @param writeAble
     * @param executAble
     * @param ownerOnly
     */
    public static void setFileAble(File file, boolean readAble, boolean writeAble, boolean executAble, boolean ownerOnly) {
        if (file == null || !file.exists()) {
            return;
        }

        // When ownerOnly is true, each permission is changed only if it differs from what the
        // access check reports for this process. When ownerOnly is false, the change is always
        // applied, because it affects every user's bit, which canRead and its siblings cannot
        // reveal.
        if (!ownerOnly || readAble != file.canRead()) {
            file.setReadable(readAble, ownerOnly);
        }
        if (!ownerOnly || writeAble != file.canWrite()) {
            file.setWritable(writeAble, ownerOnly);
        }
        if (!ownerOnly || executAble != file.canExecute()) {
            file.setExecutable(executAble, ownerOnly);
        }
    }

    /**
     * Get the size in bytes of a bitmap.
     * 
     * @param bitmap
     * @return size in bytes
     */
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // Before API 12 getByteCount does not exist, so the size is bytes per row × height. For
        // example, a 100×50 ARGB_8888 bitmap typically has 400 row bytes and gives 400 × 50 =
        // 20,000. The NewApi suppression covers getByteCount, which this version check guards.
        if (bitmap == null) {
            return 0;
        }
        // Pre HC-MR1
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        // HC-MR1 or later
        return bitmap.getByteCount();
    }

    /**
     * 获取应用的内存等级（MB）。
     * 
     * @param context
     * @return
     */
    public static int getMemoryClass(final Context context) {
        // Returns the per-app heap limit in megabytes from ActivityManager. The context must be
        // non-null.
        ActivityManager activityMan = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityMan.getMemoryClass();
    }

    /**
     * 删除路径对应的文件以及所有子目录。
     * 
     * @param path
     */
    public static final void deleteDirsAndFiles(String path) {
        // Null or empty paths are ignored; all other paths go to the File overload.
        if (!StringUtil.isEmptyString(path)) {
            deleteDirsAndFiles(new File(path));
        }
    }

    /**
     * 删除文件以及所有子目录。
     * 
     * @param file
     */
    public static final void deleteDirsAndFiles(File file) {
        // Works depth first: children are removed before their parent because File.delete fails on
        // a non-empty directory. Failures are ignored, so one undeletable child leaves all its
        // ancestors in place.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            // Single file, delete it.
            file.delete();
        } else if (file.isDirectory()) {
            // Directory, delete all children recursively.
            File[] childFiles = file.listFiles();
            // A null listing (an I/O error) is treated like an empty directory, and only the
            // directory itself is tried.
            if (childFiles == null || childFiles.length == 0) {
                // Empty directory, just delete it.
                file.delete();
            } else {
                // Recursively delete all child items.
                for (File f : childFiles) {
                    deleteDirsAndFiles(f);
                }
                // Directory now empty, delete it.
                file.delete();
            }
        }
    }

    /**
     * 生成filePath对应的目录结构
     * 
     * @param filePath
     */
    public static final void makeDirs(String filePath) {
        if (!StringUtil.isEmptyString(filePath)) {
            // Treats everything before the last "/" as the directory. For example,
            // /sdcard/app/a/b.txt creates /sdcard/app/a, and /sdcard/app/a/ creates /sdcard/app/a.
            // Only "/" is recognised as a separator.
            int index = filePath.lastIndexOf("/");
            String dirPath = filePath.substring(0, index);
            File file = new File(dirPath);
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 判断目录是否可写。
     * 
     * @param dirPath
     *            目录的路径全名
     * @return
     */
    public static final boolean isDirectoryWritable(String dirPath) {
        boolean result = false;
        if (!StringUtil.isEmptyString(dirPath)) {
            File dir = new File(dirPath);
            // True only for a non-empty path that File.canWrite reports as writable by this
            // process. A missing path gives false. A plain writable file also gives true, since
            // isDirectory is not checked.
            result = dir.canWrite();
        }
        return result;
    }

    /**
     * SD卡是否可用
     * 
     * @return
     */
    public static final boolean isSDCardMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY returns false.
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * getUsableSpace
     * 
     * @param path :
     * @return long
     */
    public static final long getUsableSpace(String path) {
        // Uses StatFs on every API level and multiplies available blocks by block size as long,
        // e.g. 1000 × 4096 = 4,096,000 bytes. Returns 0 for an empty or missing path or any StatFs
        // error.
        long availableSize = 0;
        if (!StringUtil.isEmptyString(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    StatFs stats = new StatFs(path);
                    long availBlocks = stats.getAvailableBlocks();
                    long blockSize = stats.getBlockSize();
                    availableSize = availBlocks * blockSize;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableSize;
    }

    /**
     * getTotalSpace
     * 
     * @param path :
     * @return long
     */
    public static final long getTotalSpace(String path) {
        // Unlike getUsableSpace(String), there is no empty check. A null path makes new File throw
        // NullPointerException, which is caught and gives 0. The total is all blocks × block size.
        long totalSize = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                StatFs stats = new StatFs(path);
                long totalBlocks = stats.getBlockCount();
                long blockSize = stats.getBlockSize();
                totalSize = totalBlocks * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * getSDCardTotalSpace
     * 
     * @return long
     */
    public static final long getSDCardTotalSpace() {
        // Returns 0 unless external storage is in MEDIA_MOUNTED state.
        long totalSize = 0;
        if (isSDCardMounted()) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            totalSize = getTotalSpace(sdcard);
        }
        return totalSize;
    }

    /**
     * 判断剩余空间是否小于DEFAULT_DISK_CACHE_SIZE（10M）。
     * 
     * @param context
     * @return
     */
    public static boolean isDiskOutOfSpace(Context context) {
        // Checks the internal cache first and returns true as soon as it has under 10 MB. External
        // storage is checked only when mounted or built in. A zero external reading is ignored by
        // the extSpace > 0 guard, but an internal zero counts as out of space. Example: 50 MB
        // internal and 5 MB external gives true through the external check.
        try {
            File intCacheDir = context.getCacheDir();
            final long intSpace = getUsableSpace(intCacheDir);
            if (intSpace < DEFAULT_DISK_CACHE_SIZE) {
                Log.v(TAG, "internal cache dir: " + intCacheDir.toString() + " has usable space: " + intSpace);
                return true;
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || (!isExternalStorageRemovable())) {
                File extCacheDir = Environment.getExternalStorageDirectory();
                final long extSpace = getUsableSpace(extCacheDir);
                if (extSpace > 0 && extSpace < DEFAULT_DISK_CACHE_SIZE) {
                    Log.v(TAG, "external cache dir: " + extCacheDir.toString() + " has usable space: " + extSpace);
                    return true;
                }
            }
        } catch (Exception ex) {
            // Errors are reported as not out of space.
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 删除一个目录下的文件而不删除其子目录。
     * 
     * @param path
     */
    public static void deleteFilesInDir(String path) {
        if (!StringUtil.isEmptyString(path)) {
            // Removes only regular files directly inside the directory; subdirectories and their
            // contents stay.
            deleteFilesInDir(new File(path));
        }
    }

    /**
     * 删除一个目录下所有文件和目录文件。
     * 
     * @param path
     */
    public static void deleteAllFilesInDir(String path) {
        if (StringUtil.isNotEmpty(path)) {
            // Empties the directory but keeps the directory itself.
            deleteAllFilesInDir(new File(path));
        }
    }

    public static void deleteAllFilesInDir(File dir) {
        // Each child, file or subdirectory, is removed through deleteDirsAndFiles. A non-directory
        // argument does nothing.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    deleteDirsAndFiles(f);
                }
            }
        }
    }

    /**
     * 删除一个目录下的文件而不删除其子目录。
     * 
     * @param dir
     */
    public static void deleteFilesInDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    // Only direct children that are regular files are deleted. A null listing does
                    // nothing.
                    if (f != null && f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    public static void deleteDirWithoutFile(File dir, String fileExclude) {
        try {
            // Deletes each regular file directly under dir except the one whose name matches
            // fileExclude; subdirectories are kept. With files a.log and keep.db and fileExclude
            // "keep.db", only a.log is removed.
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] fs = dir.listFiles();
                if (fs != null) {
                    for (File f : fs) {
                        if (f != null && f.isFile() && !StringUtil.isEqualsString(fileExclude, f.getName())) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean copy(InputStream in, OutputStream out) {
        // Copies in 4 KB chunks, flushes, and then closes both streams on every path, so callers
        // must not reuse either stream afterwards.
        boolean result = false;
        if (in == null || out == null) {
            closeIO(out);
            closeIO(in);
            return true;
        }
        try {
            int count;
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(out);
            closeIO(in);
        }
        return result;
    }

    /**
     * 判断SD卡是否可用且有足够空间可用
     * 
     * @param spaceSize 所需空间大小
     * @return
     */
    public static boolean isSDCardAvailable(long spaceSize) {
        try {
            // Requires MEDIA_MOUNTED state, write access to the storage root, and at least
            // spaceSize usable bytes. A request for 10 MB with 8 MB free gives false. Any
            // exception gives false.
            if (isSDCardMounted()) {
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (isDirectoryWritable(storagePath) && getUsableSpace(storagePath) >= spaceSize) { return true; }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDataDirAvailable(Context context, long spaceSize) {
        try {
            // Applies the same writability and space test to the app's private files directory,
            // which does not depend on external storage.
            String dataDirPath = context.getFilesDir().getAbsolutePath();
            if (isDirectoryWritable(dataDirPath) && getUsableSpace(dataDirPath) >= spaceSize) { return true; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取文件指定文件的指定单位的大小。
     * 
     * @param path 文件路径。
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB。
     * @return 返回指定文件的大小
     */
    public static double getFileSizeFormUnit(String path, int sizeType) {
        // Directories are summed by getFolderSize and files measured by the private
        // getFileSize(File). Errors leave the size at 0, and conversionFileSizeUnit then converts
        // it. For example, 1536 bytes with UNIT_KB gives 1.5.
        long fileS = 0;
        if (!StringUtil.isEmptyString(path)) {
            try {
                File file = new File(path);
                if (file != null) {
                    if (file.isDirectory()) {
                        fileS = getFolderSize(file);
                    } else {
                        fileS = getFileSize(file);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return conversionFileSizeUnit(fileS, sizeType);
    }

    /**
     * 调用此方法自动计算指定文件或指定文件夹的大小
     * 
     * @param path 文件路径
     * @return 计算好的带B、KB、MB、GB的字符串
     */
    public static String folderSizeToString(String path) {
        // Measures the same way as getFileSizeFormUnit but formats the result with
        // fileSizeToString, so 1536 bytes gives "1.50KB". An empty path returns "0B" without
        // touching the disk.
        String filesize = "0B";
        long fileS = 0;
        if (!StringUtil.isEmptyString(path)) {
            try {
                File file = new File(path);
                if (file != null) {
                    if (file.isDirectory()) {
                        fileS = getFolderSize(file);
                    } else {
                        fileS = getFileSize(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            filesize = fileSizeToString(fileS);
        }
        return filesize;
    }

    /**
     * context:上下文.
     * pluginId：当前插件ID.
     * fileName:文件名.
     */
    public static void deleteInvalidPluginFile(Context context, String pluginId,String fileName){
        // A null context, plugin id or file name makes this a no-op.
        if (context == null) {
            return;
        }
        if(StringUtil.isEmptyString(fileName) || StringUtil.isEmptyString(pluginId)){
          return;
        }

        try{
            // context.getDir maps the names to app_<pluginId> and app_opt_<pluginId> inside the
            // app's data directory and creates them if absent, so a call can leave empty
            // directories behind.
            File fileDex = new File(context.getDir(pluginId, Context.MODE_PRIVATE),fileName);
            File fileDexOpt = new File(context.getDir("opt_"+pluginId, Context.MODE_PRIVATE), fileName);
            if (fileDex.exists()) {
                LogUtil.t(TAG, "delete invalid file :" + fileDex);
                fileDex.delete();
            }
            if (fileDexOpt.exists()) {
                LogUtil.t(TAG, "delete invalid file :" + fileDexOpt);
                fileDexOpt.delete();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static long getFileSize(File file) throws Exception {
        // The size comes from FileInputStream.available() on a freshly opened stream; null or
        // missing files give 0. An error opening the file propagates as the declared exception.
        long size = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * <p>
     * 获取文件夹大小
     * </p>
     * 
     * @param file
     * @return
     * @throws Exception : long
     */
    public static long getFolderSize(File file) throws Exception {
        // Sums the tree recursively: subdirectories recurse, and every other entry goes through
        // getFileSize. A plain file argument has a null listing and gives 0. Unlike
        // getDirFileSize, one unreadable file aborts the whole sum with an exception.
        long size = 0;
        if (file != null) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i] != null && fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + getFileSize(fileList[i]);
                    }
                }
            }
        }
        return size;
    }

    /**
     * <p>
     * 转换文件大小单位(B/KB/MB/GB)
     * </p>
     * 
     * @param fileS
     * @return : String
     */
    private static String fileSizeToString(long fileS) {
        // Chooses the unit by powers of 1024, and the "#.00" pattern always prints two decimals.
        // For example, 500 gives "500.00B", 1536 gives "1.50KB", and 1048576 fails the < 1048576
        // test and gives "1.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 按指定单位换算文件大小。
     * 
     * @param fileS
     * @param sizeType
     * @return : double
     */
    private static double conversionFileSizeUnit(long fileS, int sizeType) {
        // Divides by 1024 raised to (sizeType − 1) and rounds to two decimals by formatting and
        // re-parsing. For example, 5,242,880 bytes as UNIT_MB gives 5.0, and 1000 bytes as UNIT_KB
        // formats as ".98" and parses to 0.98. Any sizeType outside 1–4 returns 0.
        DecimalFormat df = new DecimalFormat("#.00");
        double fileSizeLong = 0;
        switch (sizeType) {
        case UNIT_B:
            fileSizeLong = Double.valueOf(df.format((double) fileS));
            break;
        case UNIT_KB:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
            break;
        case UNIT_MB:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
            break;
        case UNIT_GB:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
            break;
        default:
            break;
        }
        return fileSizeLong;
    }

    /**
     * 将字节数字转化成以KB或者MB为单位的字符串，格式为 1.21 MB。
     * 
     * @param size
     * @return
     */
    public static String getHumanReadFileSize(long size) {
        // Computes in float. Values under 1 MB are shown in KB, and all others in MB, since there
        // is no GB step; 3 GB prints as "3072 MB". Up to two decimals are kept without trailing
        // zeros, e.g. 1536 bytes gives "1.5 KB".
        final int MB = 1024 * 1024;
        DecimalFormat df = new DecimalFormat("#.##");
        String ret;
        float temp = ((float) size) / MB;
        if (temp < 1) {
            ret = df.format(Float.valueOf(((float) size) / 1024));
            ret += " KB";
        } else {
            ret = df.format(Float.valueOf(temp));
            ret += " MB";
        }
        return ret;
    }

    /**
     * 获取升级之后存放的路径。
     * 
     * @return
     */
    public static String getUpgradePathInSdcard() {
        // Joins the external storage root and the package name. The directory is not created.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + ApplicationInfo.sContext.getPackageName();
        return filePath;
    }

    /**
     * 获取cache在sdcard下的绝对路径。<br>
     * 
     * @return
     */
    public static String getCacheAbsPathInSdcard() {
        String cacheFilePath = null;
        // Prefers Context.getExternalCacheDir when it exists; otherwise rebuilds the
        // Android/data/<package>/cache path under external storage, which may not exist.
        File externalCacheDir = ApplicationInfo.sContext.getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            cacheFilePath = externalCacheDir.getAbsolutePath();
        } else {
            cacheFilePath = "/Android/data/" + ApplicationInfo.sContext.getPackageName() + "/cache";
            cacheFilePath = Environment.getExternalStorageDirectory().getPath() + cacheFilePath;
        }
        return cacheFilePath;
    }

    /**
     * 获取cache目录在data分区中的绝对路径。<br>
     * 
     * @return
     */
    public static String getCacheAbsPathInDataDir() {
        String cacheFilePath = null;
        // Falls back to <data directory>/cache when the app cache directory is null or missing.
        File cacheDir = ApplicationInfo.sContext.getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            cacheFilePath = cacheDir.getAbsolutePath();
        } else {
            cacheFilePath = Environment.getDataDirectory().getAbsolutePath() + "/cache";
        }
        return cacheFilePath;
    }

    /**
     * 获取默认cache目录：data分区中的cache文件夹。<br>
     * 
     * @return
     */
    public static File getDefaultCacheDataDir() {
        // Uses the same fallback as getCacheAbsPathInDataDir, but returns a File.
        File defaultCacheDir = ApplicationInfo.sContext.getCacheDir();
        if (defaultCacheDir == null || !defaultCacheDir.exists()) {
            defaultCacheDir = new File(Environment.getDataDirectory().getAbsolutePath() + "/cache");
        }
        return defaultCacheDir;
    }

    /**
     * 获取默认外部存储cache目录。
     * 
     * @return
     */
    public static File getDefaultExternalCacheDir() {
        // Uses the same fallback as getCacheAbsPathInSdcard, returning a File that may not exist
        // on disk.
        File defaultCacheDir = ApplicationInfo.sContext.getExternalCacheDir();
        if (defaultCacheDir == null || !defaultCacheDir.exists()) {
            String cacheDir = "/Android/data/" + ApplicationInfo.sContext.getPackageName() + "/cache";
            defaultCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return defaultCacheDir;
    }
}
