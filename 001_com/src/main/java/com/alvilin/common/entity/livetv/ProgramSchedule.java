/*
 * Holds a channel's program guide, built by fromJson, which keeps only entries with a positive
 * time and a non-empty title and sorts them by start time. The current and next programs are found
 * by comparing start times with SystemUtil's clock. findCurrentProgram stores the index it finds
 * in currentIndex, and findNextProgram uses that index as a quick first guess before falling back
 * to a full scan. currentProgress turns the elapsed share of the current program into a percentage
 * from 0 to 100.
 */
package com.alvilin.common.entity.livetv;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramSchedule {

    /**
     * Written only by findCurrentProgram and 0 until then, so findNextProgram's guess may be
     * stale; the scan below covers that case.
     */
    private int currentIndex;

    public int channelId;
    public ArrayList<ProgramEntry> programs;

    public ProgramSchedule() {
        channelId = -1;
        programs = new ArrayList<ProgramEntry>();
    }

    public String currentProgramText() {
        ProgramEntry pe = findCurrentProgram();
        return pe != null ? pe.toString() : null;
    }

    public String nextProgramText() {
        ProgramEntry pe = findNextProgram();
        return pe != null ? pe.toString() : null;
    }

    private ProgramEntry findNextProgram() {
        ProgramEntry entry = null;
        long now = SystemUtil.currentTimeMillis();
        int pos = currentIndex;
        int count = programs.size();
        // 先假设排序没问题, 直接判断节目在当前索引的下一位即可
        if (pos >= 0 && pos < count) {
            entry = programs.get(pos);
            // Quick path: the entry at the remembered index started before now, and the one after
            // it starts at or after now.
            if (entry.startTime < now && ++pos < count) {
                entry = programs.get(pos);
                if (entry.startTime >= now) {
                    return entry;
                }
            }
        }
        // ... 再确认一次。以防万一
        entry = null;
        // Returns the first program starting strictly after now, which is the next one only
        // because fromJson sorted the list.
        for (int i = 0; i < count; i++) {
            ProgramEntry pe = programs.get(i);
            if (pe.startTime > now) {
                entry = pe;
                break;
            }
        }

        return entry;
    }

    public int currentProgress() {
        int progress = 0;
        ProgramEntry curr = findCurrentProgram();
        if (curr != null) {
            ProgramEntry next = findNextProgram();
            if (next != null) {
                // Example: the current program starts at 1000, the next at 5000, and now is 3000,
                // so duration is 4000, p is 2000 and progress is 50; p at or below 0, or past
                // duration, leaves 0.
                long duration = next.startTime - curr.startTime;
                System.out.println("duration >>> " + duration);
                if (duration > 0) {
                    long p = SystemUtil.currentTimeMillis() - curr.startTime;
                    System.out.println("progress >>>> " + p);
                    if (p > 0 && p <= duration) {
                        progress = (int) (p * 100 / duration);
                    }
                }
            }
        }
        return progress;
    }

    private ProgramEntry findCurrentProgram() {
        long now = SystemUtil.currentTimeMillis();
        int count = programs.size();

        for (int i = 0; i < count; i++) {
            ProgramEntry pe = programs.get(i);
            // A program that started earlier counts as current only if a later entry starts after
            // now, so the last entry is current only when its start equals now exactly.
            if (pe.startTime < now) {
                if ((i + 1 < count) && programs.get(i + 1).startTime > now) {
                    currentIndex = i;
                    return pe;
                }
            } else if (pe.startTime == now) {
                currentIndex = i;
                return pe;
            }
        }
        return null;
    }

    /**
     * 从json对象中解析epg数据并且构造ProgramSchedule, epg数据示例:
     * <pre>
     * {
     *   "oid": "12343",
     *   "epg":[{
     *          "time": "13456787654",
     *          "program": "节目名1"
     *      },{
     *          "time": "13456787655",
     *          "program": "节目名2"
     *      }....
     *   ]
     * }
     * </pre>
     */
    public static ProgramSchedule fromJson(JSONObject rootObject) {
        ProgramSchedule schedule = null;
        if (rootObject != null) {
            schedule = new ProgramSchedule();
            // optInt yields 0 when "oid" is missing.
            schedule.channelId = rootObject.optInt("oid");

            JSONArray epgArray = rootObject.optJSONArray("epg");
            if (epgArray != null) {
                int len = epgArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject epgObject = epgArray.optJSONObject(i);
                    if (epgObject != null) {
                        ProgramEntry pe = new ProgramEntry();
                        // optLong also converts numeric strings like the example's "time"; a
                        // missing time gives 0, which isValid rejects.
                        pe.startTime = epgObject.optLong("time");
                        pe.title = epgObject.optString("program");
                        if (pe.isValid()) {
                            schedule.programs.add(pe);
                        }
                    }
                }
                // The lookups above depend on this ascending order by start time.
                Collections.sort(schedule.programs);
            }
        }
        return schedule;
    }

    static final class ProgramEntry implements Comparable {
        long startTime;
        String title;

        @Override
        public final int compareTo(Object o) {
            // Orders by ascending startTime; a null argument compares as -1.
            int compared = -1;
            ProgramEntry pe = (ProgramEntry) o;
            if (pe != null) {
                if (pe.startTime < startTime) {
                    compared = 1;
                } else if (pe.startTime == startTime) {
                    compared = 0;
                }
            }
            return compared;
        }

        final boolean isValid() {
            return startTime > 0 && !StringUtil2.isEmpty(title);
        }

        @Override
        public final String toString() {
            return DateTimeUtil.getCalendarTime(startTime) + " " + title;
        }
    }

}
