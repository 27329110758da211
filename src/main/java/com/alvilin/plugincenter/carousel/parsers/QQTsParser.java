package com.alvilin.plugincenter.carousel.parsers;

import android.content.Context;

import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.net.URL;
import java.util.LinkedList;
import java.util.Map;

/**
 * Turns a carousel program into its ts segments, read from the program's m3u8 playlist.
 */
public class QQTsParser implements ITsParser {
    private static final String TAG = "QQTsParser";
    private static final String EXTINF = "#EXTINF:";
    private static QQTsParser sInstance;

    public static synchronized QQTsParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QQTsParser();
        }
        return sInstance;
    }

    /**
     * Segments that end at or before the offset (ms into the program) are skipped, so an offset
     * past the end gives an empty list. A playlist that cannot be read gives null.
     */
    @Override
    public LinkedList<Ts> getTsList(Program program, long offset) {
        try {
            String m3u8 = AbstractParser.requestHttpGet(program.mSource, null);
            if (m3u8 == null || !m3u8.startsWith("#EXTM3U")) {
                Logcat.logcat(TAG, "no playlist for " + program.mSource);
                return null;
            }
            LinkedList<Ts> list = new LinkedList<Ts>();
            URL base = new URL(program.mSource);
            String[] lines = m3u8.split("\r?\n");
            long end = 0;
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].startsWith(EXTINF)) {
                    continue;
                }
                String info = lines[i].trim();
                int duration = (int) (Float.parseFloat(info.substring(EXTINF.length()).split(",")[0]) * 1000);
                while (++i < lines.length && (lines[i].trim().length() == 0 || lines[i].startsWith("#"))) {
                }
                end += duration;
                if (i < lines.length && end > offset) {
                    list.add(new Ts(duration, info, new URL(base, lines[i].trim()).toString(), program));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The playlists carry no logo position, so there is none to report.
     */
    public Map<String, Object> getLogoPosition(String vid) {
        return null;
    }
}
