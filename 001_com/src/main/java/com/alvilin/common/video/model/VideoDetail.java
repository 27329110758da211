/*
 * Describes one video with its metadata, state flags, play data and episode lists. The is* helpers
 * turn integer flags into booleans, setPlayInfo fills a PlayInfo created on first use, and
 * mergeNewEpisodes folds finished new episodes into episodes. Equality and hashing go by id alone.
 */
package com.alvilin.common.video.model;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.program.data.ProgramItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoDetail implements Model, ProgramItem {
    // 视频id
    public String id;
    // 视频标题
    public String title;
    // 副标题
    public String subtitle;
    // 图片链接
    public String pic;
    // 电梯名字
	public String category;
	// 标签 tag
	public List<String> tags;
	public List<String> labels;
	public List<String> names;
	public List<String> texts;
	public List<String> values;
	public List<String> extras;
	public String label;
	public String text;
	public int number;
	// 分数
	public float score;
	// 视频站集数
	public int episodeCount;
	// 视频的集数
	public int episodeTotal;
	// 导演
	public String director;
	// 主演
	public String actors;
	// 更新时间
	public String updateTime;

	public String statusText;

	public int count;

	/**
	 * 视频的排行榜位置
	 */
	public int rank;
    
	public long timestamp;
	
	// 1: 正常 0: 下架 -1: 删除
	public int state = 1;

	// 0: 单视频
	public int kind;
	
	public String summary;
	
	// 1: 免费 0: 收费
	public int free = 0;
	
	// 1: VIP独享 0：所有版本可播
	public int vip = 0;
	
	// 1: 预告片
	public int trailer = 0;
	
	public String sourceNames;
	
	public String sortOrder;

	/**
	 * 这个字段标记在作为子项出现的剧集列表中的开始播放位置.
	 */
	public int position = -1;
	public String qualities;
    
	// 剧集列表
	public List<MediaItem> episodes;
	public List<MediaItem> newEpisodes;
	
	@Override
	public List<Integer> getTypeList() {
		return typeList;
	}
	
    public String area;
    public String genre;
    // 视频url
    public String playUrl;
    //获取video info的标志： 1 通过视频播放地址获取video info; 0 通过视频的id获取video info
    public int drm = 0;
    
    public ArrayList<Integer> typeList;

	/**
	 * Only a positive state counts as online, and isOffline checks only for -1, so the two are not
	 * opposites. State 0 (delisted) is neither online nor offline.
	 */
	public boolean isOnline() {
		return state > 0;
	}
	
	/**
	 * Play data exists when playUrl is non-empty or a jsonPlay object is set; playInfo is not
	 * consulted.
	 */
	public boolean hasPlayData() {
		return StringUtil.isNotEmpty(playUrl) || jsonPlay != null;
	}
	
	public boolean isOffline() {
		return state == -1;
	}
	
	public boolean isFree() {
		return free == 1;
	}
	
	public boolean isSingle() {
		return kind == 0;
	}

	public boolean isVip() {
		return vip == 1;
	}
	
	public boolean isTrailer() {
		return trailer == 1;
	}
	
	public boolean isDrm() {
		return drm == 1;
	}
	
	
	public JSONObject jsonInfo;
	public JSONObject jsonExtra;
	public JSONObject jsonPlay;
	public PlayInfo playInfo;
	/**
	 * 可播放规格, flv, m3u8格式的地址
	 * 
	 */
	public ArrayList<ActionItem> actions;
	
	public JSONArray sourceJson;
	public JSONArray episodeJson;
	
	public static final class PlayInfo {
		private String url, cookie, referer;
		
		public String getReferer() {
			return referer;
		}
		
		public String getCookie() {
			return cookie;
		}
	}
	
	/**
	 * Reuses an existing PlayInfo, so repeated calls overwrite its fields instead of replacing the
	 * object.
	 */
	public void setPlayInfo(String url, String referer, String cookie) {
		if(playInfo == null) {
			playInfo = new PlayInfo();
		}
		playInfo.url = url;
		playInfo.referer = referer;
		playInfo.cookie = cookie;
	}
	
	public boolean hasNewEpisodes() {
		return newEpisodes != null && newEpisodes.size() > 0;
	}
	
	/**
	 * Appends each new episode whose order is not already in episodes and which is marked
	 * finished. For example, episodes with orders 1 and 2 plus finished new items 2 and 3 appends
	 * only 3. Unfinished new items are never added. episodes must be non-null whenever newEpisodes
	 * has items.
	 */
	public void mergeNewEpisodes() {
		if(!CollectionUtil.isEmpty(newEpisodes)) {
			List<MediaItem> add = new ArrayList<MediaItem>();
			for(MediaItem item : newEpisodes) {
				boolean contain = false;
				for(MediaItem src : episodes) {
					if(item.order == src.order) {
						contain = true;
						break;
					}
				}
				if(!contain && item.isFinished()) {
					add.add(item);
				}
			}
			if(CollectionUtil.isNotEmpty(add)) {
				episodes.addAll(add);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VideoDetail ? ((VideoDetail)o).id.equals(id) : false;
	}

	/**
	 * A null id hashes to 0. Other fields are ignored, so objects equal by id share a hash.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
}
