/*
 * Holds one channel's programme guide as start times and names, sorted by time and built by parse
 * from JSON. The current programme is an item started at or before the TimeService time and
 * followed by a later start; the next is the first later start. getProgress combines them: with
 * starts 1000, 2000 and 3000 and the time at 2500, current is 2000, next is 3000, and progress is
 * 500 * 100 / 1000 = 50.
 */
package com.alvilin.common.entity.livetv;

import app.time.TimeService;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgSchedule {

    /**
     * Orders items by start time, ascending; comparing with null returns -1.
     */
    static class EpgItem implements Comparable<Object> {
        /**
         * 开始时间
         */
        long time;
        String program; //节目

        @Override
        public int compareTo(Object obj) {
            EpgItem o = (EpgItem) obj;
            int ret = -1;
            if (o != null) {
                if (o.time > this.time) {
                    ret = -1;
                } else if (o.time == this.time) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            return new StringBuffer().append(DateTimeUtil.getCalendarTime(time)).append(" ").append(program).toString();
        }
    }

    public int channelId = -1;
    public ArrayList<EpgItem> items = new ArrayList<>();
    /**
     * Index of the item last found by findCurrentItem; findNextItem tries the item after it first
     * and otherwise scans the whole list.
     */
    private int currentIndex;

    private EpgItem findCurrentItem() {
        EpgItem current = null;
        long currentTime = TimeService.getTime();
        int size = items.size();
        // A past item counts only if the following item starts after now, so the last item counts
        // only when its start equals now exactly. With no match the result is null and
        // currentIndex keeps its earlier value.
        for (int i = 0; i < size; i++) {
            EpgItem item = items.get(i);
            if (item.time < currentTime) {
                if (((i + 1) < size) && (items.get(i + 1).time > currentTime)) {
                    //下一项时间大于当前时间, 故当前项为正在播出
                    current = item;
                    currentIndex = i;
                    break;
                }
            } else if (item.time == currentTime) {
                //正好时间一致, 已播出
                current = item;
                currentIndex = i;
                break;
            }
        }
        return current;
    }

    /**
     * 查找下一项，下一项的开始时间大于当前时间
     */
    private EpgItem findNextItem() {
        EpgItem next = null;
        long currentTime = TimeService.getTime();
        int size = items.size();

        // The item after currentIndex is taken when it starts at or after now; otherwise the scan
        // below takes the first item starting strictly after now.
        if ((currentIndex >= 0) && (currentIndex < size)) {
            if (items.get(currentIndex).time < currentTime) {
                //先判断当前项的下一项是否要播出
                if (((currentIndex + 1) < size)
                        && (items.get(currentIndex + 1).time >= currentTime)) {
                    next = items.get(currentIndex + 1);
                }
            }
        }

        if (next == null) {
            for (int i = 0; i < size; i++) {
                EpgItem item = items.get(i);
                if (item.time > currentTime) {
                    next = item;
                    break;
                }
            }
        }
        return next;
    }

    public String getCurrentProgram() {
        EpgItem current = findCurrentItem();
        return (current != null) ? current.toString() : null;
    }

    public String getNextProgram() {
        EpgItem next = findNextItem();
        return (next != null) ? next.toString() : null;
    }

    /**
     * 返回playback 当前已播放进度值
     *
     * @return progress 百分比
     */
    public int getProgress() {
        long playback = 0L; //已播放时间
        long duration = 0L; //总播放时间
        int progress = 0;  //进度值
        EpgItem current = findCurrentItem();
        if (current == null) {
            return progress;
        }

        EpgItem next = findNextItem();
        if (next == null) {
            return progress;
        }

        duration = next.time - current.time;
        System.out.println("duration >>> " + duration);
        // Two items with equal start times give zero duration, which returns 0 rather than
        // dividing by zero.
        if (duration <= 0) {
            return progress;
        }

        playback = TimeService.getTime() - current.time;
        System.out.println("progress >>>> " + playback);
        if ((playback <= 0) || (playback > duration)) {
            return progress;
        }
        progress = (int) (playback * 100 / duration);
        return progress;
    }

    /**
     * Returns null for null JSON. Items without a positive time or with an empty program are
     * dropped, and a missing "epg" array leaves the list empty.
     */
    public static EpgSchedule parse(JSONObject json) {
        if (json != null) {
            EpgSchedule schedule = new EpgSchedule();
            schedule.channelId = json.optInt("oid");
            JSONArray epgs = json.optJSONArray("epg");
            if (epgs != null) {
                for (int i = 0; i < epgs.length(); i++) {
                    JSONObject epgJson = epgs.optJSONObject(i);
                    if (epgJson != null) {
                        EpgItem epgItem = new EpgItem();
                        epgItem.time = epgJson.optLong("time");
                        epgItem.program = epgJson.optString("program");
                        boolean valid = (epgItem.time > 0) && !StringUtil.isEmpty(epgItem.program);
                        if (valid) {
                            schedule.items.add(epgItem);
                        }
                    }
                }
                //sort
                Collections.sort(schedule.items);
            }
            return schedule;
        }
        return null;
    }

}
