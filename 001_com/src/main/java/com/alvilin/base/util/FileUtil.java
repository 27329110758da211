/*
 * Static helpers for the app's file handling: locating internal, external and cache directories,
 * measuring and deleting files and trees, checking free space and mount state, and writing strings
 * or streams to files. Paths built without a Context parameter come from
 * ApplicationInfo.getContext(), so that context has to be set up before those helpers run. Every
 * delete goes through deleteFileSafely, which renames a file before deleting it. Stream helpers
 * close the streams they open in finally blocks. Most failures are caught and turned into a false,
 * zero or null return rather than thrown.
 */
package com.alvilin.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;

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

public class FileUtil {
    
    private static final String TAG = "FileUtil";

    // Extensions of the custom channel list files looked for on mounted storage.
    public static final String EXTENSION_M3U = ".m3u";
    public static final String EXTENSION_M3UT = ".M3U";
    public static final String EXTENSION_M3UL = ".m3u8";
    public static final String EXTENSION_TXT = ".txt";
    public static final String EXTENSION_TXTT = ".TXT";
    
    /**
     * 10 MB (10485760 bytes); isDiskOutOfSpace treats less usable space than this as a full disk.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;
    
    /**
     * Close IO quietly.
     */
    public static void closeIO(Closeable closeable) {
        // Null is ignored and close failures are only printed, so this can run in finally blocks
        // without replacing an exception already in flight.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 使用输出流将输入流的数据输出
     */
    public static boolean copy(InputStream in, OutputStream os) {
        // Stays true when either stream is null; it becomes false only when reading, writing or
        // flushing throws.
        boolean result = true;

        if (in != null && os != null) {
            try {
                byte[] buffer = new byte[4096];

                int len = 0;
                // A read returning 0 or -1 ends the copy; each chunk is at most 4096 bytes.
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }

                os.flush();

                result = true;
            } catch (Exception e) {
                e.printStackTrace();

                result = false;
            } finally {
                // Both streams are closed on every path, including the branch where the other one
                // is null, so the caller gives up both streams by calling copy.
                closeIO(os);
                closeIO(in);
            }
        } else {
            closeIO(os);
            closeIO(in);
        }

        return result;
    }
    
    public static void deleteFilesInDir(String dirPath) {
        // An empty path is ignored.
        if (!StringUtil.isEmpty(dirPath)) {
            File file = new File(dirPath);
            deleteFilesInDir(file);
        }
    }

    /**
     * Deletes only regular files directly inside the directory; subdirectories and their contents
     * are left in place.
     */
    public static void deleteFilesInDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file != null && file.isFile()) {
                        deleteFileSafely(file);
                    }
                }
            }
        }
    }

    /**
     * Delete the files directly in the directory, except the one named keepFileName.
     */
    public static void deleteDirWithoutFile(File dir, String keepFileName) {
        try {
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        // Only regular files are candidates, so subdirectories survive whatever
                        // their name; a null keepFileName is passed straight to
                        // StringUtil.isEquals.
                        if (file != null && file.isFile() && !StringUtil.isEquals(keepFileName, file.getName())) {
                            deleteFileSafely(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteAllFilesInDir(String downloadDirPath) {
        if (StringUtil.isNotEmpty(downloadDirPath)) {
            deleteAllFilesInDir(new File(downloadDirPath));
        }
    }

    /**
     * Empties the directory recursively but keeps the directory itself, unlike
     * deleteDirsAndFiles(File), which also removes the root it is given.
     */
    public static void deleteAllFilesInDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File files[] = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteDirsAndFiles(f);
                }
            }
        }
    }
    
    /**
     * delete Dirs and Files
     */
    public static void deleteDirsAndFiles(String dirPath) {
        if (!StringUtil.isEmpty(dirPath)) {
            deleteDirsAndFiles(new File(dirPath));
        }
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete fails on a
     * non-empty directory. For a/b/c.txt the order is c.txt, then b, then a.
     */
    public static void deleteDirsAndFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        } else if (file.isFile()) {
            deleteFileSafely(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null && files.length != 0) {
                for (File f : files) {  //递归调用删除
                    deleteDirsAndFiles(f);
                }

                deleteFileSafely(file);
            } else {
                deleteFileSafely(file);  //空目录
            }
        }
    }

    public static void deleteFile(String path) {
        if (!StringUtil.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                deleteFileSafely(file);
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            deleteFileSafely(file);
        }
    }

    /**
     * Renames the target to its own path plus the current millisecond count (e.g. /x/a.log with
     * 12345 becomes /x/a.log12345), then deletes the renamed entry, so the original name is free
     * once the rename succeeds. If the rename fails nothing is deleted and false is returned; the
     * success log is written before the delete runs.
     */
    private static boolean deleteFileSafely(File f) {
        if (f != null) {
            File tmp = new File(f.getAbsolutePath() + System.currentTimeMillis());
            if (f.renameTo(tmp)) {
                Log.d("FileUtil", "Delete file success.");
                return tmp.delete();
            } else {
                Log.e("FileUtil", "Delete file failed.");   
            }
        } else {
            Log.e("FileUtil", "File not exit, delete failed.");
        }

        return false;
    }
    
    /**
     * Get bitmap byte count.
     */
    public static int getBitmapSize(Bitmap value) {
        // A null bitmap counts as 0 bytes.
        if (value == null) {
            return 0;
        }
        return value.getByteCount();
    }

    public static String getCacheAbsPathInDataDir() {
        // Falls back to the data/<package>/cache path under the data directory when the context
        // gives no cache dir or it does not exist; the fallback directory is not created here.
        File f = ApplicationInfo.getContext().getCacheDir();
        if (f != null && f.exists()) {
            return f.getAbsolutePath();
        }
        return getDefaultDataDirPath() + "/cache";
    }

    public static String getCacheAbsPathInSdcard() {
        // getExternalCacheDir returns null when shared storage is unavailable; the hand-built
        // <external storage>/Android/data/<package>/cache path is then returned, uncreated.
        File f = ApplicationInfo.getContext().getExternalCacheDir();
        if (f != null && f.exists()) {
            return f.getAbsolutePath();
        }

        return getDefaultExternalCacheDirPath();
    }

    /**
     * get cache file last modified time.
     */
    public static String getCacheFileLastModified(Context context, String filename) {
        // Null when the name is empty or the file is missing from the app's private files dir;
        // otherwise the modification time as formatted by DateTimeUtil.
        String lastModified = null;
    	if(!StringUtil.isEmpty(filename)) {
	        File f = context.getFileStreamPath(filename);
	        if(f != null && f.exists()) {
	            long lm = f.lastModified();
	            lastModified = DateTimeUtil.formatFileModifyDate(lm);
	        }
    	}
    	return lastModified;
    }
    
    public static String getDebugExternalDirPath() {
        String dataDir = Environment.getExternalStorageDirectory().getPath() + "/Debug";
        return dataDir;
    }
    
    public static File getDefaultCacheDataDir() {
        File f = ApplicationInfo.getContext().getCacheDir();
        if (f != null && f.exists()) {
            return f;
        }

        // Same fallback as getCacheAbsPathInDataDir, returned as a File that may not exist.
        return new File(getDefaultDataDirPath() + "/cache");
    }

    public static String getDefaultDataDirPath() {
        String dataDir = Environment.getDataDirectory() + "/data/" + ApplicationInfo.getContext().getPackageName();
        return dataDir;
    }

    /**
     * 获取具体应用在外部存储设备的缓存文件夹File对象
     */
    public static File getDefaultExternalCacheDir() {
        File f = ApplicationInfo.getContext().getExternalCacheDir();
        if (f != null && f.exists()) {
            return f;
        }

        return new File(getDefaultExternalCacheDirPath());
    }

    private static String getDefaultExternalCacheDirPath() {
        String dataDir = getDefaultExternalDataPath() + "/cache";
        return dataDir;
    }

    private static String getDefaultExternalDataPath() {
        String appDataDir = "/Android/data/" + ApplicationInfo.getContext().getPackageName();
        String dataDir = Environment.getExternalStorageDirectory().getPath() + appDataDir;
        return dataDir;
    }

    /**
     * Sums file lengths recursively; directory entries add only their contents. A single file
     * returns its own length, a null or missing path returns 0, and an unlistable directory
     * (listFiles null) adds nothing.
     */
    public static long getDirFileSize(File f) {
        long size = 0;
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                for (File file : children != null ? children : new File[0]) {
                    if (file.isDirectory()) {
                        size += getDirFileSize(file);
                    } else {
                        size += file.length();
                    }
                }

            } else {
                size = f.length();
            }
        }
        return size;
    }

    /**
     * Get a cache directory inside the internal cache dir, creating it if
     * missing.
     *
     * @param context
     *            The context to use
     * @param uniqueName
     *            A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Only the last level is created with mkdir and its result is ignored, so a nested
        // uniqueName whose parent is missing is not created; check exists() if that matters.
        final String cachePath = context.getCacheDir().getPath();

        File f = new File(cachePath + File.separator + uniqueName);

        if (!f.exists()) {
            f.mkdir();
        }
        
        return f;
    }

    public static String getDownloadFileCacheExternalDirPath() {
        return getDownloadFileExternalDirPath() + "/cache";
    }

    public static String getDownloadFileExternalDirPath() {
        return Environment.getExternalStorageDirectory().getPath()
                + File.separator + ApplicationInfo.getContext().getPackageName();
    }
    
    /**
     * 获取具体应用在外部存储设备的缓存文件夹File对象
     *
     * @param context 上下文
     * @param fileDir 文件夹名
     * @return 外部存储不可用或出错时返回null<br/>
     * 获取成功, 请使用File.exists()判断文件夹是否存在
     */
	public static File getExternalCacheDir(Context context, String fileDir) {
        try {
            File appCacheDir = getExternalCacheDir(context);
            // By operator precedence this reads "mounted, or (not removable and writable)". The
            // subdirectory is only named, not created, and any exception (e.g. on a null context)
            // yields null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable() && appCacheDir.canWrite()) {
                return new File(appCacheDir.getPath() + File.separator + fileDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取具体应用在外部存储设备的文件目录下的cache文件夹File对象
     *
     * @param context 上下文
     * @return 请使用File.exists()判断文件夹是否存在
     */
    public static File getExternalCacheDir(Context context) {
        // getExternalFilesDir(null) can be null when storage is unavailable; new File(null,
        // "cache") then gives the relative path "cache".
        return new File(context.getExternalFilesDir(null), "cache");
    }

    public static File getExternalFileDir(String type) {
        return ApplicationInfo.getContext().getExternalFilesDir(type);
    }

    /**
     * 获取外部存储设备的File对象
     */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Returns 0 for an empty path or a missing file; the long length is narrowed to int.
     */
    public static int getFileSize(String path) {
        if (!StringUtil.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                return (int)f.length();
            }
        }
        return 0;
    }

    /**
     * Measures by FileInputStream.available() on a fresh stream; an open failure is thrown to
     * getFolderSize's caller.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f != null && f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * Recursive total built on getFileSize(File): null entries fall into the else branch, where
     * they add 0. Unlike getDirFileSize, any open failure propagates as an exception.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file != null) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i] != null && fileList[i].isDirectory()) {
                        size += getFolderSize(fileList[i]);
                    } else {
                        size += getFileSize(fileList[i]);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Below 1 MB the value is shown in KB, otherwise in MB, with at most two decimals: 512000
     * gives 0.49 MB, so 500 KB; 1572864 gives 1.5 MB; 0 gives 0 KB.
     */
    public static String getHumanReadFileSize(long fsize) {
        DecimalFormat df  = new DecimalFormat("#.##");
        // mb
        StringBuilder mb = new StringBuilder();
        float mbsize = ( fsize) / 1048576f;
        if (mbsize < 1) {
            mbsize = fsize / 1024f;
            mb.append(df.format(((Float) mbsize).doubleValue()));
            mb.append(" KB");

        } else {
            mb.append(df.format(((Float) mbsize).doubleValue()));
            mb.append(" MB");
        }
        return mb.toString();
    }

    public static File getInternalCacheInFileDir() {
        // The "cache" entry inside the app's private files dir, not the system cache dir returned
        // by getCacheDir.
        return getInternalFileName("cache");
    }

    public static String getInternalCachePathInFileDir() {
        return getInternalCacheInFileDir().getAbsolutePath();
    }

    public static File getInternalCacheInFileDir(String cacheDir) {
        try {
            // Only builds the path below the files-dir cache entry; nothing is created.
            File dir = new File(getInternalCacheInFileDir().getPath() + File.separator + cacheDir);
            return dir;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static File getInternalFileDir() {
        return ApplicationInfo.getContext().getFilesDir();
    }

    public static File getInternalFileName(String name) {
        return ApplicationInfo.getContext().getFileStreamPath(name);
    }

    public static File getLivetvDiskCacheDir(Context context) {
        return getDiskCacheDir(context, "livetv");
    }

    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }

    /**
     * Lists the primary external storage path when it is mounted, then adds mount points found in
     * /proc/mounts. A read failure keeps whatever was collected before it.
     */
    public static List<String> getMountedStorage() {
        List<String> mount = new ArrayList<String>();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            mount.add(externalStorageDirectory.getPath());
        }

        BufferedReader mBufferedReader = null;

        try {
            mBufferedReader = new BufferedReader(new FileReader("/proc/mounts"));

            String mLine = mBufferedReader.readLine();

            while (mLine != null) {
                Log.d("FileUtil", "read line:" + mLine);
                // Only vold-managed block devices and sda1 are kept. The mount point is the second
                // space-separated field, so "/dev/block/vold/179:1 /mnt/sdcard vfat ..." adds
                // /mnt/sdcard.
                if (mLine.startsWith("/dev/block/vold/") || mLine.startsWith("/dev/block/sda1")) {
                    String[] split = mLine.split(" ");
                    if (split.length > 2) {
                        mount.add(split[1]);
                    }
                }

                mLine = mBufferedReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(mBufferedReader);
        }

        return mount;
    }

    public static File getParameterXmlFile() {
        return getInternalFileName("paramters.xml");
    }

    /**
     * 获取SD卡的总空间
     *
     * @return 以字节为单位
     */
    public static long getSDCardTotalSpace() {
        // 0 when external storage is not mounted.
        long size = 0;
        if (isSDCardMounted()) {
            size = getTotalSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return size;
    }

    /**
     * 获取指定路径所在存储的总空间
     *
     * @return 获取失败, 返回0
     */
    public static long getTotalSpace(String path) {
        long size = 0;
        try {
            File file = new File(path);
            if (file != null && file.exists()) {
                StatFs stat = new StatFs(path);
                // Both factors are widened to long before multiplying: 4,000,000 blocks of 4096
                // bytes is 16,384,000,000, beyond the int range.
                size = (long) stat.getBlockCount() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    
    
    public static String getUpgradePathInSdcard() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ApplicationInfo.getContext().getPackageName();
    }

    /**
     * 获取指定File对象的可用空间.
     */
    public static long getUsableSpace(File path) {
        // 0 for a null or missing path.
        if (path == null || !path.exists()) {
            return 0L;
        }
        return path.getUsableSpace();
    }

    /**
     * 获取指定路径所在存储的可用空间
     *
     * @return 获取失败, 返回0
     */
    public static long getUsableSpace(String path) {
        // Returns 0 for an empty path, a missing path or a StatFs failure; available blocks times
        // block size uses the same long widening as getTotalSpace.
        if (!StringUtil.isEmpty(path)) {
            try {
                if (!new File(path).exists()) {
                    return 0L;
                }
                StatFs stat = new StatFs(path);
                return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Copies in 1 KB chunks and returns true at end of stream, overwriting outFile. The output is
     * closed in finally, but the input stream is left open for the caller. A null input returns
     * false without touching outFile.
     */
    public static boolean inputStreamToFile(final InputStream is, final File outFile) {
        if (is == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            byte[] b = new byte[1024];
            int len = 0;
            do {
                len = is.read(b);
                if (len != -1) {
                    fos.write(b, 0, len);
                } else {
                    return true;
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(fos);
        }
        return false;
    }

    /**
     * 内部数据目录是否可写, 如果其可用空间小于minSpace则为false
     *
     * @param minSpace
     *            (字节)
     */
    public static boolean isDataDirAvailable(Context context, long minSpace) {
        try {
            String dataDir = context.getFilesDir().getAbsolutePath();
            // True only when the files dir exists, reports writable and has at least minSpace
            // usable bytes; minSpace 0 reduces it to the writability test.
            if (isDirectoryWritable(dataDir) && getUsableSpace(dataDir) >= minSpace) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 指定的目录是否可读写
     *
     * @param dirPath 目录
     * @return false则不可写<br/>
     * 注意: File.canWrite()不可靠
     * 使用完, 移除了存储卡 ，再重新插上存储卡，canWrite()会失败
     */
    public static boolean isDirectoryWritable(String dirPath) {
        // False for an empty path or a missing directory.
        if (!StringUtil.isEmpty(dirPath)) {
            File f = new File(dirPath);
            if (f.exists()) {
                return f.canWrite();
            }
        }
        return false;
    }

    /**
     * 内部存储设备的可用空间是否小于10M，如果小于10M，则不进行写文件
     *
     * @param context 上下文
     * @return boolean，true表示不可写（即存储空间不足），<br/>
     * false表示空间充足
     */
    public static boolean isDiskOutOfSpace(Context context) {
        // Checks the internal cache dir first and returns true as soon as it has under 10 MB
        // usable; the external root is checked only after that.
        try {
            File cacheDir = context.getCacheDir();
            long size = getUsableSpace(cacheDir);
            if (size < DEFAULT_DISK_CACHE_SIZE) {
                Log.v(TAG, "internal cache dir: " + cacheDir.toString()
                        + " has usable space: " + size);
                return true;
            }

            // External storage counts when it is mounted or is built-in (non-removable).
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable();
            if (mounted) {
                File cacheDir2 = Environment.getExternalStorageDirectory();
                long size2 = getUsableSpace(cacheDir2);
                // A 0 result, as returned for a missing directory, is not treated as full, so an
                // absent external root never reports out of space.
                if (size2 > 0 && size2 < DEFAULT_DISK_CACHE_SIZE) {
                    Log.v(TAG, "external cache dir: " + cacheDir2.toString()
                            + " has usable space: " + size2);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * 外部存储设备是否可读写, 如果外部存储设备的可用空间小于minSpace则为false
     *
     * @param minSpace (字节)
     */
    public static boolean isSDCardAvailable(long minSpace) {
        try {
            // Unmounted storage yields false without checking writability or space.
            if (isSDCardMounted()) {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (isDirectoryWritable(sdcardPath) && getUsableSpace(sdcardPath) >= minSpace) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * SD卡(外部存储设备)是否已挂载
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void makeDirs(String filePath) {
        if (!StringUtil.isEmpty(filePath)) {
            // Keeps everything before the last "/", so /sdcard/a/b.txt creates /sdcard/a. The path
            // must contain "/"; otherwise substring throws StringIndexOutOfBoundsException.
            String folderName = filePath.substring(0, filePath.lastIndexOf("/"));
            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }

    public static boolean setCacheFileLastModified(Context context, String filename, String modifyDateString) {
    	// The name is resolved in the app's private files dir, the same place writeCache writes
    	// to.
    	return setFileLastModified(context.getFileStreamPath(filename), modifyDateString);
    }
    
    /**
     * set mode to file .
     */
    public static void setFileAble(File f, boolean readable, boolean writable, boolean executable, boolean ownerOnly) {
        if (f != null && f.exists()) {
        	// With ownerOnly false each permission is always applied for everyone; with ownerOnly
        	// true it is applied only when the current process sees a different value.
        	if(!ownerOnly || readable != f.canRead()) {
	        	f.setReadable(readable, ownerOnly);
        	}
        	
        	if(!ownerOnly || writable != f.canWrite()) {
        		f.setWritable(writable, ownerOnly);
           	}
        	
        	if(!ownerOnly || executable != f.canExecute()) {
        		f.setExecutable(executable, ownerOnly);
        	}
        }
    }

    public static boolean setFileLastModified(File f, String modifyDateString) {
        boolean result = false;
        // False when the date string is empty, the file is null or missing, DateTimeUtil.parseDate
        // returns null, or setLastModified fails.
        if(!StringUtil.isEmpty(modifyDateString) && f != null && f.exists()) {
	        Date date = DateTimeUtil.parseDate(modifyDateString);
	        if(date != null) {
	        	long timestamp = date.getTime();
	        	result = f.setLastModified(timestamp);
	        }
        }
        return result;
    }
    
    /**
     * Overwrites (MODE_PRIVATE, not append) the named file in the app's private files dir with the
     * string's bytes in the platform default charset. A non-null modifyDateString is applied
     * afterwards, but a failed parse or timestamp set does not turn the result false. Any write
     * failure logs a warning and returns false.
     */
    public static boolean writeCache(Context context, String filename, String str, String modifyDateString) {
    	boolean result = false;
    	
        OutputStream os = null;
        try {

            os = context.openFileOutput(filename, Context.MODE_PRIVATE);
            os.write(str.getBytes());
            os.flush();
            
            if(modifyDateString != null) {
            	setCacheFileLastModified(context, filename, modifyDateString);
            }
            
            result = true;
        } catch (Exception e) {
        	LogUtil.w(TAG, "can't write cache file: " + filename);
        } finally {
            closeIO(os);
        }
        
        return result;
    }

    /**
     * Overwrites the file with the string's bytes in the default charset; any failure, including a
     * null msg, yields false.
     */
    public static boolean writeStringToFile(String msg, File file) {

        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(msg.getBytes());
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeIO(fos);
        }
        return result;
    }
    
    public static File getExternalFileDir(Context context, String fileDir) {
        // Built by hand from the external storage root rather than asked from the context, so the
        // directory may not exist.
        String appDataDir = "/Android/data/" + context.getPackageName() + "/files/" + fileDir;
        return new File(Environment.getExternalStorageDirectory().getPath() + appDataDir);
    }

    /**
     * Like the other writeCache, but with a caller-chosen mode (e.g. Context.MODE_APPEND to
     * append) and no timestamp update.
     */
    public static boolean writeCache(Context context, String filename, String str, int mode) {
        boolean result = false;

        OutputStream os = null;
        try {
            os = context.openFileOutput(filename, mode);
            os.write(str.getBytes());
            os.flush();

            result = true;
        } catch (Exception e) {
            LogUtil.w(TAG, "can't write cache file: " + filename);
        } finally {
            closeIO(os);
        }

        return result;
    }
}
