/*
 * Plain data model for one video, filled field by field by VideoParser and read through simple
 * flag checks. The defaults set here (status 1, default definition -1, selector style "empty" and
 * the update text) match the defaults the parser passes to optInt and optString. A missing key and
 * an unparsed field therefore hold the same value. mergeTrailerEpisodes and setZone are the only
 * methods that change state, and the first needs episodes to be non-null whenever trailer episodes
 * exist.
 */
package com.alvilin.common.api.impl.types;

import com.alvilin.base.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoInfo implements Model {
    /**
     * 基本状态.
     */
    public int status = 1;

    /**
     * 选集文字.
     */
    public String updateText = "选集";


    /**
     * 唯一标识.
     */
    public String id;
    /**
     * 视频标题.
     */
    public String title;
    /**
     * 海报.
     */
    public String poster;
    /**
     * 简介.
     */
    public String intro;
    /**
     * 默认清晰度.
     */
    public int defaultDefinition = -1;
    public String cid;
    /**
     * 是否为电影.
     */
    public int isMovie = 0;
    /**
     * 是否为系列片.
     */
    public int isSeries = 0;
    /**
     * 是否为预告片
     */
    public int isTrailerVideo = 0;
    /**
     * 显示单集简介
     */
    public int showIntro = 0;
    /**
     * 视频是否结束.
     */
    public int isFinish = 0;
    /**
     * 选集界面风格.
     */
    public String episodeSelectorStyle = "empty";
    /**
     * 附加信息.
     */
    public JSONObject expand;
    /**
     * VIP 级别.
     */
    public ArrayList<Integer> vipTypes;
    /**
     * 单集集合.
     */
    public List<Episode> episodes;
    /**
     * 预告片的单集集合
     */
    public List<Episode> trailerEpisodes;
    public ArrayList<Subtitle> subtitles;
    /**
     * 出产年份.
     */
    public String year;
    /**
     * 演员数组.
     */
    public List<String> actors;
    /**
     * 主持人.
     */
    public List<String> presenters;
    /**
     * 导演数组.
     */
    public List<String> directors;
    /**
     * 类型数组.
     */
    public List<String> types;
    /**
     * 播放地域.
     */
    public List<String> areas;
    /**
     * 内容分类Id
     */
    public int categoryId;
    /**
     * 内容推荐类型
     */
    public String recommendType;
    /**
     * 推荐标记
     */
    public String recommendMark;
    /**
     * corner tag type code.
     */
    public String cornerTagType;
    /**
     * corner tag text.
     */
    public String cornerTagText;

    /**
     * 排序方式，0为升序
     */
    public int orderDirection;
    /**
     * 基本信息文字.
     */
    public String infoText;
    /**
     * 详细基本信息文字.
     */
    public String verboseInfoText;
    /**
     * 免费信息文字.
     */
    public String freeInfo;
    /**
     * 内容所处的默认专辑.
     */
    public Zone zone;
    /**
     * 多集视频的各单集片长字符串.
     */
    public String durations;
    /**
     * 试看开始及结束位置.
     */
    public int startPosition, endPosition;
    /**
     * 试看时间.
     */
    public long trialTime;
    /**
     * 拼音字符串组.
     */
    public JSONArray pinyin;
    /**
     * Raw full_pinyin array, kept as JSON like pinyin.
     */
    public JSONArray fullPinyin;
    /**
     * 额外信息.
     */
    public String mark;
    /**
     * 合并的视频ID.
     */
    public List<String> mergedIds;
    /**
     * 评分.
     */
    public float rating;
    public String coverImage;
    public String animateBackground;
    /**
     * Set by VideoParser from animateBackground with ".gif" swapped for ".jpg", or null when that
     * is empty.
     */
    public String animateBackgroundJpg;
    public String nameId;
    public String linkItemId;
    public String chineseName;
    public String extra;
    public int isAnimate;
    public int autoPlay;
    public int reserved;
    public int sourcesLength;
    //当前集数(电影无)
    public int curEpisode;
    //总集数(电影无)
    public int maxEpisode;

    @Override
    public final boolean equals(final Object o) {
        // Two objects are equal when their id strings match, whatever else differs; the other
        // object's id must be non-null.
        return (o instanceof VideoInfo) ? ((VideoInfo) o).id.equals(id) : false;
    }

    /**
     * 判断是否可播放.
     *
     * @return 如果可播放则返回true,否则返回false.
     */
    public final boolean isPlayable() {
        // Any positive status is playable; the default 1 counts, while -1 (pending) and 0 do not.
        return status > 0;
    }

    /**
     * 判断是否仍在制作中.
     *
     * @return 如果正在制作中则返回true,否则返回false.
     */
    public final boolean isPending() {
        return status == -1;
    }

    /**
     * 判断是否为电影.
     *
     * @return 如果为电影则返回true,否则返回false.
     */
    public final boolean isMovieFlag() {
        return isMovie == 1;
    }

    /**
     * 判断是否升序.
     *
     * @return orderDirection值为0则为true，否则为false.
     */
    public final boolean isAscending() {
        // optInt gives 0 for a missing order_direction, so absent data means ascending.
        return orderDirection == 0;
    }

    // 判断是否为系列片.
    public final boolean isSeriesFlag() {
        return isSeries == 1;
    }

    // 判断是否为预告片.
    public final boolean isTrailerFlag() {
        return isTrailerVideo == 1;
    }

    // 判断是否有预告片单集.
    public final boolean hasTrailerEpisodes() {
        // Null and empty lists both count as having no trailer episodes.
        return trailerEpisodes != null && trailerEpisodes.size() > 0;
    }

    /**
     * 内容所属专辑类.
     */
    public static final class Zone {
        /**
         * These fields are private but are written by setZone, which the enclosing class is
         * allowed to do.
         */
        private String id;
        private String title;
        private String categoryId;

        public final String getTitle() {
            return title;
        }

        public final String getCategoryId() {
            return categoryId;
        }

    }

    /**
     * Appends each trailer episode whose number is not already among the episodes and whose
     * isTrailer() is true, keeping trailer order. For example, episodes 1,2,3 and trailers 3,4
     * (both trailers) leave 1,2,3,4, and trailer 3 is dropped as a duplicate.
     */
    public final void mergeTrailerEpisodes() {
        if (CollectionUtil.isEmpty(trailerEpisodes)) {
            return;// 没有预告片，直接return
        }
        ArrayList<Episode> trailerEpisodeCollection = new ArrayList<>();
        for (Episode trailerEpisode : trailerEpisodes) {
            // isUnique becomes true when a matching number is found, so true here means the number
            // is already present.
            boolean isUnique = false;
            // episodes must be non-null here; a null list with trailers present throws
            // NullPointerException.
            for (Episode episode : episodes) {
                if (trailerEpisode.episode == episode.episode) {
                    isUnique = true;
                    break;
                }
            }
            if (!isUnique && trailerEpisode.isTrailer()) {
                trailerEpisodeCollection.add(trailerEpisode);
            }
        }
        if (CollectionUtil.isNotEmpty(trailerEpisodeCollection)) {
            // Changes episodes in place; a second call adds nothing, since every appended trailer
            // now matches itself by number.
            episodes.addAll(trailerEpisodeCollection);
        }

    }

    /**
     * Creates the zone on first use and overwrites all three fields on later calls.
     */
    public final void setZone(String id, String title, String categoryId) {
        if (zone == null) {
            zone = new Zone();
        }
        zone.id = id;
        zone.title = title;
        zone.categoryId = categoryId;
    }
}
