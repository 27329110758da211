/*
 * Describes one plugin as parsed by Gson from JSON: its name, string properties, file list and
 * priority. resolveFiles narrows the list to compatible, safely named files inside the plugin's
 * private directory, keeping one entry per name. markUpdates then compares the list with a
 * previously saved config, flags new or newer files and deletes downloads of files no longer
 * listed. hasFilesToDownload and getFilesToDownload read those flags, and save stores the config
 * as JSON in shared preferences keyed by plugin name.
 */
package com.alvilin.plugincenter.service.updater.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfig implements Comparable {
    @SerializedName("name")
    private String pluginName;
    @SerializedName("properties")
    private Map<String, String> properties;
    @SerializedName("file_list")
    private List<PluginFile> files;
    @SerializedName("priority")
    private int priority;

    /**
     * Orders by ascending priority, so priority 2 against 5 gives -3 and sorts first. A null
     * argument sorts after this one, and a non-PluginConfig argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object arg0) {
        PluginConfig config = (PluginConfig) arg0;

        return config == null ? 1 : this.priority - config.priority;
    }

    /**
     * Replaces files with the filtered, de-duplicated list, whose order follows the HashMap rather
     * than the input. Any error inside leaves files as an empty list.
     */
    public void resolveFiles(Context context, String pluginResName) {
        try {
            Map<String, PluginFile> fileMap = new HashMap<>();
            if (files == null || files.isEmpty()) {
                return;
            }
            // getDir creates the directory if it does not exist; mode 0 makes it private to the
            // app.
            File pluginDir = context.getDir(pluginResName, 0);
            for (PluginFile file : files) {
                if (file != null && file.isCompatible()) {
                    // Skips names and md5 values that contain a path separator or equal "." or
                    // "..", since PluginFile uses both as path segments. A null value passes this
                    // check.
                    if (!isPlainName(file.getName()) || !isPlainName(file.getMd5())) {
                        continue;
                    }
                    // A blank destination defaults to pluginDir/name, and the owner is set only in
                    // this case.
                    if (file.getDestPath() == null || file.getDestPath().trim().isEmpty()) {
                        file.setDestPath(pluginDir.getAbsolutePath()
                                + File.separator + file.getName());
                        file.setOwner(this);
                    }
                    // Canonical paths catch a supplied destPath that escapes pluginDir through
                    // ".." or symlinks. pluginDir itself also fails, because the base ends with a
                    // separator.
                    if (!isInsideDirectory(pluginDir, file.getDestPath())) {
                        continue;
                    }
                    String fileName = file.getName();
                    // For duplicate names the entry with the higher minClientVersion wins, and on
                    // a tie the later entry wins; entries with 10 then 12 keep 12.
                    if (fileMap.containsKey(fileName)) {
                        PluginFile goalFile = fileMap.get(fileName);
                        if (goalFile == null || file != null
                                && goalFile.getMinClientVersion() <= file.getMinClientVersion()) {
                            goalFile = file;
                        }
                        fileMap.put(fileName, goalFile);
                    } else {
                        fileMap.put(fileName, file);
                    }
                }
            }

            files = new ArrayList<>(fileMap.values());
        } catch (Throwable t) {
            t.printStackTrace();
            files = new ArrayList<>();
        }
    }

    /**
     * Null counts as plain. Otherwise the name must equal its own last path element, so "a/b"
     * fails and "lib.so" passes.
     */
    private static boolean isPlainName(String name) {
        return name == null
                || (new File(name).getName().equals(name) && !".".equals(name) && !"..".equals(name));
    }

    /**
     * getCanonicalPath can throw IOException, which resolveFiles catches, leaving an empty file
     * list.
     */
    private static boolean isInsideDirectory(File dir, String path) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public String getPluginName() {
        return pluginName;
    }

    public List<PluginFile> getFiles() {
        return files;
    }

    public String getProperty(String key) {
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        return properties.get(key);
    }

    @Override
    public String toString() {
        return "ConfigItem [name=" + pluginName + ", properties=" + properties + ", fileList=" + files + "]";
    }

    /**
     * A file is flagged for download when the local config has no file of that name or has a lower
     * version: remote 3 against local 2 is flagged, 2 against 2 is not. If this config has no
     * files, it returns early and deletes nothing.
     */
    public void markUpdates(PluginConfig localConfig) {
        try {
            // mark new files
            if (files == null || files.isEmpty()) {
                return;
            }

            Map<String, PluginFile> localFileMap = new HashMap<>();
            if (localConfig != null && localConfig.files != null) {
                for (PluginFile f : localConfig.files) {
                    localFileMap.put(f.getName(), f);
                }
            }

            for (PluginFile f : files) {
                if (f != null) {
                    // remove rather than get, so afterwards the map holds only local files missing
                    // from this config.
                    PluginFile localFile = localFileMap.remove(f.getName());
                    if (localFile == null || f.getVersion() > localFile.getVersion()) {
                        f.setNeedsDownload(true);
                    }
                }
            }

            // delete local files which not exist in new config
            if (!localFileMap.isEmpty()) {
                Collection<PluginFile> deleteFile = localFileMap.values();
                for (PluginFile f : deleteFile) {
                    if (f != null) {
                        f.deleteDownload();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only meaningful after markUpdates, since needsDownload is transient and starts false.
     */
    public boolean hasFilesToDownload() {
        if (files == null || files.isEmpty()) {
            return false;
        }

        for (PluginFile f : files) {
            if (f != null && f.isNeedsDownload()) {
                return true;
            }
        }

        return false;
    }

    public List<PluginFile> getFilesToDownload() {
        List<PluginFile> downloadList = new ArrayList<>();
        if (files == null || files.isEmpty()) {
            return downloadList;
        }

        for (PluginFile f : files) {
            if (f != null && f.isNeedsDownload()) {
                downloadList.add(f);
            }
        }

        return downloadList;
    }

    /**
     * Returns the first file in list order whose name ends in jar or dex.
     */
    public PluginFile getCodeFile() {
        if (files == null || files.isEmpty()) {
            return null;
        }

        for (PluginFile file : files) {
            if (file != null) {
                try {
                    String name = file.getName();
                    if (name != null) {
                        if (name.endsWith("jar")) {
                            return file;
                        } else if (name.endsWith("dex")) {
                            return file;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first file in list order whose name ends in so.
     */
    public PluginFile getSoFile() {
        if (files == null || files.isEmpty()) {
            return null;
        }

        for (PluginFile file : files) {
            if (file != null) {
                try {
                    String name = file.getName();
                    if (name != null) {
                        if (name.endsWith("so")) {
                            return file;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Mode 4 is MODE_MULTI_PROCESS and commit writes synchronously. Gson skips the transient
     * needsDownload and owner fields, so a reloaded config has neither.
     */
    public void save(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(AbstractUpdater.PLUGIN_SP_NAME, 4);
            Gson gson = new Gson();
            String configString = gson.toJson(this);
            sp.edit().putString(pluginName, configString).commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
