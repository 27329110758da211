/*
 * One plugin file entry, parsed from JSON, that serves as a download task. getHttpDownloadPath and
 * getBtDownloadPath choose a folder named by md5 and record the choice in downloadPath. That
 * folder is on external storage when AbstractUpdater.isSDCardAvailable(1048576) is true, otherwise
 * in an app-private directory. copyToDestination later reads downloadPath, checks the content's
 * MD5 and writes it to destPath, unpacking gz files. deleteDownload removes whatever downloadPath
 * names, and PluginConfig sets the transient needsDownload and owner fields.
 */
package com.alvilin.plugincenter.service.updater.config;

import android.content.Context;
import android.os.Environment;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

public final class PluginFile implements AbstractDownloader.DownloadTask {
    @SerializedName("name")
    private String fileName;
    @SerializedName("version")
    private int version;
    @SerializedName("min_client_version")
    private int minClientVersion;
    @SerializedName("md5")
    private String md5;
    @SerializedName("url")
    private String url;
    @SerializedName("cpu")
    private String cpu;
    @SerializedName("magnet")
    private String magnet;
    /**
     * Serialized with the config, so a saved config still knows where the last download went;
     * deleteDownload and copyToDestination rely on it.
     */
    @SerializedName("downloadPath")
    private String downloadPath;
    /**
     * Holds a folder, not a file; getBtDownloadPath reuses a saved value only while it stays
     * inside the bts folder.
     */
    @SerializedName("btDownloadPath")
    private String btDownloadPath;
    /**
     * Either given in the JSON or filled in by PluginConfig.resolveFiles as the plugin directory
     * plus the file name.
     */
    @SerializedName("destPath")
    private String destPath;

    /**
     * Transient fields are neither read from nor written to JSON by Gson, so these exist only in
     * memory.
     */
    private transient boolean needsDownload;
    private transient PluginConfig owner;

    /**
     * Builds <external storage>/<package>/http/<md5>/<name>, creating one level per mkdir call.
     * Any error, such as a null md5, returns null.
     */
    @Override
    public String getHttpDownloadPath(Context context) {
        try {
            if (AbstractUpdater.isSDCardAvailable(1048576)) {
                File folder;
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + context.getPackageName();
                folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(folder, "http");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(folder, md5);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                downloadPath = folder.getAbsolutePath() + File.separator + fileName;
                // The ".gz" suffix marks the download as compressed, so copyToDestination unpacks
                // it. With name lib.so and a url ending in gz, the path ends in lib.so.gz.
                if (url != null && url.endsWith("gz")) {
                    downloadPath += ".gz";
                }

                return downloadPath;
            } else {
                return getDefaultFileDownloadPath(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();

            return null;
        }
    }

    /**
     * Same layout under the app-private "http" directory, without the package folder. It has no
     * try of its own, so its errors reach the caller's catch and give null.
     */
    private String getDefaultFileDownloadPath(Context context) {
        File folder;
        folder = new File(context.getDir("http", 0)
                .getAbsolutePath(), md5);
        if (!folder.exists()) {
            folder.mkdir();
        }

        downloadPath = folder.getAbsolutePath() + File.separator + fileName;
        if (url != null && url.endsWith("gz")) {
            downloadPath += ".gz";
        }

        return downloadPath;
    }

    /**
     * Returns a folder rather than a file and also stores it in downloadPath, so copyToDestination
     * takes its directory branch for bt downloads.
     */
    @Override
    public String getBtDownloadPath(Context context) {
        try {
            // the bt folder also serves as the download path
            if (StringUtil.isNotEmpty(btDownloadPath) && AbstractUpdater.isInsideBtsFolder(context, btDownloadPath)) {
                downloadPath = btDownloadPath;
                return btDownloadPath;
            }

            if (AbstractUpdater.isSDCardAvailable(1048576)) {
                File folder;
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + context.getPackageName();
                folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(folder, "bts");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(folder, md5);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Remembered so a later call, even after a restart via the saved JSON, reuses the
                // same folder.
                btDownloadPath = folder.getAbsolutePath();
                downloadPath = btDownloadPath;

                return btDownloadPath;
            } else {
                File folder;
                folder = new File(context.getDir("bts", 0)
                        .getAbsolutePath(), md5);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                btDownloadPath = folder.getAbsolutePath();
                downloadPath = btDownloadPath;

                return btDownloadPath;
            }

        } catch (Throwable t) {
            t.printStackTrace();

            return null;
        }
    }

    /**
     * Copies the downloaded content to destPath only when its MD5 equals md5. If destPath already
     * holds matching content it returns at once; if it holds other content, the copy goes to
     * destPath.back and the existing file stays. deleteUnlessMd5 runs after each copy of the
     * written target.
     */
    public void copyToDestination() {
        try {
            if (destPath == null || destPath.isEmpty()) {
                return;
            }

            File destFile = new File(destPath);
            if (destFile.exists()) {
                String currentMD5 = AbstractUpdater.getMD5StringOfFile(destFile);
                // getMD5StringOfFile's result is dereferenced directly; a null result throws and
                // is caught below.
                if (currentMD5.equalsIgnoreCase(md5)) {
                    return;
                } else {
                    destFile = new File(destPath + ".back");
                }
            }

            if (downloadPath == null || downloadPath.isEmpty()) {
                return;
            }

            File srcFile = new File(downloadPath);
            if (srcFile.isDirectory()) {
                File[] fs = srcFile.listFiles();
                if (fs != null && fs.length > 0) {
                    for (File f : fs) {
                        if (f != null) {
                            if (f.exists() && !f.isDirectory()) {
                                if (f.getName().endsWith("gz")) {
                                    // The hash is taken over the decompressed bytes, so md5
                                    // describes the unpacked file. A second stream is opened for
                                    // the copy because hashing consumes the first.
                                    if (md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(f)) ))) {
                                        AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(f)), new FileOutputStream(destFile));
                                        AbstractUpdater.deleteUnlessMd5(destFile, md5);
                                        // A matching gz file ends the loop. A matching plain file
                                        // does not, so later matching files are copied over the
                                        // same target.
                                        return;
                                    }

                                } else if (!f.getName().endsWith("gz")) {
                                    if (md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new FileInputStream(f)))) {
                                        AbstractUpdater.copy(new FileInputStream(f), new FileOutputStream(destFile));
                                        AbstractUpdater.deleteUnlessMd5(destFile, md5);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (srcFile.exists()) {
                try {
                    // The suffix here comes from getHttpDownloadPath, which adds .gz when the url
                    // ends in gz.
                    if (downloadPath.endsWith("gz")) {
                        GZIPInputStream gzipStream = new GZIPInputStream(new FileInputStream(srcFile));

                        if (md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(gzipStream))) {
                            AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(srcFile)), new FileOutputStream(destFile));
                            AbstractUpdater.deleteUnlessMd5(destFile, md5);
                        }
                    } else {
                        FileInputStream fileStream = new FileInputStream(srcFile);

                        if (md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(fileStream))) {
                            AbstractUpdater.copy(new FileInputStream(srcFile), new FileOutputStream(destFile));
                            AbstractUpdater.deleteUnlessMd5(destFile, md5);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Removes a single http download or a whole bt folder, depending on what downloadPath names.
     */
    public void deleteDownload() {
        if (downloadPath != null && !downloadPath.trim().isEmpty()) {
            deleteRecursively(new File(downloadPath));
        }

    }

    /**
     * Children go first because File.delete fails on a non-empty directory. A null result from
     * listFiles is treated as an empty directory.
     */
    private void deleteRecursively(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                        return;
                    } else {
                        for (File child : files) {
                            deleteRecursively(child);
                        }
                        file.delete();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A case-sensitive prefix check, and a null magnet gives false.
     */
    public boolean isMagnetLink() {
        if (magnet == null) {
            return false;
        }

        return magnet.startsWith("magnet:");
    }

    public void setOwner(PluginConfig owner) {
        this.owner = owner;
    }

    public PluginConfig getOwner() {
        return owner;
    }

    @Override
    public String getName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getVersion() {
        return version;
    }

    public int getMinClientVersion() {
        return minClientVersion;
    }

    /**
     * Needs the client version code to be at least minClientVersion, so client 120 passes a
     * minimum of 100, and the cpu field to match this device.
     */
    public boolean isCompatible() {
        return AbstractUpdater.getClientVersionCode() >= minClientVersion && isPlatformSupported();
    }

    /**
     * A blank cpu matches any device. Otherwise it must name "all", "arm" on an ARM device, or
     * "x86" on an x86 device. If it also mentions neon, "noneon" requires a device without NEON
     * and plain "neon" requires NEON, so "arm-noneon" passes only on ARM without NEON. If the NEON
     * check throws, the file is accepted.
     */
    private boolean isPlatformSupported() {
        boolean isSupported = false;
        if (cpu == null || cpu.trim().isEmpty()) {
            isSupported = true;
        } else if (containsIgnoreCase(cpu, "all")
                || (containsIgnoreCase(cpu, "arm") && AbstractUpdater.isArmPlatform())
                || (containsIgnoreCase(cpu, "x86") && AbstractUpdater.isX86Platform())) {
            try {
                if (containsIgnoreCase(cpu, "neon")) {
                    if (containsIgnoreCase(cpu, "noneon")) {
                        isSupported = !AbstractUpdater.hasNEON();
                    } else if (AbstractUpdater.hasNEON()) {
                        isSupported = true;
                    }
                } else {
                    isSupported = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * A plain substring match, so "x86_64" also contains "x86". toLowerCase uses the default
     * locale.
     */
    private static boolean containsIgnoreCase(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String getMagnet() {
        return magnet;
    }

    public void setMagnet(String magnet) {
        this.magnet = magnet;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public boolean isNeedsDownload() {
        return needsDownload;
    }

    public void setNeedsDownload(boolean needsDownload) {
        this.needsDownload = needsDownload;
    }
}
