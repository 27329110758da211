/*
 * Models a saved or played video entry that can be both Java-serialized and parcelled. Most state
 * is public fields with defaults. The int flags read as true only at exactly 1 through the is*
 * methods, and videoType picks the movie, series, variety or short check. Identity is the key
 * string alone, since equals and hashCode both use it. The Parcel constructor and writeToParcel
 * carry the same fields in the same order, and fields they leave out, such as serverId, viewed, hd
 * and superHd, come back at their defaults.
 */
package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏对象
 */
public class Bookmark implements Serializable,Parcelable {
	public int serverId;
	public String key = "";
	public int typeCode = 0;
	public String name = "";
	public String image = "";
	public String poster = "";
	public String description = "";
	public float score = 0;
	public int rank = 0;
	public long progress = -1;
	public long lastPlayTime = 0;
	public long duration = 0;
	public int sourceType = 1;
	public String sourceUrl = "";
	public String uuid;
	public int episode = 1;
	public int episodeIndex = -1;
	public int favorite = 0;
	public long lastUpdate = 0;
	public int finished = 0;
	public int enabled = 1;
	public String subtitle = "";
	public int playCount = 0;
	public int commentCount = 0;
	public long playTime = 0;
	public int vip = 0;
	public List<Integer> tagIds = new ArrayList<Integer>();
	/**
	 * 256 makes a new bookmark count as a movie in isMovie.
	 */
	public int videoType = 256;
	public int playMode = 768;
	public int flag = 0;
	public int liked = 0;
	public int completed = 0;
	public List<Integer> selectedIds = new ArrayList<Integer>();
	public int kind;
	public int hidden;

	public String tag;
	public String extraInfo;
	/** Set by the player when it saves the bookmark; not stored. */
	public int skipState;
	/**
	 * Play state the video play screen (VideoActivity) keeps on its bookmark; not stored or
	 * parcelled. Several hold other values than their names: sourceIndex the ratio, totalEpisodes
	 * the decoder, currentEpisode the definition (-1 none), episodeName the site, sortIndex the
	 * updated episode, updateTime the media duration, lastModified the summed watch time and
	 * recordTime the backend position weight.
	 */
	public int sourceIndex;
	public int totalEpisodes;
	public int currentEpisode = -1;
	public int sortIndex;
	public String episodeName;
	public String episodeUrl;
	public String pageUrl;
	public String title;
	public String posterUrl;
	public String iconUrl;
	public String historyIndexes;
	public boolean pinned;
	public boolean locked;
	public long updateTime;
	public long lastModified;
	public long recordTime;
	/** Tag state of the favourites tile; not stored. payType 1 is a paid programme. */
	public int payType;
	public int viewed = 1;
	public int hd;
	public int superHd;
	public Bookmark() {
	}
	
	/**
	 * Reads in exactly writeToParcel's order; a mismatch shifts every later field. Fields not
	 * written there keep their field defaults, e.g. viewed 1 and currentEpisode -1.
	 */
	public Bookmark(Parcel src) {
		key = src.readString();
		typeCode = src.readInt();
		name = src.readString();
		image = src.readString();
		poster = src.readString();
		description = src.readString();
		score = src.readFloat();
		rank = src.readInt();
		progress = src.readLong();
		lastPlayTime = src.readLong();
		duration = src.readLong();
		sourceType = src.readInt();
		sourceUrl = src.readString();
		episode = src.readInt();
		episodeIndex = src.readInt();
		favorite = src.readInt();
		lastUpdate = src.readLong();
		finished = src.readInt();
		enabled = src.readInt();
		subtitle = src.readString();
		playCount = src.readInt();
		commentCount = src.readInt();
		playTime = src.readLong();
		vip = src.readInt();
		tagIds = new ArrayList<Integer>();
		// readList appends into the list just created, so it starts empty rather than holding
		// stale ids.
		src.readList(tagIds, List.class.getClassLoader());
		videoType = src.readInt();
		playMode = src.readInt();
		flag = src.readInt();
		uuid = src.readString();
		extraInfo = src.readString();
		selectedIds = new ArrayList<Integer>();
		src.readList(selectedIds, List.class.getClassLoader());
		liked = src.readInt();
		kind = src.readInt();
		completed = src.readInt();
		hidden = src.readInt();
		tag = src.readString();
	}

	/**
	 * Splits on '|' or ',' and keeps the pieces that parse as ints; empty pieces are skipped, and
	 * a bad piece is logged and dropped, not thrown. Example: "3|5,,x,7" gives [3, 5, 7]; null or
	 * empty input gives an empty list.
	 */
	public static List<Integer> parseIds(String strIds) {
		List<Integer> ids = new ArrayList<Integer>();
		if (TextUtils.isEmpty(strIds)) {
			return ids;
		}
		String[] saIds = strIds.split("[\\|,]");
		for (String id : saIds) {
			try {
				if (TextUtils.isEmpty(id)) {
					continue;
				}
				// Integer.valueOf rejects padding, so a piece such as " 4" ends in the catch below
				// and is dropped.
				ids.add(Integer.valueOf(id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ids;
	}

	// 拼接id ，用逗号做分割线
	public static String joinIds(List<Integer> ids) {
		if (ids != null && !ids.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(ids.get(i));
			}
			return sb.toString();
		}
		return "";
	}
	/**
	 * contains boxes the int and compares by value, so an id added here twice is stored once.
	 */
	public void addSelectedId(int selectId){
		if (!selectedIds.contains(selectId)){
			selectedIds.add(selectId);
		}
	}

	/**
	 * This and the other flag checks are true only for exactly 1; 0, 2 or any other value reads as
	 * false.
	 */
	public boolean isLiked() {
		return this.liked == 1;
	}

	public boolean isFavorite() {
		return this.favorite == 1;
	}

	public boolean isVip() {
		return vip == 1;
	}

	/**
	 * Each videoType check tests one exact code, so a value outside 256 to 259 matches none of
	 * them.
	 */
	public boolean isVariety() {
		return videoType == 258;
	}

	public boolean isMovie() {
		return videoType == 256;
	}

	public boolean isSeries() {
		return videoType == 257;
	}

	public boolean isShort() {
		return videoType == 259;
	}

	public boolean isEnabled() {
		return this.enabled == 1;
	}

	public boolean isFinished() {
		return this.finished == 1;
	}

	public boolean isHidden() {
		return hidden == 1;
	}

	public boolean isViewed() {
		return viewed == 1;
	}

	public boolean isHd() {
		return hd == 1;
	}

	public boolean isSuperHd() {
		return superHd == 1;
	}

	/**
	 * True when either flag is exactly 1.
	 */
	public boolean isFinishedOrCompleted() {
		return finished == 1 || completed == 1;
	}

	public boolean isGroupThree() {
		// Uses the last two decimal digits of typeCode: 3, 103 and 1203 pass, 13 does not; a
		// negative code such as -97 gives -97 and fails.
		return typeCode % 100 == 3;
	}


	@Override
	public boolean equals(Object o) {
		if ( o == this) {
			return true;
		}
		if ( o instanceof Bookmark) {
			Bookmark bookmark = (Bookmark)o;
			return StringUtil.isEquals(key, bookmark.key);
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (key!=null){
			return key.hashCode();
		}
		return super.hashCode();
	}

	public boolean isKindFour(){
		return kind == 4;
	}

	public boolean isKindTwo(){
		return kind == 2;
	}

	/**
	 * key是否带有"zone_his_"前缀
	 */
	public boolean isHistoryZone(){
		return key != null && key.startsWith("zone_his_");
	}

	// 去掉"zone_his_"前缀后的id
	public String getId(){
		if (isHistoryZone()){
			// 9 is the length of "zone_his_", so "zone_his_123" yields "123"; the prefix and this
			// count must change together.
			return key.substring(9);
		}
		return key;
	}

	/**
	 * 喜欢相关的过滤
	 */
	public boolean isLikeFiltered() {
		// Progress passes when it reaches the online percentage of duration, computed in long with
		// integer division: duration 3600000 and a setting of 80 give a threshold of 2880000. A
		// duration of 0 or less never passes this test.
		boolean progressFiltered = duration > 0
				&& this.progress >= duration * OnlineParamsLoader.getInt("like_filter_progress") / 100L;

		//視聽時長
		boolean playTimeFiltered = this.playTime >= OnlineParamsLoader.getInt("like_filter_cumulative_player_time");

		// Either test alone marks the bookmark; the play-time test does not look at duration.
		return (progressFiltered || playTimeFiltered) && !isVariety(); //綜藝不過濾
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor field by field; serverId, viewed, hd,
		// superHd and the other fields not listed here are not carried.
		dest.writeString(key);
		dest.writeInt(typeCode);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(poster);
		dest.writeString(description);
		dest.writeFloat(score);
		dest.writeInt(rank);
		dest.writeLong(progress);
		dest.writeLong(lastPlayTime);
		dest.writeLong(duration);
		dest.writeInt(sourceType);
		dest.writeString(sourceUrl);
		dest.writeInt(episode);
		dest.writeInt(episodeIndex);
		dest.writeInt(favorite);
		dest.writeLong(lastUpdate);
		dest.writeInt(finished);
		dest.writeInt(enabled);
		dest.writeString(subtitle);
		dest.writeInt(playCount);
		dest.writeInt(commentCount);
		dest.writeLong(playTime);
		dest.writeInt(vip);
		dest.writeList(tagIds);
		dest.writeInt(videoType);
		dest.writeInt(playMode);
		dest.writeInt(flag);
		dest.writeString(uuid);
		dest.writeString(extraInfo);
		dest.writeList(selectedIds);
		dest.writeInt(liked);
		dest.writeInt(kind);
		dest.writeInt(completed);
		dest.writeInt(hidden);
		dest.writeString(tag);
	}
	
	public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {  
	        public Bookmark createFromParcel(Parcel src) {  
	        	// Rebuilds through the Parcel constructor, which reads in the order writeToParcel
	        	// writes.
	        	Bookmark mBean = new Bookmark(src);  
	            return mBean;  
	        }  
	  
	        public Bookmark[] newArray(int size) {  
	            return new Bookmark[size];  
	        }  
	};  
	
}
