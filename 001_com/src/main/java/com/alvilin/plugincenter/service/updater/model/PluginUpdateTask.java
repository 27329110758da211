package com.alvilin.plugincenter.service.updater.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * One file of a plugin ("file_list" entry of the plugin info the updater stores in the
 * "plugin_info" preferences): where it is downloaded from and where the installed copy lives
 * (getPath). A download lands in <upgrade dir>/http/<md5>/<name>[.gz] or, by BT, in a directory
 * named after the md5; complete() copies the file whose md5 matches into the installed path.
 */
public class PluginUpdateTask implements AbstractDownloader.DownloadTask {
    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private int version;

    @SerializedName("md5")
    private String md5;

    @SerializedName("url")
    private String url;

    @SerializedName("magnet")
    private String magnet;

    @SerializedName("downloadPath")
    private String downloadPath;

    @SerializedName("destPath")
    private String destPath;

    private transient PluginInfo plugin;

    private transient boolean updating;

    @Override
    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getMagnet() {
        return magnet;
    }

    /** The installed file. */
    public String getPath() {
        return destPath;
    }

    void setPath(String path) {
        destPath = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Where the download is saved, for a task that is not one of a plugin's files. */
    public void setSavePath(String path) {
        downloadPath = path;
    }

    public PluginInfo getPlugin() {
        return plugin;
    }

    void setPlugin(PluginInfo plugin) {
        this.plugin = plugin;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public String getHttpDownloadPath(Context context) {
        File dir = new File(FileUtil.getUpgradePathInSdcard() + File.separator + "http" + File.separator + md5);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(context.getDir("http", Context.MODE_PRIVATE), md5);
            dir.mkdirs();
        }
        downloadPath = new File(dir, name).getAbsolutePath() + (url != null && url.endsWith("gz") ? ".gz" : "");
        return downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /** Deletes the downloaded file (or BT directory) once it is installed. */
    public void finish() {
        if (!StringUtil.isEmpty(downloadPath)) {
            delete(new File(downloadPath));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    public String getBtDownloadPath(Context context) {
        File dir = new File(context.getDir("bts", Context.MODE_PRIVATE), md5);
        dir.mkdirs();
        downloadPath = dir.getAbsolutePath();
        return downloadPath;
    }

    /**
     * Copies the downloaded file whose md5 (of the unzipped content for .gz) matches into the
     * installed path. True when the installed file is then in place.
     */
    public boolean complete() {
        if (StringUtil.isEmpty(destPath) || StringUtil.isEmpty(downloadPath)) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.exists() && md5 != null && md5.equalsIgnoreCase(Md5Util.getMD5StringOfFile(dest))) {
            return true;
        }
        File downloaded = new File(downloadPath);
        File[] candidates = downloaded.isDirectory() ? downloaded.listFiles() : new File[] {downloaded};
        if (candidates == null) {
            return false;
        }
        for (File file : candidates) {
            try {
                if (file.isFile() && md5 != null && md5.equalsIgnoreCase(Md5Util.getMD5StringOfInputStream(open(file)))) {
                    File parent = dest.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // The copy, not the download on shared storage, is what gets installed, so its
                    // hash is checked too.
                    boolean copied = FileUtil.copy(open(file), new FileOutputStream(dest));
                    if (!copied) {
                        dest.delete();
                    }
                    return copied && AbstractUpdater.deleteUnlessMd5(dest, md5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static InputStream open(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        return file.getName().endsWith("gz") ? new GZIPInputStream(in) : in;
    }
}
