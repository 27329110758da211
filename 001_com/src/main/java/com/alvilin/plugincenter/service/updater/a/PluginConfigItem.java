/*
 * Holds one plugin's configuration as parsed by Gson: a name, a priority, string properties and
 * the files that make up the plugin. resolveFileList filters the files for this device, gives each
 * one a destination in the plugin's private directory and keeps one file per name.
 * markChangedFiles compares the item with a previous one, flags files that need downloading and
 * deletes downloads of files no longer listed. hasFilesToUpdate and getFilesToUpdate report only
 * what that flagging produced. saveToPreferences stores the item as JSON keyed by its name.
 */
package com.alvilin.plugincenter.service.updater.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfigItem implements Comparable {

    @SerializedName("name")
    private String name;

    @SerializedName("priority")
    private int priority;

    @SerializedName("properties")
    private Map<String, String> properties;

    @SerializedName("file_list")
    private List<PluginFile> fileList;

    /**
     * Sorts by ascending priority; for example, priorities 2 and 5 give -3, so the priority-2 item
     * comes first. A null argument ranks this item after it.
     */
    @Override
    public int compareTo(Object another) {
        PluginConfigItem other = (PluginConfigItem) another;
        if (other == null) {
            return 1;
        }
        return this.priority - other.priority;
    }

    /**
     * Rebuilds fileList in place, dropping null and incompatible files. A destination is assigned,
     * and the file linked back to this item, only when the file has no destPath yet, so
     * destinations already present are kept.
     */
    public void resolveFileList(Context context, String pluginName) {
        try {
            Map<String, PluginFile> resolvedFiles = new HashMap<String, PluginFile>();
            if (fileList != null && !fileList.isEmpty()) {
                for (PluginFile file : fileList) {
                    if (file != null && file.isCompatible()) {
                        if (file.getDestPath() == null || file.getDestPath().trim().isEmpty()) {
                            File pluginDir = context.getDir(pluginName, Context.MODE_PRIVATE);
                            File destFile = new File(pluginDir.getAbsolutePath() + File.separator + file.getName());
                            // Rejects names that escape the plugin directory once canonicalised;
                            // for example, a name of ../evil.so resolves outside it, and the file
                            // is skipped entirely.
                            if (!destFile.getCanonicalPath().startsWith(pluginDir.getCanonicalPath() + File.separator)) {
                                continue;
                            }
                            file.setDestPath(pluginDir.getAbsolutePath() + File.separator + file.getName());
                            file.setConfigItem(this);
                        }
                        String key = file.getName();
                        // Duplicates by name keep the higher version, and on a tie the later
                        // entry: versions 3 then 5 keep 5, and 5 then 5 keep the second.
                        if (resolvedFiles.containsKey(key)) {
                            PluginFile existToCompare = resolvedFiles.get(key);
                            if (existToCompare == null || (file != null && existToCompare.getVersion() <= file.getVersion())) {
                                existToCompare = file;
                            }
                            resolvedFiles.put(key, existToCompare);
                        }
                        else {
                            resolvedFiles.put(key, file);
                        }
                    }
                }
                // The new list follows HashMap iteration order, not the configured order.
                fileList = new ArrayList<PluginFile>(resolvedFiles.values());
            }
        }
        catch (Throwable e) {
            // On any error the item ends with an empty file list rather than a partly filtered
            // one.
            e.printStackTrace();
            fileList = new ArrayList<PluginFile>();
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<PluginFile> getFileList() {
        return fileList;
    }

    public String getProperty(String key) {
        return (properties == null || properties.isEmpty()) ? null : properties.get(key);
    }

    @Override
    public String toString() {
        return "ConfigItem [name=" + name + ", properties=" + properties + ", fileList=" + fileList + "]";
    }

    /**
     * Flags a new file for update when the old item has no file of that name or the new version is
     * higher: old 4 with new 4 leaves the flag untouched, while old 4 with new 5 sets it. This
     * method only sets the flag and never clears it.
     */
    public void markChangedFiles(PluginConfigItem oldItem) {
        try {
            if (fileList == null || fileList.isEmpty()) {
                return;
            }
            Map<String, PluginFile> oldFiles = new HashMap<String, PluginFile>();
            if (oldItem != null && oldItem.fileList != null) {
                for (PluginFile oldFile : oldItem.fileList) {
                    oldFiles.put(oldFile.getName(), oldFile);
                }
            }
            for (PluginFile newFile : fileList) {
                if (newFile != null) {
                    // Removing matched names leaves in oldFiles only the files that the new list
                    // dropped.
                    PluginFile oldFile = oldFiles.remove(newFile.getName());
                    if (oldFile != null && newFile.getVersion() <= oldFile.getVersion()) {
                        // mark as does not need update
                    }
                    else {
                        // mark as need update
                        newFile.setNeedUpdate(true);
                    }
                }
            }
            // delete old unused files
            for (PluginFile oldFile : oldFiles.values()) {
                // Each dropped file has its download data deleted through clearDownloadFiles,
                // which uses the downloadPath recorded on that old file.
                if (oldFile != null) {
                    oldFile.clearDownloadFiles();
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean hasFilesToUpdate() {
        if (fileList == null || fileList.isEmpty()) {
            return false;
        }
        for (PluginFile file : fileList) {
            if (file != null && file.getNeedUpdate()) {
                return true;
            }
        }
        return false;
    }

    public List<PluginFile> getFilesToUpdate() {
        List<PluginFile> filesToUpdate = new ArrayList<PluginFile>();
        if (fileList == null || fileList.isEmpty()) {
            return filesToUpdate;
        }
        for (PluginFile file : fileList) {
            if (file != null && file.getNeedUpdate()) {
                filesToUpdate.add(file);
            }
        }
        return filesToUpdate;
    }

    /**
     * Returns the first file whose name ends with jar or dex; the test is a plain suffix, so no
     * dot is required, and list order decides between several matches.
     */
    public PluginFile getJarOrDexFile() {
        if (fileList != null && !fileList.isEmpty()) {
            for (PluginFile file : fileList) {
                if (file != null){
                    try {
                        String fileName = file.getName();
                        if (fileName != null) {
                            if (fileName.endsWith("jar")) {
                                return file;
                                
                            }
                            else if (fileName.endsWith("dex")) {
                                return file;
                            }
                        }
                    }
                    catch(Throwable e) {
                        e.printStackTrace();
                    }                  
                }
            }
        }
        return null;
    }

    /**
     * Same suffix rule for so; for example, libplayer.so matches.
     */
    public PluginFile getSoFile() {
    	if (fileList != null && !fileList.isEmpty()) {
            for (PluginFile file : fileList) {
                if (file != null){
                    try {
                        String fileName = file.getName();
                        if (fileName != null) {
                            if (fileName.endsWith("so")) {
                                return file;
                            }
                        }
                    }
                    catch(Throwable e) {
                        e.printStackTrace();
                    }                  
                }
            }
        }
        return null;
    }
    
    /**
     * Serialises this item, file list included, under its name in the shared plugin preferences.
     * Gson leaves out PluginFile's transient configItem and needUpdate, and commit writes
     * synchronously.
     */
    public void saveToPreferences(Context context) {
        try {
        	SharedPreferences sp = context.getSharedPreferences(AbstractUpdater.PLUGIN_SP_NAME, Context.MODE_MULTI_PROCESS);
            String json = new Gson().toJson(this);
            sp.edit().putString(name, json).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
