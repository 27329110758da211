/*
 * Converts video data into display lists and Bookmark records. toNameList labels each episode, and
 * toBookmark copies VideoInfo fields and two app settings into a new Bookmark.
 */
package com.alvilin.livevideo.focus;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.LinkedList;
import java.util.List;

public final class BookmarkConverter {
    /**
     * epis must be non-null. An episode with an empty title is labeled by its number, so title ""
     * with episode 3 gives "3".
     */
    public static List<String> toNameList(List<Episode> epis) {
        List<String> list = new LinkedList<String>();

        for (Episode epi : epis) {
            // Some episode contains title.
            if (StringUtil.isNotEmpty(epi.title)) {
                list.add(epi.title);
            } else {
                list.add(String.valueOf(epi.episode));
            }
        }
        return list;
    }

    public static Bookmark toBookmark(VideoInfo info) {
        Bookmark bookmark = new Bookmark();
        // Fields are assigned in order, so an exception, such as one from an empty episodes list
        // at the quality line, leaves every later field at its default and still returns the
        // partly filled bookmark.
        try {
            bookmark.sourceType = info.categoryId;
            bookmark.title = info.poster;
            bookmark.url = info.infoText;
            bookmark.progress = info.rating;
            bookmark.key = info.id;
            bookmark.playMode = info.curEpisode;
            bookmark.poster = info.title;
            // Episode and createTime, like finished below, are always set to 0 rather than copied.
            bookmark.episode = 0;
            bookmark.createTime = 0;
            bookmark.subtitle = info.cid;
            bookmark.playedEpisodes = info.vipTypes;
            bookmark.vip = info.isMovie;
            bookmark.sourceIndex = AppSetting.getDefaultVideoRatio(ApplicationInfo.getContext());
            bookmark.siteId = AppSetting.getVideoDecoderType(ApplicationInfo.getContext());
            bookmark.audioTrack = info.isSeries;
            bookmark.quality = info.episodes.get(0).episode;
            bookmark.finished = 0;
            bookmark.cover = info.cornerTagText;
            bookmark.description = info.cornerTagType;
            bookmark.rotation = info.isFinish;
            bookmark.priority = info.isTrailerVideo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmark;
    }

}
