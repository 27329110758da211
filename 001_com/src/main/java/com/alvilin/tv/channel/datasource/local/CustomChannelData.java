package com.alvilin.tv.channel.datasource.local;

import android.content.Context;
import android.util.Log;

import com.alvilin.backend.databaseIO.channel.ChannelFileFilter;
import com.alvilin.base.util.FileUtil;
import com.alvilin.tv.channel.model.ChannelInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom channels from channel list files (".tv", ".txt") at the top of each mounted storage,
 * lines "name url"; a name given again adds a source. They are numbered from 1000 in the order
 * read, in category "5". Written from its callers.
 */
public final class CustomChannelData {

    private static final String TAG = "CustomChannelData";

    private CustomChannelData() {
    }

    public static List<ChannelInfo> loadLocalCustomChannel(Context context) {
        Map<String, ChannelInfo> channels = new LinkedHashMap<String, ChannelInfo>();
        for (String path : FileUtil.getMountedStorage()) {
            File[] files = new File(path).listFiles(new ChannelFileFilter());
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile()) {
                    read(files[i], channels);
                }
            }
        }
        return new ArrayList<ChannelInfo>(channels.values());
    }

    private static void read(File file, Map<String, ChannelInfo> channels) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length != 2 || !parts[1].contains("://")) {
                    continue;
                }
                ChannelInfo channel = channels.get(parts[0]);
                if (channel == null) {
                    List<String> categories = new ArrayList<String>();
                    categories.add("5");
                    channel = new ChannelInfo("custom-" + parts[0], 0, 1000 + channels.size(), parts[0], "", "",
                            categories, new ArrayList<String>(), "", true);
                    channels.put(parts[0], channel);
                }
                if (!channel.urls.contains(parts[1])) {
                    channel.urls.add(parts[1]);
                }
                if (channel.url == null) {
                    channel.url = parts[1];
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "read " + file + " failed: " + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
