/*
 * Describes one downloadable plugin file and manages it on disk. Compatibility is decided from the
 * client version and the cpu string. getHttpDownloadPath and getBtDownloadPath pick a download
 * location keyed by the file's md5 and record it. copyFromDownloadedFile checks the downloaded
 * bytes against md5 and writes them to destPath, and clearDownloadFiles removes whatever
 * downloadPath points to. downloadPath and btDownloadPath are serialised, so a saved item still
 * knows where its downloads live, while the config-item link and the update flag exist only in
 * memory.
 */
package com.alvilin.plugincenter.service.updater.a;

import android.content.Context;
import android.os.Environment;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class PluginFile implements AbstractDownloader.DownloadTask {
    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private int version;

    @SerializedName("min_client_version")
    private int minClientVersion;

    @SerializedName("md5")
    private String md5;

    @SerializedName("url")
    private String url;

    @SerializedName("magnet")
    private String magnet;

    @SerializedName("cpu")
    private String cpu;

    /**
     * Final location of the file; resolveFileList fills it when it is absent, and
     * copyFromDownloadedFile writes to it.
     */
    @SerializedName("destPath")
    private String destPath;

    /**
     * Last location chosen by a path getter: a file for HTTP downloads, a directory for BT ones.
     */
    @SerializedName("downloadPath")
    private String downloadPath;

    @SerializedName("btDownloadPath")
    private String btDownloadPath;

    private transient PluginConfigItem configItem;

    private transient boolean needUpdate;

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getVersion() {
        return this.version;
    }

    public int getMinClientVersion() {
        return this.minClientVersion;
    }

    @Override
    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String value) {
        this.md5 = value;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    @Override
    public String getMagnet() {
        return magnet;
    }

    public void setMagnet(String value) {
        this.magnet = value;
    }

    public void setDownloadPath(String value) {
        this.downloadPath = value;
    }

    public String getDestPath() {
        return this.destPath;
    }

    public void setDestPath(String value) {
        this.destPath = value;
    }

    public boolean getNeedUpdate() {
        return this.needUpdate;
    }

    public void setNeedUpdate(boolean value) {
        this.needUpdate = value;
    }

    /**
     * Compatible when the client version is at least min_client_version and the cpu string
     * matches; client 120 with a minimum of 130 fails whatever the cpu.
     */
    public boolean isCompatible() {
        return AbstractUpdater.getClientVersionCode() >= minClientVersion
                && matchesCpu();
    }

    /**
     * An empty cpu accepts every device. Otherwise the string must name all, or arm on an ARM
     * device, or x86 on an x86 device, and then any neon marker is checked: arm_neon on an ARM
     * device without NEON fails, while plain arm on the same device passes.
     */
    private boolean matchesCpu() {
        if (cpu == null || cpu.trim().isEmpty()) {
            return true;
        }
        if (containsIgnoreCase(cpu, "all")
                || (containsIgnoreCase(cpu, "arm") && AbstractUpdater.isArmPlatform())
                || (containsIgnoreCase(cpu, "x86") && AbstractUpdater.isX86Platform())) {
            try {
                if (!containsIgnoreCase(cpu, "neon")) {
                    return true;
                }
                else {
                    // noneon also contains neon, so it has to be tested inside this branch; it
                    // inverts the check and accepts only devices lacking NEON.
                    if (containsIgnoreCase(cpu, "noneon")) {
                        return !AbstractUpdater.hasNEON();
                    }
                    else {
                        return AbstractUpdater.hasNEON();
                    }
                }
            }
            catch(Throwable e) {
                // If the NEON probe throws, the file counts as compatible.
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-casing uses the default locale.
     */
    private static boolean containsIgnoreCase(String origin, String key) {
        return origin.toLowerCase().contains(key.toLowerCase());
    }

    /**
     * Builds the child by joining strings, then requires its canonical path to lie strictly under
     * the parent's; a child of ../x resolves beside the parent and throws IOException.
     */
    private static File childOf(File parent, String child) throws IOException {
        File file = new File(parent.getAbsolutePath() + File.separator + child);
        String base = parent.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid path: " + child);
        }
        return file;
    }

    /**
     * Returns the file path for an HTTP download and also stores it in downloadPath. When
     * isSDCardAvailable(1024*1024) holds, the path is <external>/<package>/http/<md5>/<name>;
     * otherwise it is <md5>/<name> under getDir("http"). A name or md5 that escapes its directory
     * makes childOf throw, which is caught and yields null.
     */
    @Override
    public String getHttpDownloadPath(Context context) {
        String path = null;
        try {
            if (AbstractUpdater.isSDCardAvailable(1024*1024)) {
                File extPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + context.getPackageName());

                if (!extPath.exists()) {
                    // mkdir creates one level only, so each directory in the chain is created in
                    // turn.
                    extPath.mkdir();
                }
                extPath = new File(extPath, "http");
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                extPath = childOf(extPath, this.md5);
                // The result is unused: this call only checks that name stays inside the md5
                // directory and throws otherwise.
                childOf(extPath, this.name);
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                downloadPath = extPath.getAbsolutePath() + File.separator + this.name;
                // A url ending in gz adds .gz to the saved name, so lib.so becomes lib.so.gz;
                // copyFromDownloadedFile later uses that suffix to decide whether to decompress.
                if (url != null && url.endsWith("gz")) {
                    downloadPath = downloadPath + ".gz";
                }
                path = downloadPath;
            }
            else {
                File extPath = childOf(context.getDir("http", Context.MODE_PRIVATE), this.md5);
                childOf(extPath, this.name);
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                downloadPath = extPath.getAbsolutePath() + File.separator + this.name;
                if (url != null && url.endsWith("gz")) {
                    downloadPath = downloadPath + ".gz";
                }
                path = downloadPath;
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns a directory for a BT download and records it in both downloadPath and
     * btDownloadPath. A stored btDownloadPath is reused when it is non-empty and isInsideBtsFolder
     * accepts it. Otherwise the method uses <external>/<package>/bts/<md5>, or <md5> under
     * getDir("bts"), with the same storage test as the HTTP path. Errors yield null.
     */
    @Override
    public String getBtDownloadPath(Context context) {
        String path = null;
        try {
            if (StringUtil.isNotEmpty(btDownloadPath) && AbstractUpdater.isInsideBtsFolder(context, btDownloadPath)) {
                path = btDownloadPath;
                downloadPath = btDownloadPath;
            }
            else if (AbstractUpdater.isSDCardAvailable(1024*1024)) {
                File extPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + context.getPackageName());

                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                extPath = new File(extPath, "bts");
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                extPath = childOf(extPath, this.md5);
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                path = extPath.getAbsolutePath();
                downloadPath = path;
                btDownloadPath = path;
            }
            else {
                File extPath = childOf(context.getDir("bts", Context.MODE_PRIVATE), this.md5);
                if (!extPath.exists()) {
                    extPath.mkdir();
                }
                path = extPath.getAbsolutePath();
                downloadPath = path;
                btDownloadPath = path;
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Copies a verified download into destPath, comparing md5 case-insensitively. Nothing happens
     * when destPath or downloadPath is empty, or when the existing destination already has the
     * expected md5. If the destination exists with other content, the copy goes to destPath.back
     * instead. Gzip content is checked after decompression, so md5 describes the uncompressed
     * bytes.
     */
    public void copyFromDownloadedFile() {
        try {
            if (destPath == null || destPath.isEmpty()) {
                return;
            }
            File destFile = new File(destPath);
            if (destFile.exists()) {
                if (AbstractUpdater.getMD5StringOfFile(destFile).equalsIgnoreCase(this.md5)) {
                    return;
                }
                else {
                    destFile = new File(destPath + ".back");
                }
            }

            if (downloadPath == null || downloadPath.isEmpty()) {
                return;
            }
            File downloadFile = new File(downloadPath);
            // A directory here comes from a BT download; its regular files are scanned for one
            // whose content matches md5.
            if (downloadFile.isDirectory()) {
                File[] downloadFiles = downloadFile.listFiles();
                if (downloadFiles != null && downloadFiles.length > 0) {
                    for (File destInDir : downloadFiles) {
                        if (destInDir !=null
                                &&destInDir.exists() && !destInDir.isDirectory()) {
                            // A matching gz file is decompressed into the destination, and the
                            // scan ends.
                            if (destInDir.getName().endsWith("gz") && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(destInDir))))) {
                                FileOutputStream fos = new FileOutputStream(destFile);
                                AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(destInDir)), fos);
                                AbstractUpdater.deleteUnlessMd5(destFile, this.md5);
                                break;
                            }
                            else if (!destInDir.getName().endsWith("gz") && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new FileInputStream(destInDir)))) {
                                FileOutputStream fos = new FileOutputStream(destFile);
                                AbstractUpdater.copy(new FileInputStream(destInDir), fos);
                                AbstractUpdater.deleteUnlessMd5(destFile, this.md5);
                            }
                        }
                    }

                }
            }
            else {
                if (downloadFile.exists()) {
                    try {
                        // For a single file, the gz suffix of downloadPath, not the content,
                        // decides whether to decompress; when the md5 does not match, nothing is
                        // written.
                        if (downloadPath.endsWith("gz")) {
                            if (this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(downloadFile))))) {
                                FileOutputStream fos = new FileOutputStream(destFile);
                                AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(downloadFile)), fos);
                                AbstractUpdater.deleteUnlessMd5(destFile, this.md5);
                            }
                        }
                        else {
                            if (this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new FileInputStream(downloadFile)))) {
                                FileOutputStream fos = new FileOutputStream(destFile);
                                AbstractUpdater.copy(new FileInputStream(downloadFile), fos);
                                AbstractUpdater.deleteUnlessMd5(destFile, this.md5);
                            }
                        }
                    }
                    catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the recorded download location, whether a file or a directory; with an empty
     * downloadPath nothing is removed.
     */
    public void clearDownloadFiles() {
        if (downloadPath == null || downloadPath.trim().isEmpty()) {
            return;
        }
        deleteRecursively(new File(downloadPath));
    }

    /**
     * True only for a non-null value that starts with magnet:.
     */
    public boolean isMagnet() {
        return magnet == null ? false : magnet.startsWith("magnet:");
    }

    public void setConfigItem(PluginConfigItem item) {
        this.configItem = item;
    }

    public PluginConfigItem getConfigItem() {
        return configItem;
    }

    /**
     * Deletes depth first, contents before the directory itself, so the directory is empty when
     * its own delete runs; each entry catches its own errors, so one failure does not stop its
     * siblings.
     */
    private void deleteRecursively(File file) {
        try {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                else {
                    for (File subFile : files) {
                        deleteRecursively(subFile);
                    }
                    file.delete();
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

}
