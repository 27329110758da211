/*
 * Keeps a two-row tile configuration (tabs of cells, each with a grid location and content)
 * loaded, checked, rearranged and turned into on-screen positions. loadMetro prefers the copy
 * serialized under KEY_METRO in metroPref and falls back to parsing the bundled metro.json when
 * the copy fails the isValidMetro → isValidPage → isValidApp/isValidLayout checks. layoutItems
 * converts the 1-based x/y grid of a page into RelativeLayout params, pairing top and bottom tiles
 * into column groups of equal width. mergeMetro carries "local_app" cells from an old
 * configuration into a new one, then calls alignPageLine, placeAppBindRow and assignBackgrounds in
 * that order, all of which change cell locations or content in place. launchItem turns a cell's
 * action string into an Intent.
 */
package com.alvilin.launcher.metro2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.config.AppBindConfig;
import com.alvilin.launcher.config.Cell;
import com.alvilin.launcher.config.Content;
import com.alvilin.launcher.config.LauncherConfig;
import com.alvilin.launcher.config.Location;
import com.alvilin.launcher.config.Tab;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public final class MetroUtils {
    private static final String TAG = "MetroUtils";

    /**
     * Serialized store; in this class only the KEY_METRO entry is read, written or removed.
     */
    private static final SerializeUtils metroPref = new SerializeUtils("metro_pref");

    private static final String KEY_METRO = "key_metro_object";

    /**
     * Four images cycled over "local_app" cells by assignBackgrounds; the array length is the
     * modulus used there.
     */
    private static final String[] localAppBackgrounds = new String[] {
            "file:///android_asset/image/metro/local_app_bg_1.png",
            "file:///android_asset/image/metro/local_app_bg_2.png",
            "file:///android_asset/image/metro/local_app_bg_3.png",
            "file:///android_asset/image/metro/local_app_bg_4.png",
    };

    /**
     * A cached copy is returned only if it passes isValidMetro; a failing copy is also deleted, so
     * the next call goes straight to the asset. The asset result is neither checked nor saved
     * here, and it may be null.
     */
    public static LauncherConfig loadMetro(Context context) {
        LauncherConfig metro = metroPref.read(KEY_METRO, LauncherConfig.class);
        if (metro == null || !isValidMetro(metro)) {
            metroPref.remove(KEY_METRO);
            metro = loadMetroFromAssets(context);
        }
        return metro;
    }

    /**
     * Any exception while reading or parsing is printed and swallowed, so callers get null rather
     * than an exception.
     */
    public static LauncherConfig loadMetroFromAssets(Context context) {
        LauncherConfig metro = null;
        try {
            String metroJSONStr = readAsset(context, "metro.json");
            metro = LauncherConfig.parse(metroJSONStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metro;
    }

    /**
     * A null configuration is silently not written; the log line runs either way.
     */
    public static void saveMetro(LauncherConfig metro) {
        if (metro != null) {
            metroPref.write(KEY_METRO, metro);
        }
        LogUtil.d(TAG, "saveMetro: ");
    }

    public static void clearMetroCache() {
        metroPref.remove(KEY_METRO);
    }

    /**
     * Needs at least one tab, and every tab must pass isValidPage; the loop stops at the first
     * failing tab after logging its label.
     */
    public static boolean isValidMetro(LauncherConfig metro) {
        if (metro == null) {
            return false;
        }

        List<Tab> pages = metro.getTabs();
        if (CollectionUtil.isEmpty(pages)) {
            return false;
        }

        boolean isValidPage = true;
        for (Tab page : pages) {
            boolean isValid = isValidPage(page);
            if (!isValid) {
                isValidPage = false;
                LogUtil.d(TAG, "isInvalidPage: " + page.getLabel());
                break;
            } else {
                LogUtil.d(TAG, "isValidPage: " + page.getLabel());
            }
        }
        return isValidPage;
    }

    /**
     * A tab needs a non-empty label, a non-empty cell list in which every cell passes isValidApp,
     * and its own location list must pass isValidLayout.
     */
    private static boolean isValidPage(Tab page) {
        if (page == null) {
            return false;
        }

        List<Cell> cells = page.getCells();


        if (StringUtil.isEmpty(page.getLabel()) || CollectionUtil.isEmpty(cells)) {
            return false;
        }

        boolean isValidApp = true;
        for (Cell app : cells) {
            boolean isValid = isValidApp(app);
            if (!isValid) {
                isValidApp = false;
                break;
            }
        }
        if (!isValidApp) {
            return false;
        }

        return isValidLayout(page.getLocations());
    }

    /**
     * A cell needs both a location and content, and the content needs a non-empty action and a
     * non-empty background.
     */
    private static boolean isValidApp(Cell app) {
        if (app == null || app.getLocation() == null || app.getContent() == null) {
            return false;
        }

        Content itemData = app.getContent();
        return (StringUtil.isNotEmpty(itemData.getAction()))
                && StringUtil.isNotEmpty(itemData.getBackground());
    }

    /**
     * Orders locations by ascending x, so each row's PriorityQueue below yields its tiles left to
     * right.
     */
    private static final Comparator<Location> orderComparator = new Comparator<Location>() {
        @Override
        public int compare(Location l, Location r) {
            return l.getX() - r.getX();
        }
    };

    /**
     * Rows are y 1 (top) and y 2 (bottom); a null entry or any other y rejects the layout. Top
     * tiles are read in segments: height-1 tiles add their width until a height-2 (tall) tile
     * closes the segment. Bottom tiles are then consumed until their total width equals that
     * segment's width. Any exception also yields false.
     */
    private static boolean isValidLayout(List<Location> layouts) {
        try {
            if (CollectionUtil.isEmpty(layouts)) {
                return false;
            }
            // The 11 is only an initial capacity; order comes from orderComparator.
            Queue<Location> firstRow = new PriorityQueue<Location>(11, orderComparator);
            Queue<Location> secondRow = new PriorityQueue<Location>(11, orderComparator);

            for (Location layout : layouts) {
                if (layout == null) return false;
                if (layout.getY() == 1) {
                    firstRow.offer(layout);
                } else if (layout.getY() == 2) {
                    secondRow.offer(layout);
                } else {
                    return false;
                }
            }
            LogUtil.d(TAG, "firstRow:" + firstRow);
            LogUtil.d(TAG, "secondRow:" + secondRow);

            // Next x expected in each row; both rows number from 1, so a gap or a duplicate x
            // fails the check.
            int firstStartColWidth = 1;
            int secondStartColWidth = 1;
            while (!firstRow.isEmpty() || !secondRow.isEmpty()) {
                double widthAdded = 0;
                while (!firstRow.isEmpty()) {
                    Location layout = firstRow.poll();
                    // Example: top tiles x1 h1 w1, x2 h1 w1, x3 h2 w2 give widthAdded 2, and the
                    // expected x becomes 4 when the tall tile breaks out.
                    if ((layout.getHeight() == 2 || layout.getHeight() == 1) &&
                            layout.getX() == firstStartColWidth) {
                        firstStartColWidth++;
                        if (layout.getHeight() == 2) {
                            break;
                        } else {
                            widthAdded += layout.getWidth();
                        }
                    } else {
                        return false;
                    }
                }

                double downRowAdded = 0;
                // Skipped when the segment held only a tall tile (widthAdded 0), so nothing is
                // expected beneath it. If the bottom queue empties before the widths match, the
                // loop just ends and the layout is not rejected here.
                while (!secondRow.isEmpty() && widthAdded != 0) {
                    Location layout = secondRow.poll();
                    if (layout.getHeight() == 1 && layout.getX() == secondStartColWidth) {
                        downRowAdded += layout.getWidth();
                        secondStartColWidth++;
                        // An exact match closes the segment; overshooting means a bottom tile
                        // would reach under the next tall tile, so it fails. Continuing the
                        // example, a bottom tile x1 w2 matches widthAdded 2.
                        if (widthAdded == downRowAdded) {
                            break;
                        } else if (downRowAdded > widthAdded) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // the tall first-row item also takes one index in the second row
                secondStartColWidth++;

                // Bottom tiles left over once the top row is used up have no top segment to pair
                // with.
                if (firstRow.isEmpty() && !secondRow.isEmpty()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Keeps cell order; null cells are skipped, but a cell whose location is null still adds a
     * null entry.
     */
    public static List<Location> extractLayouts(List<Cell> cells) {
        List<Location> layouts = new ArrayList<Location>();
        if (CollectionUtil.isNotEmpty(cells)) {
            for (Cell item : cells) {
                if (item != null) {
                    layouts.add(item.getLocation());
                }
            }
        }
        return layouts;
    }

    /**
     * colWidth is the pixel size of one grid unit and decorAppWidth the pixel gap between tiles.
     * Returns null for empty input or on any exception. Tiles are grouped into column spans where
     * the top and bottom rows hold equal width units, and each group's tiles are stretched so both
     * rows end at the same pixel.
     */
    public static Map<Location, RelativeLayout.LayoutParams> layoutItems(List<Location> layouts,
                                               int colWidth, int decorAppWidth) {
        if (CollectionUtil.isEmpty(layouts)) {
            return null;
        }
        Map<Location, RelativeLayout.LayoutParams> params = new HashMap<Location, RelativeLayout.LayoutParams>();
        SparseArray<Location> firstRow = new SparseArray<Location>();
        SparseArray<Location> secondRow = new SparseArray<Location>();
        // Rows are keyed by x, so a duplicate x keeps the later tile and tiles with another y are
        // ignored; a null entry throws on getY and ends the method with null.
        for (Location layout : layouts) {
            try {
                if (layout.getY() == 1) {
                    firstRow.put(layout.getX(), layout);
                } else if (layout.getY() == 2) {
                    secondRow.put(layout.getX(), layout);
                }
            } catch (Exception e) {
                Log.d(TAG, "Illegal item or layout : " + layout);
                e.printStackTrace();
                return null;
            }
        }

        // Indices start at 1 to match the x numbering; the walk in a row stops at the first
        // missing x, because get then returns null.
        final int firstStartItemIndex = 1;
        final int secondStartItemIndex = 1;
        int firstIndex = firstStartItemIndex;
        int secondIndex = secondStartItemIndex;

        // StartPos values are running left offsets in pixels for each row; CurUseSpace counts
        // width units and CurUseNum tiles in the group now being built.
        int firstStartPos = 0;
        int secondStartPos = 0;
        float firstRowCurUseSpace = 0;
        float secondRowCurUseSpace = 0;

        int firstRowCurUseNum = 0;
        int secondRowCurUseNum = 0;

        Location curFirstRowLayout = null;
        Location curSecondRowLayout = null;

        try {
            curFirstRowLayout = firstRow.get(firstIndex);
            curSecondRowLayout = secondRow.get(secondIndex);

            while (curFirstRowLayout != null || curSecondRowLayout != null) {
                // At the start of a group the top row is tried first; only when it is exhausted
                // does a bottom tile open the group.
                if (firstRowCurUseSpace == 0 && secondRowCurUseSpace == 0) {
                    if (curFirstRowLayout == null) {
                        secondRowCurUseSpace += curSecondRowLayout.getWidth();
                        secondIndex++;
                        curSecondRowLayout = secondRow.get(secondIndex);
                        secondRowCurUseNum++;
                    } else if (curFirstRowLayout.getHeight() == 2) {
                        // a tall item fills its width in both rows
                        firstRowCurUseSpace += curFirstRowLayout.getWidth();
                        firstIndex++;
                        firstRowCurUseNum++;
                        // The next top tile is fetched before curFirstRowLayout is overwritten,
                        // since the tall tile's width is still needed for the bottom row.
                        Location nextFirstRowLayout = firstRow.get(firstIndex);

                        secondRowCurUseSpace += curFirstRowLayout.getWidth();
                        // The tall tile uses up one bottom-row index too, as isValidLayout also
                        // assumes, so bottom numbering skips it.
                        secondIndex++;
                        curSecondRowLayout = secondRow.get(secondIndex);
                        curFirstRowLayout = nextFirstRowLayout;
                    } else if (curFirstRowLayout.getHeight() == 1) {
                        firstRowCurUseSpace += curFirstRowLayout.getWidth();
                        firstIndex++;
                        firstRowCurUseNum++;
                        curFirstRowLayout = firstRow.get(firstIndex);
                    }
                } else if (firstRowCurUseSpace < secondRowCurUseSpace) {
                    if (curFirstRowLayout == null) {
                        break;
                    }
                    firstRowCurUseSpace += curFirstRowLayout.getWidth();
                    firstIndex++;
                    firstRowCurUseNum++;

                    curFirstRowLayout = firstRow.get(firstIndex);
                } else if (firstRowCurUseSpace > secondRowCurUseSpace) {
                    if (curSecondRowLayout == null) {
                        break;
                    }
                    secondRowCurUseSpace += curSecondRowLayout.getWidth();
                    secondIndex++;
                    curSecondRowLayout = secondRow.get(secondIndex);
                    secondRowCurUseNum++;
                }

                // Widths balance, so the group is emitted. A row with fewer tiles has fewer gaps
                // and gets the spare gap pixels spread over its tiles. Example: colWidth 100, gap
                // 10, top three w1 tiles and bottom w1 plus w2: top ends at 320; bottom gets 10/2
                // = 5 extra each, widths 105 and 205 at offsets 0 and 115, also ending at 320.
                if (firstRowCurUseSpace == secondRowCurUseSpace) {
                    int firstRowAdjustedWidth = 0;
                    int secondRowAdjustedWidth = 0;
                    // The secondRowCurUseNum > 0 test keeps a group holding only a tall tile from
                    // dividing by zero.
                    if (firstRowCurUseNum > secondRowCurUseNum && secondRowCurUseNum > 0) {
                        int spaceNum = firstRowCurUseNum - secondRowCurUseNum;
                        int totalFreeSpaceForMax = spaceNum * decorAppWidth;
                        secondRowAdjustedWidth = totalFreeSpaceForMax / secondRowCurUseNum;
                    } else if (firstRowCurUseNum < secondRowCurUseNum) {
                        int spaceNum = secondRowCurUseNum - firstRowCurUseNum;
                        int totalFreeSpaceForMax = spaceNum * decorAppWidth;
                        firstRowAdjustedWidth = totalFreeSpaceForMax / firstRowCurUseNum;
                    }

                    // The group's top tiles are the last firstRowCurUseNum indices before
                    // firstIndex.
                    for (int i = (firstIndex-firstRowCurUseNum); i < firstIndex; i++) {
                        Location layout = firstRow.get(i);

                        // A gap is inserted before every tile except the first one in the row,
                        // whose offset is still 0.
                        if (firstStartPos > 0) {
                            firstStartPos += decorAppWidth;
                        }

                        int width = (int)(colWidth * layout.getWidth() + firstRowAdjustedWidth);
                        int height = 0;
                        if (layout.getHeight() == 1) {
                            height = colWidth;
                        } else if (layout.getHeight() == 2) {
                            // A tall tile spans both rows plus the gap between them, so the bottom
                            // row's cursor also moves past its width.
                            height = ((colWidth * 2) + decorAppWidth);

                            if (secondStartPos > 0) {
                                secondStartPos += decorAppWidth;
                            }
                            secondStartPos += width;
                        }

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                        lp.leftMargin = firstStartPos;
                        lp.topMargin = 0;

                        firstStartPos += width;

                        params.put(layout, lp);
                    }

                    for (int i = (secondIndex-secondRowCurUseNum); i < secondIndex; i++) {
                        Location layout = secondRow.get(i);
                        if (secondStartPos > 0) {
                            secondStartPos += decorAppWidth;
                        }
                        int width = (int)(colWidth * layout.getWidth() + secondRowAdjustedWidth);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, colWidth);
                        lp.leftMargin = secondStartPos;
                        // Bottom tiles sit one tile height plus one gap below the top edge.
                        lp.topMargin = (colWidth + decorAppWidth);

                        secondStartPos += width;

                        params.put(layout, lp);
                    }

                    // Only the group counters reset; the pixel cursors carry on into the next
                    // group.
                    firstRowCurUseSpace = 0;
                    secondRowCurUseSpace = 0;
                    firstRowCurUseNum = 0;
                    secondRowCurUseNum = 0;
                }
            }

            // A leftover group is placed without stretching and at single height. The loop runs up
            // to firstRow.size(), which assumes the row's x values run 1..size; a missing x makes
            // get return null and the method return null.
            if (firstRowCurUseSpace > 0) {
                for (int i = (firstIndex-firstRowCurUseNum); i <= firstRow.size(); i++) {
                    Location layout = firstRow.get(i);

                    if (firstStartPos > 0) {
                        firstStartPos += decorAppWidth;
                    }

                    int width = (int)(colWidth * layout.getWidth());

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, colWidth);
                    lp.leftMargin = firstStartPos;
                    lp.topMargin = 0;
                    firstStartPos += width;

                    params.put(layout, lp);
                }
            }

            if (secondRowCurUseSpace > 0) {
                for (int i = (secondIndex-secondRowCurUseNum); i <= secondRow.size(); i++) {
                    Location layout = secondRow.get(i);
                    if (secondStartPos > 0) {
                        secondStartPos += decorAppWidth;
                    }
                    int width = (int)(colWidth * layout.getWidth());

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, colWidth);
                    lp.leftMargin = secondStartPos;
                    lp.topMargin = (colWidth + decorAppWidth);
                    secondStartPos += width;

                    params.put(layout, lp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return params;
    }

    /**
     * The action is either "package/class", which names an explicit component, or a plain intent
     * action string. Returns without starting anything when the content or its action is missing.
     * Extras added: the non-empty params, a start-from-main flag, the label, a copy of the expand
     * map and parent_events.
     */
    public static void launchItem(Context context, Content appItemData, Map<String, String> params,
                                  Serializable parentEvents) {
        if (appItemData == null) {
            return;
        }

        String action = appItemData.getAction();
        if (StringUtil.isEmpty(action)) {
            return;
        }

        Intent intent = new Intent();
        if (action.contains("/")) {
            // Split at the first "/"; everything after it, including any later "/", is taken as
            // the class name.
            String packageName = action.substring(0, action.indexOf("/"));
            String className = action.substring(action.indexOf("/") + 1);
            // These four detail screens are redirected to ProgramInfoActivity in the same package,
            // with a category id in place of the separate screen.
            boolean needIntent = className.contains(
                    "com.alvilin.livevideo.SoapDramaInfoActivity")
                    || className.contains(
                    "com.alvilin.livevideo.MovieInfoActivity")
                    || className.contains(
                    "com.alvilin.livevideo.CartoonInfoActivity")
                    || className.contains(
                    "com.alvilin.livevideo.VarietyInfoActivity");
            if (needIntent) {
                intent.setClassName(packageName, "com.alvilin.livevideo.ProgramInfoActivity");
                // 2 is left for MovieInfoActivity, the one listed name not matched below;
                // SoapDrama gives 1, Variety 3 and Cartoon 4.
                int categoryId = 2;
                if (className.contains(
                        "com.alvilin.livevideo.SoapDramaInfoActivity")) {
                    categoryId = 1;
                } else if (className.contains(
                        "com.alvilin.livevideo.VarietyInfoActivity")) {
                    categoryId = 3;
                } else if (className.contains(
                        "com.alvilin.livevideo.CartoonInfoActivity")) {
                    categoryId = 4;
                }
                intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
            } else {
                intent.setClassName(packageName, className);
            }
        } else {
            intent.setAction(action);
        }
        // 增加额外参数
        if (CollectionUtil.isNotEmpty(params)) {
            // Pairs with an empty key or value are skipped; values go in as String extras.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(val)) {
                    intent.putExtra(key, val);
                }
            }
        }

        intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
        if (StringUtil.isNotEmpty(appItemData.getLabel())) {
            intent.putExtra("label", appItemData.getLabel());
        }
        Map<String, String> extra = appItemData.getExpand();
        if (extra != null) {
            // Copying into a HashMap gives putExtra a Serializable type, whatever map type
            // getExpand returns.
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.putAll(extra);
            intent.putExtra("expand", (Serializable) tempMap);
        }
        if (parentEvents != null) {
            intent.putExtra("parent_events", parentEvents);
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Returns null when the asset cannot be opened or read; the failure is only logged.
     */
    private static String readAsset(Context context, String fileName) {
        String result = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName, AssetManager.ACCESS_STREAMING);
            result = StringUtil.getStringFromInputStream(inputStream);
        } catch (Exception e) {
            LogUtil.i(TAG, "can't read asset file: " + fileName);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Two nulls count as equal; otherwise obj1.equals decides, so equals may be asymmetric for
     * mixed types.
     */
    public static <T> boolean equalsSafe(T obj1, T obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Rebalances row widths on a page by moving "local_app" cells between rows, one per pass,
     * until no move is allowed. Each pass moves the local_app with the largest x from the longer
     * row to the end of the other row's local_app run, or to the configured insert position when
     * that row has none, and renumbers x in both rows.
     */
    public static void alignPageLine(List<Cell> cells, AppBindConfig appBindConfig) {
        while (true) {
            int firstLineWidth = 0;
            int secondLineWidth = 0;

            Cell firstLineLastBind = null;
            Cell secondLineLastBind = null;

            // y 1 counts as the top row and any other y as the bottom row; widths are summed in
            // grid units.
            for (Cell cell : cells) {
                Location layout = cell.getLocation();
                if (layout.getY() == 1) {
                    if (isLocalApp(cell)) {
                        if (firstLineLastBind == null) {
                            firstLineLastBind = cell;
                        } else if (firstLineLastBind.getLocation().getX() < layout.getX()) {
                            firstLineLastBind = cell;
                        }
                    }
                    firstLineWidth += layout.getWidth();
                } else {
                    if (isLocalApp(cell)) {
                        if (secondLineLastBind == null) {
                            secondLineLastBind = cell;
                        } else if (secondLineLastBind.getLocation().getX() < layout.getX()) {
                            secondLineLastBind = cell;
                        }
                    }
                    secondLineWidth += layout.getWidth();
                }
            }
            Log.d(TAG, "alignPageLine: first line total width:" + firstLineWidth
                    + " second line total width: " + secondLineWidth);

            boolean needMoveToFirst = (firstLineWidth < secondLineWidth);
            // The pre-increment makes a move to the bottom need a top surplus of at least 2: top
            // 5, bottom 4 stays; top 6, bottom 4 moves. Any bottom surplus triggers a move up, and
            // the two flags cannot both be true.
            boolean needMoveToSecond = firstLineWidth > ++secondLineWidth;
            if (!(needMoveToFirst && secondLineLastBind != null)
                    && !(needMoveToSecond && firstLineLastBind != null)) {
                break;
            }

            // The moved cell takes the top x after the last top local_app; top cells at or past
            // that x shift right by one, and bottom cells after its old x shift left to close the
            // gap.
            if (needMoveToFirst && secondLineLastBind != null) {
                int pre = secondLineLastBind.getLocation().getX();
                int position;
                if (firstLineLastBind != null) {
                    position = firstLineLastBind.getLocation().getX() + 1;
                } else {
                    position = appBindConfig.getFirstLineInsertPosition();
                }
                secondLineLastBind.getLocation().setY(1);
                secondLineLastBind.getLocation().setX(position);

                for (Cell cell : cells) {
                    Location layout = cell.getLocation();
                    if (layout.getY() == 1) {
                        // The moved cell already has y 1 and x equal to position, so it is
                        // excluded via equals to avoid shifting it too.
                        if (layout.getX() >= position && !secondLineLastBind.equals(cell)) {
                            layout.setX(layout.getX() + 1);
                        }
                    } else {
                        if (layout.getX() > pre) {
                            layout.setX(layout.getX() - 1);
                        }
                    }
                }
            }

            // Mirror of the move above, from the top row to the bottom row.
            if (needMoveToSecond && firstLineLastBind != null) {
                int pre = firstLineLastBind.getLocation().getX();
                int position;
                if (secondLineLastBind != null) {
                    position = secondLineLastBind.getLocation().getX() + 1;
                } else {
                    position = appBindConfig.getSecondLineInsertPosition();
                }

                firstLineLastBind.getLocation().setY(2);
                firstLineLastBind.getLocation().setX(position);

                for (Cell cell : cells) {
                    Location layout = cell.getLocation();
                    if (layout.getY() == 1) {
                        if (layout.getX() > pre) {
                            layout.setX(layout.getX() - 1);
                        }
                    } else {
                        if (layout.getX() >= position && !firstLineLastBind.equals(cell)) {
                            layout.setX(layout.getX() + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the first "app_bind" cell, in list order, to a target x in its own row and renumbers
     * the other cells in that row so x stays contiguous. Row sizes here are tile counts, not width
     * sums. If the config has no bind cell location yet, one is created with the bind cell's y.
     */
    public static void placeAppBindRow(List<Cell> cells, AppBindConfig appBindConfig) {
        int firstLineWidth = 0;
        int secondLineWidth = 0;

        int firstLineLastDecorPosition = -1;
        int secondLineLastDecorPosition = -1;

        Cell firstAppBindItem = null;

        for (Cell cell : cells) {
            Location layout = cell.getLocation();
            if (firstAppBindItem == null && isAppBind(cell)) {
                firstAppBindItem = cell;
            }
            if (layout.getY() == 1) {
                firstLineWidth++;

                if (isLocalApp(cell)) {
                    if (firstLineLastDecorPosition < layout.getX()) {
                        firstLineLastDecorPosition = layout.getX();
                    }
                }
            } else {
                secondLineWidth++;

                if (isLocalApp(cell)) {
                    if (secondLineLastDecorPosition < layout.getX()) {
                        secondLineLastDecorPosition = layout.getX();
                    }
                }
            }
        }
        AppBindConfig.CellPosition appBindCellLocation;
        if (firstAppBindItem != null) {
            Location firstAppBindItemLayout = firstAppBindItem.getLocation();
            int preXPos = firstAppBindItemLayout.getX();
            boolean atFirstLine = (firstAppBindItemLayout.getY() == 1);

            appBindCellLocation = appBindConfig
                    .getBindCellLocation();
            if (appBindCellLocation == null) {
                appBindCellLocation = new AppBindConfig.CellPosition();
                appBindCellLocation.setY(firstAppBindItemLayout.getY());
                appBindCellLocation.resetX();
                appBindConfig.setBindCellLocation(appBindCellLocation);
            }

            int firstAppBindItemPos;
            // Top row: with local apps present, the target is the stored x plus the row count plus
            // 1; if that does not land past the last local_app x, it falls back to the row count
            // and the stored x is reset. Example: 6 cells, stored x 0, last local_app at 8 gives
            // 7, which is not past 8, so 6. With no local apps, a positive origin x from the
            // config is used, else the cell stays put.
            if (atFirstLine) {
                firstAppBindItemPos = firstLineWidth;
                if (firstLineLastDecorPosition >= 0) {
                    firstAppBindItemPos = (appBindCellLocation.getX()
                            + firstLineWidth + 1);
                    if (firstAppBindItemPos <= firstLineLastDecorPosition) {
                        firstAppBindItemPos = firstLineWidth;
                        appBindCellLocation.resetX();
                    }
                } else if (appBindConfig.getBindCellOriginLocation() > 0) {
                    firstAppBindItemPos = appBindConfig.getBindCellOriginLocation();
                } else {
                    firstAppBindItemPos = preXPos;
                }
            } else {
                // Bottom row, same scheme, but a local_app at x 0 does not count, and a target
                // equal to the last local_app x is kept rather than replaced.
                firstAppBindItemPos = secondLineWidth;
                if (secondLineLastDecorPosition > 0) {
                    firstAppBindItemPos = appBindCellLocation.getX()
                            + secondLineWidth + 1;
                    if (firstAppBindItemPos < secondLineLastDecorPosition) {
                        firstAppBindItemPos = secondLineWidth;
                        appBindCellLocation.resetX();
                    }
                } else if (appBindConfig.getBindCellOriginLocation() > 0) {
                    firstAppBindItemPos = appBindConfig.getBindCellOriginLocation();
                } else {
                    firstAppBindItemPos = preXPos;
                }

            }

            // Moving left from pre 5 to target 2 shifts the same-row cells at 2, 3, 4 to 3, 4, 5;
            // moving right shifts the cells in (pre, target] left by one.
            if (firstAppBindItemPos != preXPos) {
                firstAppBindItemLayout.setX(firstAppBindItemPos);
                for (Cell cell : cells) {
                    Location layout = cell.getLocation();
                    if (firstAppBindItem.equals(cell)
                            || (atFirstLine && layout.getY() != 1)
                            || (!atFirstLine && layout.getY() != 2)) {
                        continue;
                    }
                    if (preXPos > firstAppBindItemPos) {
                        if (layout.getX() >= firstAppBindItemPos && layout.getX() < preXPos) {
                            layout.setX(layout.getX() + 1);
                        }
                    } else {
                        if (layout.getX() > preXPos && layout.getX() <= firstAppBindItemPos) {
                            layout.setX(layout.getX() - 1);
                        }
                    }
                }
            }
        }
    }

    public static boolean isAppBind(Cell cell) {
        if (cell == null) return false;
        Content data = cell.getContent();
        return data != null && "app_bind".equals(data.getType());
    }

    /**
     * Synchronized on the class, so merges run one at a time. The old config's local_app cells, as
     * the same objects with their locations rewritten, are inserted into the new config's bind
     * page, with existing cells pushed right. Any Throwable is printed and swallowed, which can
     * leave newMetro partly changed.
     */
    public static synchronized void mergeMetro(LauncherConfig newMetro, LauncherConfig oldMetro) {
        try {
            Log.d(TAG, "merge metro : newMetro: " + newMetro + " oldMetro: " + oldMetro);
            if (newMetro == null || oldMetro == null) {
                return;
            }

            AppBindConfig oldAppBindConfig = oldMetro.getAppBindConfig();
            if (oldAppBindConfig == null) {
                Log.d(TAG, "mergeMetro: old app bind is null, something error!!");
                return;
            }
            // When the old bind page is not found, getLocalAppItems returns an empty list and the
            // merge stops below.
            Tab oldBindPage = findPageById(oldMetro.getTabs(), oldAppBindConfig.getPageId());
            List<Cell> bindApps = getLocalAppItems(oldBindPage);
            if (CollectionUtil.isEmpty(bindApps)) {
                Log.d(TAG, "no bind app no need merge metro data.");
                return;
            }

            // May create and store a default bind config on newMetro pointing at its first tab.
            AppBindConfig newAppBindConfig = getAppBindConfig(newMetro);
            Tab newBindPage = findPageById(newMetro.getTabs(), newAppBindConfig.getPageId());
            if (newBindPage == null) {
                // 当前页面没找到,直接设置为第一页
                newBindPage = newMetro.getTabs().get(0);
                newAppBindConfig.setPageId(newBindPage.getTabId());
            }
            List<Cell> pageApps = newBindPage.getCells();

            int firstLayoutInsertPositionX = 0;
            Cell firstLayoutCell = null;
            int insertPositionForFirstLayoutInFirstLine = 0;
            int insertPositionForFirstLayoutLastLayout = 0;

            // Records the original x of the first app_bind cell for placeAppBindRow and counts the
            // top and bottom cells as the valid range for insert positions.
            for (Cell cell : pageApps) {
                Location layout = cell.getLocation();
                if (firstLayoutCell == null && isAppBind(cell)) {
                    newAppBindConfig.setBindCellOriginLocation(layout.getX());
                    firstLayoutCell = cell;
                }

                if (layout.getY() == 1) {
                    insertPositionForFirstLayoutInFirstLine++;
                } else {
                    insertPositionForFirstLayoutLastLayout++;
                }
            }

            // An insert position outside 0..count falls back to 2 and the stored value is reset;
            // example: 5 top cells and a configured 7 gives 2. The bottom row falls back to 3 the
            // same way.
            int realInsertPositionForFirstLayoutInFirstLine = newAppBindConfig.getFirstLineInsertPosition();
            if (realInsertPositionForFirstLayoutInFirstLine < 0
                    || realInsertPositionForFirstLayoutInFirstLine > insertPositionForFirstLayoutInFirstLine) {
                realInsertPositionForFirstLayoutInFirstLine = 2;
                newAppBindConfig.resetFirstLineInsertPosition();
            }
            firstLayoutInsertPositionX = realInsertPositionForFirstLayoutInFirstLine;

            int totalInsertLayoutWidth = 0;
            int totalInsertLayoutWidthInSecondLine = 0;
            int appInsertPositionInSecondLine = newAppBindConfig.getSecondLineInsertPosition();
            if (appInsertPositionInSecondLine < 0 ||
                    appInsertPositionInSecondLine > insertPositionForFirstLayoutLastLayout) {
                appInsertPositionInSecondLine = 3;
                newAppBindConfig.resetSecondLineInsertPosition();
            }
            int realInsertPositionForFirstLayoutLastLine = appInsertPositionInSecondLine;

            // Carried cells keep their row and get consecutive x values from the insert position,
            // in their list order.
            for (Cell cellBindApp : bindApps) {
                Location layout = cellBindApp.getLocation();
                if (layout.getY() == 1) {
                    layout.setX(firstLayoutInsertPositionX + totalInsertLayoutWidth);
                    totalInsertLayoutWidth++;
                } else {
                    layout.setX(realInsertPositionForFirstLayoutLastLine
                            + totalInsertLayoutWidthInSecondLine);
                    totalInsertLayoutWidthInSecondLine++;
                }
            }

            // The carried cells are not yet in pageApps, so only existing cells at or past the
            // insert position shift right, by the count inserted in that row.
            for (Cell cell : pageApps) {
                Location layout = cell.getLocation();
                if (layout.getY() == 1) {
                    if (layout.getX() >= firstLayoutInsertPositionX) {
                        layout.setX(layout.getX() + totalInsertLayoutWidth);
                    }
                } else {
                    if (layout.getX() >= realInsertPositionForFirstLayoutLastLine) {
                        layout.setX(layout.getX() + totalInsertLayoutWidthInSecondLine);
                    }
                }
            }
            // Added only after the shift so their fresh x values are not moved again; then rows
            // are balanced, the app_bind cell is placed and backgrounds follow the final x values.
            pageApps.addAll(bindApps);
            alignPageLine(newBindPage.getCells(), newAppBindConfig);
            placeAppBindRow(newBindPage.getCells(), newAppBindConfig);
            assignBackgrounds(newBindPage.getCells());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each local_app cell a background from the four images by its x offset from the
     * smallest local_app x in its row, so neighbours differ. Cells of other types keep theirs, and
     * nothing changes when there are no local apps.
     */
    public static void assignBackgrounds(List<Cell> cells) {
        List<Cell> localAppItems = new ArrayList<Cell>();
        int firstLinePreBindY = -1;
        int secondLinePreBindY = -1;
        for (Cell cell : cells) {
            Location layout = cell.getLocation();
            if (isLocalApp(cell)) {
                localAppItems.add(cell);
                if (layout.getY() == 1) {
                    if (firstLinePreBindY < 0 || firstLinePreBindY > layout.getX()) {
                        firstLinePreBindY = layout.getX();
                    }
                } else {
                    if (secondLinePreBindY < 0 || secondLinePreBindY > layout.getX()) {
                        secondLinePreBindY = layout.getX();
                    }
                }
            }
        }
        int flStart = 0;
        int slStart = 0;

        if (firstLinePreBindY >= 0 || secondLinePreBindY >= 0) {
            // An offset between rows is applied only when both rows have local apps and both
            // smallest x values are above 0. Example: top min 2, bottom min 3 gives slStart (1 %
            // 4) + 1 = 2, so the bottom tile at x 3 uses image index 2 while the top tile at x 2
            // uses index 0.
            if (secondLinePreBindY > 0 && firstLinePreBindY > 0) {
                if (secondLinePreBindY - firstLinePreBindY >= 0) {
                    int dis = (secondLinePreBindY - firstLinePreBindY) % localAppBackgrounds.length;
                    slStart = dis + 1;
                    if (slStart >= localAppBackgrounds.length) {
                        slStart = 0;
                    }
                } else {
                    int dis = (-(secondLinePreBindY - firstLinePreBindY))
                            % localAppBackgrounds.length;
                    flStart = dis + 1;
                    if (flStart >= localAppBackgrounds.length) {
                        flStart = 0;
                    }
                }
            }
            for (Cell cell : localAppItems) {
                Location layout = cell.getLocation();
                if (layout.getY() == 1) {
                    // x is never below the row minimum, so the index is non-negative before the
                    // modulus.
                    int index = (layout.getX() - firstLinePreBindY) + flStart;
                    cell.getContent()
                            .setBackground(localAppBackgrounds[index
                                    % localAppBackgrounds.length]);
                } else {
                    int index = (layout.getX() - secondLinePreBindY) + slStart;
                    cell.getContent()
                            .setBackground(localAppBackgrounds[index
                                    % localAppBackgrounds.length]);
                }
            }
        }
    }

    /**
     * When the config has none, a default pointing at the first tab with reset insert positions is
     * created and stored on metro, so later calls get the same object; an empty tab list throws
     * here.
     */
    public static AppBindConfig getAppBindConfig(LauncherConfig metro) {
        AppBindConfig appBindConfig = metro.getAppBindConfig();
        if (appBindConfig == null) {
            appBindConfig = new AppBindConfig();
            appBindConfig.setPageId(metro.getTabs().get(0).getTabId());
            appBindConfig.resetFirstLineInsertPosition();
            appBindConfig.resetSecondLineInsertPosition();
            metro.setAppBindConfig(appBindConfig);
            Log.d(TAG, "server app_bind_config is null, create default config : " + appBindConfig);
        }
        return appBindConfig;
    }

    /**
     * Returns an empty list for a null tab and keeps the tab's cell order.
     */
    public static List<Cell> getLocalAppItems(Tab cfgPage) {
        List<Cell> localApps = new ArrayList<Cell>();
        if (cfgPage != null) {
            for (Cell item : cfgPage.getCells()) {
                if (isLocalApp(item)) {
                    localApps.add(item);
                }
            }
        }
        return localApps;
    }

    /**
     * Dereferences getContent for any non-null cell, so such cells are expected to carry content.
     */
    private static boolean isLocalApp(Cell item) {
        return item != null && "local_app".equals(
                item.getContent().getType());
    }

    /**
     * Returns the first tab whose id matches, or null for an empty list, empty id or no match.
     */
    public static Tab findPageById(List<Tab> pages, String id) {
        if (!CollectionUtil.isEmpty(pages) && !StringUtil.isEmpty(id)) {
            for (Tab page : pages) {
                if (StringUtil.isEquals(id, page.getTabId())) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Compares only the part before the first "/" on each side, so an action "a.b/a.b.Main"
     * matches both "a.b" and "a.b/other".
     */
    public static boolean isPackageOf(Cell item, String pkg) {
        if (item == null || StringUtil.isEmpty(pkg)) {
            return false;
        }
        Content data = item.getContent();
        if (data != null) {
            String action = data.getAction();
            return (StringUtil.isNotEmpty(action) && StringUtil.isEquals(action.split("/")[0], pkg.split("/")[0]));
        }
        return false;
    }

    /**
     * Same package rule as isPackageOf, applied to two cells; false when either action is empty.
     */
    public static boolean haveSamePackage(Cell item1, Cell item2) {
        if (item1 == null || item2 == null) {
            return false;
        }
        Content data1 = item1.getContent();
        Content data2 = item2.getContent();

        if (data1 != null && data2 != null) {
            String action1 = data1.getAction();
            String action2 = data2.getAction();
            return (StringUtil.isNotEmpty(action1) && StringUtil.isNotEmpty(action2)
                    && StringUtil.isEquals(action1.split("/")[0], action2.split("/")[0]));
        }

        return false;
    }
}
