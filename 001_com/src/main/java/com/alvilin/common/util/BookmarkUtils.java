/*
 * Converts bookmarks to JSON, normalizes bookmark fields that arrive packed into the title, and
 * parses server JSON arrays into Bookmark lists. The list methods hand each element to a
 * single-item helper, and the parsers pass the VideoDbOperator through and skip null results.
 */
package com.alvilin.common.util;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 书签工具类
 */
public class BookmarkUtils {

    private BookmarkUtils() {
    }

    /**
     * Builds one array entry per bookmark in list order and passes both flags through to
     * bookmark2JSONObject; a null list gives an empty array, not null.
     */
    public static JSONArray bookmarkList2JSONArray(List<? extends Bookmark> list, 
        boolean needCompress, boolean isForSync) {
        JSONArray array = new JSONArray();
        if(list != null) {
            for(Bookmark b : list) {
                array.put(bookmark2JSONObject(b, needCompress, isForSync));
            }
        }
        return array;
    }

    public static JSONObject bookmark2JSONObject(Bookmark item, boolean needCompress, boolean isForSync) {
        JSONObject o = new JSONObject();
        return o;
    }

    /**
     * Splits a title of the form "name;episode" into separate fields, then fills episodeCount from
     * its text only when the count is not already positive. Example: "Show;Ep 3" becomes title
     * "Show" and episodeText "Ep 3", with episodeNum taken from StringUtil.getNumber.
     */
    public static void resetBookmarkFields(Bookmark b) {
        if(b != null) {
            // “片名”字段中可能附带当前集数的信息，格式为：“片名;第N集”
            if(!StringUtil.isEmpty(b.title) && b.title.contains(";")) {
                String[] m = b.title.split(";");
                // String.split drops trailing empty parts, so "Show;" gives one part and takes the
                // else branch, and "A;B;C" keeps only "A".
                if(m.length == 2) {
                    // 得到正确的“片名”字段
                    b.title = m[0];
                    // 将“第N集”赋值给所观看集数的字段
                    if(!StringUtil.isEmpty(m[1])) {
                        b.episodeText = m[1];
                        b.episodeNum = StringUtil.getNumber(b.episodeText);
                    }
                } else {
                    b.title = m[0];
                }
            }

            if(b.episodeCount <=0 && !StringUtil.isEmpty(b.episodeCountText)) {
                b.episodeCount = StringUtil.getNumber(b.episodeCountText);
            }
        }
    }

    /**
     * Normalizes each element in place and leaves null or empty lists untouched.
     */
    public static void resetBookmarkListFields(List<? extends Bookmark> list) {
        if(list != null && !list.isEmpty()) {
            for(Bookmark b : list) {
                resetBookmarkFields(b);
            }
        }
    }

    public static List<Bookmark> parseHistoryList(JSONArray array,VideoDbOperator mDbOperator) {
        List<Bookmark> books = new ArrayList<Bookmark>();
        // The try wraps the whole loop, so the first parse failure ends it and the items parsed so
        // far are returned.
        try {
            Bookmark bookmark = null;
            int size = array.length();
            for(int i=0; i<size; i++) {
                bookmark = parseHistiry((JSONObject) array.getJSONObject(i),mDbOperator);
                if(bookmark != null) {
                    books.add(bookmark);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return books;
    }

    /**
     * Returns null, not an empty list, when the array is null or empty: books is only created when
     * size is positive, and at size -1 the loop never runs.
     */
    public static List<Bookmark> parseBookmarkList(JSONArray array,VideoDbOperator mDbOperator) {
        List<Bookmark> books = null;
        int size = -1;
        if(array != null) {
            size = array.length();
            if(size > 0) {
                books = new ArrayList<Bookmark>();
            }
        }

        Bookmark bookmark = null;
        for(int i=0; i<size; i++) {
            try {
                bookmark = parseBookmark((JSONObject) array.getJSONObject(i),mDbOperator);
                if(bookmark != null) {
                    books.add(bookmark);
                }
            } catch(Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return books;
    }

    private static Bookmark parseHistiry(JSONObject serverHistiry,VideoDbOperator mDbOperator) throws JSONException {
        return null;
    }

    public static Bookmark parseBookmark(JSONObject serverBookmark,VideoDbOperator mDbOperator) throws JSONException {
        return null;
    }
}
