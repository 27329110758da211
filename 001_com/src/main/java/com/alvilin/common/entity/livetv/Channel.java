package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电视直播频道
 */
public class Channel implements Serializable, Parcelable, Comparable<Channel> {

    public String id; //唯一id

    public int type; //类型

    public int code; //代码

    public String name; //名称

    public String logo; //logo

    public String category; //频道分类

    public List<String> aliases; //别名

    public List<String> sourceUrls; //频道源地址

    public String desc; //频道描述

    public boolean hidden; //是否隐藏

    public int position; //显示位置

    public long createTime;

    public long updateTime;

    public int viewers; //观众人数

    public int score; //评分

    public long lastWatch; //最后观看时间

    /** The address now playing; one of urls. */
    public String url;

    /** The stored row of the address now playing, with its decoder. */
    public ChannelUrl channelUrl;

    public boolean favorite; //是否收藏

    /**
     * 总时长
     */
    public long duration;

    public String extra = "";

    public String subtitle = "";

    /*
     * The channel database (tvchannels table) and the live TV screens name the channel with these
     * fields.
     */
    public int oid;

    /** The channel number. */
    public int num;

    public String title = "";

    public String icon;

    /** The picture quality shown beside the channel, e.g. HD. */
    public String resolution;

    public String province;

    /** Online: an offline channel is kept in the database but not shown. */
    public boolean status;

    public int accessCount;

    public long accessTime;

    /** Seconds watched in all. */
    public long usedTime;

    /** The decoder of the address now playing: 0 soft, 1 hard. */
    public int decoderType;

    public long lastUsedTime;

    public int usedCount;

    public List<String> categories = new ArrayList<String>();

    public boolean timeShift;

    public int epgId;

    public List<String> urls = new ArrayList<String>();

    public String priorUrl;

    /**
     * Starts with empty strings and lists so the source URL and alias helpers work at once.
     * Numbers and flags start at zero or false.
     */
    public Channel() {
        this.id = "";
        this.name = "";
        this.logo = "";
        this.category = "";
        this.aliases = new ArrayList<String>();
        this.sourceUrls = new ArrayList<String>();
        this.desc = "";
    }

    /**
     * The aliases and sourceUrls lists are shared with the source, so adding a URL to the copy
     * also changes the original. The channelUrl field alone is copied deeply. A null argument leaves the
     * strings and lists null, unlike the default constructor.
     */
    public Channel(Channel channel) {
        if (channel != null) {
            this.id = channel.id;
            this.type = channel.type;
            this.code = channel.code;
            this.name = channel.name;
            this.logo = channel.logo;
            this.category = channel.category;
            this.aliases = channel.aliases;
            this.sourceUrls = channel.sourceUrls;
            this.desc = channel.desc;
            this.favorite = channel.favorite;
            this.hidden = channel.hidden;
            this.position = channel.position;
            this.createTime = channel.createTime;
            this.viewers = channel.viewers;
            this.score = channel.score;
            this.lastWatch = channel.lastWatch;
            this.duration = channel.duration;
            this.subtitle = channel.subtitle;
            this.oid = channel.oid;
            this.num = channel.num;
            this.title = channel.title;
            this.icon = channel.icon;
            this.resolution = channel.resolution;
            this.province = channel.province;
            this.status = channel.status;
            this.accessCount = channel.accessCount;
            this.accessTime = channel.accessTime;
            this.usedTime = channel.usedTime;
            this.decoderType = channel.decoderType;
            this.lastUsedTime = channel.lastUsedTime;
            this.usedCount = channel.usedCount;
            this.categories = channel.categories;
            this.timeShift = channel.timeShift;
            this.epgId = channel.epgId;
            this.urls = channel.urls;
            this.priorUrl = channel.priorUrl;
            this.url = channel.url;
            if (channel.channelUrl != null) {
                this.channelUrl = new ChannelUrl(channel.channelUrl);
            }
        }
    }

    /**
     * Adds only a non-empty URL that is not already present. It returns false for a null list, an
     * empty URL or a duplicate.
     */
    public boolean addSourceUrl(String sourceUrl) {
        if ((sourceUrls != null) && !StringUtil.isEmpty(sourceUrl) && !sourceUrls.contains(sourceUrl)) {
            return sourceUrls.add(sourceUrl);
        }
        return false;
    }

    public boolean isSourceUrlsEmpty() {
        return (sourceUrls == null) || sourceUrls.isEmpty();
    }

    public boolean hasSourceUrl(String sourceUrl) {
        if ((sourceUrls != null) && !StringUtil.isEmpty(sourceUrl)) {
            return sourceUrls.contains(sourceUrl);
        }
        return false;
    }

    /**
     * Equality looks at id only and ignores type, unlike isSameChannel. A null id on the other
     * object is never equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof Channel) {
            String oid = ((Channel) o).id;
            if (oid != null) {
                equals = oid.equals(this.id);
            }
        }
        return equals;
    }

    @Override
    public int describeContents() {
        return 4097;
    }

    /**
     * The write order must match Channel(Parcel) exactly, so any change here needs the same change
     * there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(category);
        dest.writeList(aliases);
        dest.writeList(sourceUrls);
        dest.writeString(desc);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(position);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(viewers);
        dest.writeInt(score);
        dest.writeLong(lastWatch);
        dest.writeLong(duration);
        dest.writeString(subtitle);
        dest.writeInt(oid);
        dest.writeInt(num);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(resolution);
        dest.writeString(province);
        dest.writeInt(status ? 1 : 0);
        dest.writeInt(accessCount);
        dest.writeLong(accessTime);
        dest.writeLong(usedTime);
        dest.writeInt(decoderType);
        dest.writeString(url);
        dest.writeLong(lastUsedTime);
        dest.writeInt(usedCount);
        dest.writeList(categories);
        dest.writeInt(timeShift ? 1 : 0);
        dest.writeInt(epgId);
        dest.writeList(urls);
        dest.writeString(priorUrl);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new ChannelCreator();

    /**
     * Reads fields in the exact order writeToParcel wrote them. The lists are allocated first
     * because readList appends into the given list.
     */
    public Channel(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.code = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.category = in.readString();
        this.aliases = new ArrayList<String>();
        in.readList(aliases, List.class.getClassLoader());
        this.sourceUrls = new ArrayList<String>();
        in.readList(sourceUrls, List.class.getClassLoader());
        this.desc = in.readString();
        this.hidden = (in.readInt() == 1) ? true : false;
        this.position = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.viewers = in.readInt();
        this.score = in.readInt();
        this.lastWatch = in.readLong();
        this.duration = in.readLong();
        this.subtitle = in.readString();
        this.oid = in.readInt();
        this.num = in.readInt();
        this.title = in.readString();
        this.icon = in.readString();
        this.resolution = in.readString();
        this.province = in.readString();
        this.status = in.readInt() == 1;
        this.accessCount = in.readInt();
        this.accessTime = in.readLong();
        this.usedTime = in.readLong();
        this.decoderType = in.readInt();
        this.url = in.readString();
        this.lastUsedTime = in.readLong();
        this.usedCount = in.readInt();
        this.categories = new ArrayList<String>();
        in.readList(categories, List.class.getClassLoader());
        this.timeShift = in.readInt() == 1;
        this.epgId = in.readInt();
        this.urls = new ArrayList<String>();
        in.readList(urls, List.class.getClassLoader());
        this.priorUrl = in.readString();
    }

    /**
     * A channel the user added from a local file carries the "local_custom" category.
     */
    public boolean isLocalCustom() {
        return categories != null && categories.contains("local_custom");
    }

    /**
     * No playing address at all.
     */
    public boolean isEmpty() {
        return urls == null || urls.isEmpty();
    }

    /**
     * A channel without an id or without any address cannot be shown or played.
     */
    public boolean isInvalid() {
        return StringUtil.isEmpty(id) || isEmpty();
    }

    public boolean hasUrl(String url) {
        return urls != null && urls.contains(url);
    }

    public boolean hasCategory(String category) {
        return categories != null && categories.contains(category);
    }

    /**
     * A remembered (prior) address matters only when there are several to choose from, so only
     * then is it stored and read back.
     */
    public boolean usesPriorUrl() {
        return urls != null && urls.size() > 1;
    }

    /**
     * A channel with no address to play is left out of the list like an offline one.
     */
    public boolean isExcluded() {
        return isEmpty();
    }

    /**
     * Brings a stored custom channel up to date with the one scanned from the local files under
     * the same title: it takes over the scanned addresses and is online. Without a scanned one
     * (its line is gone) it goes offline. Returns whether anything changed.
     */
    public boolean updateFrom(Channel scanned) {
        if (scanned == null) {
            boolean changed = status;
            status = false;
            return changed;
        }
        boolean changed = !status || !StringUtil.isEqualStringList(urls, scanned.urls);
        urls = scanned.urls;
        status = true;
        return changed;
    }

    /**
     * Codes 1000 and above count as premium, so 999 is not and 1000 is.
     */
    public boolean isPremium() {
        return code >= 1000;
    }

    /**
     * 返回频道是否有某个别名
     */
    public boolean hasAlias(String alias) {
        // A null alias list gives false.
        return (aliases == null) ? false : (aliases.contains(alias));
    }

    /**
     * 合并其他Channel的sourceUrl, true 如果发生了合并
     */
    public boolean mergeSourceUrls(Channel other) {
        boolean merged = false;
        if ((other != null) && (other.sourceUrls != null)) {
            for (String sourceUrl : other.sourceUrls) {
                if (this.addSourceUrl(sourceUrl)) {
                    merged = true;
                }
            }
        }
        return merged;
    }

    /**
     * 比较频道是否相同, 根据ID和类型
     */
    public boolean isSameChannel(Channel other) {
        if (other == null) {
            return false;
        }
        return StringUtil.isEquals(this.id, other.id) && (this.type == other.type);
    }

    @Override
    public int compareTo(Channel another) {
        if (another != null) {
            return (another.createTime > this.createTime) ? 1 : ((another.createTime < this.createTime) ? -1 : 0);
        }
        return 0;
    }
}
