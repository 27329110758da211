/*
 * Describes one cached video download that can cross a Parcel or be serialized. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. promptCount is not
 * written to the Parcel, so a copy built from one starts its count at 0. shouldPrompt compares the
 * storage folder's size against half of VideoPlayerCacheManager.cacheFileSize, allowRetry limits
 * how many prompts are allowed, and compareTo orders finished entries by priority and then by
 * completion time.
 */
package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvilin.backend.manager.VideoPlayerCacheManager;
import com.alvilin.common.util.FileUtil2;

import java.io.Serializable;

public class VideoPlayerCacheData implements Parcelable, Serializable, Comparable {

    /**
     * Counts allowRetry calls on this instance only.
     */
    private int promptCount;
    public String programId;
    public int episodeIndex;
    public int definition;
    public long startTime;
    public long doneTime;
    public long updateTime;
    public float fileSize;
    public String providerSite;
    public String storePath;
    public int priority;
    public String providerUrl;
    public String remark;
    public int providerParseMethod;
    public String qqVid;
    public int qqDefinition;
    public int downloadState;
    public int downloadType;

    /**
     * -1 marks unset numbers; compareTo reads doneTime -1 as an unfinished download.
     */
    public VideoPlayerCacheData() {
        promptCount = 0;
        programId = "";
        episodeIndex = 0;
        definition = -1;
        startTime = -1;
        doneTime = -1;
        updateTime = -1;
        fileSize = -1;
        providerSite = "";
        storePath = "";
        priority = -1;
        providerUrl = "";
        remark = "";
        providerParseMethod = -1;
        qqVid = "";
        qqDefinition = -1;
        downloadState = 0;
        downloadType = 0;
    }

    public VideoPlayerCacheData(Parcel in) {
        programId = in.readString();
        episodeIndex = in.readInt();
        definition = in.readInt();
        startTime = in.readLong();
        doneTime = in.readLong();
        updateTime = in.readLong();
        fileSize = in.readFloat();
        providerSite = in.readString();
        storePath = in.readString();
        priority = in.readInt();
        providerUrl = in.readString();
        remark = in.readString();
        providerParseMethod = in.readInt();
        qqVid = in.readString();
        qqDefinition = in.readInt();
        downloadState = in.readInt();
        downloadType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 24578;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeInt(episodeIndex);
        dest.writeInt(definition);
        dest.writeLong(startTime);
        dest.writeLong(doneTime);
        dest.writeLong(updateTime);
        dest.writeFloat(fileSize);
        dest.writeString(providerSite);
        dest.writeString(storePath);
        dest.writeInt(priority);
        dest.writeString(providerUrl);
        dest.writeString(remark);
        dest.writeInt(providerParseMethod);
        dest.writeString(qqVid);
        dest.writeInt(qqDefinition);
        dest.writeInt(downloadState);
        dest.writeInt(downloadType);
    }

    public static final Creator<VideoPlayerCacheData> CREATOR = new Creator() {

        @Override
        public VideoPlayerCacheData createFromParcel(Parcel in) {
            return new VideoPlayerCacheData(in);
        }

        @Override
        public VideoPlayerCacheData[] newArray(int size) {
            return new VideoPlayerCacheData[size];
        }
    };

    public final boolean shouldPrompt() {
        boolean result = true;
        // A downloadState of 1 always prompts, without measuring the folder.
        if (this.downloadState != 1) {
            float fileSize = (float) FileUtil2.getFolderSizeMb(this.storePath);
            Log.i("VideoPlayerCacheData", "isPromptCache fileSize = " + fileSize);
            // Example: if cacheFileSize is 200, a folder measuring 120 prompts and one measuring
            // 80 does not.
            result = fileSize > (VideoPlayerCacheManager.cacheFileSize / 2);
        }
        return result;
    }

    public final boolean allowRetry() {
        // Pre-increment: the first three calls return true and every later call returns false,
        // while the count keeps rising.
        return ++promptCount <= 3;
    }

    public String toString() {
        return "program_id : " + programId + "; episodes_index : "
                + episodeIndex + "definition : " + definition
                + "; start_time : " + startTime + "done_time : " + doneTime
                + "; update_time : " + updateTime + "file_size : " + fileSize
                + "; provider_site : " + providerSite + "store_path : "
                + storePath + "; priority : " + priority + "provider_url : "
                + providerUrl + "; provider_parse_method : "
                + providerParseMethod + "; qq_vid : " + qqVid
                + "; qq_definition : " + qqDefinition + "; download_state : "
                + downloadState + "; download_type : " + downloadType;
    }

    @Override
    public int compareTo(Object another) {
        // Finished entries sort before unfinished ones; among finished entries, higher priority
        // comes first, then earlier doneTime. Two unfinished entries compare as 0.
        int compared = -1;
        VideoPlayerCacheData entry = (VideoPlayerCacheData) another;
        // Example: this entry is done with priority 5 and the other with priority 3, giving -1;
        // with equal priority, doneTime 100 against 200 also gives -1.
        if (entry.doneTime != -1) {
            if (doneTime == -1) {
                compared = 1;
            } else if (priority > entry.priority) {
                // 保持 -1
            } else if (priority < entry.priority) {
                compared = 1;
            } else if (doneTime < entry.doneTime) {
                // 保持 -1
            } else if (doneTime > entry.doneTime) {
                compared = 1;
            } else {
                compared = 0;
            }
        } else if (doneTime == -1) {
            compared = 0;
        }
        return compared;
    }
}
