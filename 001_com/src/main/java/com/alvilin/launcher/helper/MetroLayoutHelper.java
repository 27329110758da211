/*
 * Supplies, checks and caches the launcher's tab and tile layout, and starts the activity behind a
 * tile. getMetroConfig returns a LauncherConfig cached through SerializeUtils. When that cache is
 * missing or fails isValidConfig, it parses the bundled metro.json asset instead, and
 * saveMetroConfig writes a config back. isValidConfig also runs layoutMetroItems, so a tab whose
 * tile grid cannot be placed is rejected. launchTile turns a tile's action string into an Intent.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.content.Cell;
import com.alvilin.launcher.content.LauncherConfig;
import com.alvilin.launcher.content.Location;
import com.alvilin.launcher.content.Tab;
import com.alvilin.launcher.content.TileContent;
import com.alvilin.launcher.widget.PageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MetroLayoutHelper {

    private static final String TAG = MetroLayoutHelper.class.getSimpleName(); 
	
    private static final String KEY_METRO_OBJECT = "key_metro_object";
    /**
     * Single store shared by every static method; the config lives under KEY_METRO_OBJECT.
     */
    private static final SerializeUtils prefs = new SerializeUtils("metro_pref");

    public static LauncherConfig getMetroConfig(Context context) {
        LauncherConfig config = (LauncherConfig) prefs.read(KEY_METRO_OBJECT, LauncherConfig.class);
        // An invalid cached config is removed so later calls do not keep reading it. The asset
        // fallback is neither validated nor written back here, and it is null if the asset cannot
        // be read or parsed.
        if (config == null || !isValidConfig(config)) {
            prefs.remove(KEY_METRO_OBJECT);
            config = loadMetroConfig(context); 
        }
        return config;
    }
	
    private static LauncherConfig loadMetroConfig(Context context) {
        LauncherConfig metroConfig = null;
        try {
            String index = readAssetText(context, "metro.json");
            // readAssetText yields null when the asset cannot be opened; any exception here is
            // swallowed and null is returned.
            metroConfig = LauncherConfig.parseConfig(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metroConfig;
    }
    
    public static void saveMetroConfig(LauncherConfig metroObject) {
        // A null config is ignored, which leaves the previous cached value in place.
        if (metroObject != null) {
            prefs.write(KEY_METRO_OBJECT, metroObject);
        }
    }
    
    /**
     * Valid means there is at least one tab, and every tab is non-null with a label and cells.
     * Every cell must be non-null, with a location and content whose action and background are
     * non-empty. The tab's locations must also produce a non-empty layout.
     */
    public static boolean isValidConfig(LauncherConfig config) {
        if (config == null) {
            return false;
        }
        List<Tab> tabs = config.getTabs();
        if (CollectionUtil.isEmpty(tabs)) {
            return false;
        }
        for (Tab tab : tabs) {
            if (tab == null) {
                return false;
            } else {
                List<Cell> cells = tab.getCells();
                if (StringUtil.isEmpty(tab.getLabel()) || CollectionUtil.isEmpty(cells)) {
                    return false;
                }
                for (Cell cell : cells) {
                    if (cell != null) {
                        TileContent content = cell.getContent();
                        if (cell.getLocation() == null || content == null
                                || StringUtil.isEmpty(content.getAction()) || StringUtil.isEmpty(content.getBackground())) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // The layout is tried with PageView's standard cell size and divider; a null or
                // empty result marks the tab invalid.
                if (CollectionUtil.isEmpty(layoutMetroItems(tab.getLocations(),
                        PageView.ITEM_VIEW_STANDARD_SIDE_LENGTH, PageView.ITEM_VIEW_DEVIDER_WIDTH))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps cell order and skips null cells, but a cell's location is added even when it is null.
     */
    public static List<Location> getMetroItems(List<Cell> cells) {
        List<Location> metroItems = new ArrayList<Location>();
        if (CollectionUtil.isNotEmpty(cells)) {
            for (Cell each : cells) {
                if (each != null) {
                    metroItems.add(each.getLocation());
                }
            }
        }
        return metroItems;
    }

    /**
     * Locations are grid units: top is the row (1 or 2), left is the 1-based slot in that row,
     * width is in cells, and height is 1 or 2 rows. Items are consumed in groups, and a group
     * closes once both rows reach the same total width. Each group is placed to the right of the
     * previous one. Returns null for empty input or for a grid that cannot be placed.
     */
    public static Map<Location, RelativeLayout.LayoutParams> layoutMetroItems(
            List<Location> locations, int cellWidth, int cellMargin) {
        if (CollectionUtil.isEmpty(locations)) {
            return null;
        }
        Map<Location, RelativeLayout.LayoutParams> metroMaps =
                new HashMap<Location, RelativeLayout.LayoutParams>();

        // Keyed by left slot, so a repeated slot in one row keeps only the last location; rows
        // other than 1 or 2 are dropped.
        SparseArray<Location> topSparse = new SparseArray<Location>();
        SparseArray<Location> bottomSparse = new SparseArray<Location>();
        
        // 解析位置信息
        for (Location location : locations) {
            try {
                // 第一排
                if (location.getTop() == 1) {
                    topSparse.put(location.getLeft(), location);
                // 第二排
                } else if (location.getTop() == 2) {
                    bottomSparse.put(location.getLeft(), location);
                }
            } catch (Exception e) {
                Log.d(TAG, "Illegal item or layout : " + location);
                e.printStackTrace();
                // A null location throws in getTop and aborts the whole layout.
                return null;
            }
        }
        
        // 初始化数据
        int topIndex = 1;
        int bottomIndex = 1;
        int topCounter = 0;
        int bottomCounter = 0;
        float topWidth = 0;
        float bottomWidth = 0;
        int topLeft = 0;
        int bottomLeft = 0;
        
        // Slots are read from 1 upward, so a gap in a row's numbering ends that row early.
        Location top = topSparse.get(topIndex);
        Location bottom = bottomSparse.get(bottomIndex);
        
        // 按长度进行位置整理
        try {
            // Runs until both rows are exhausted. If a group starts with no top item, or one row
            // runs out while it is still the narrower one, the next getHeight or getWidth throws
            // and the outer catch returns null.
            while (!(top == null && bottom == null)) {
                if (topWidth == 0 && bottomWidth == 0) {
                    if (top.getHeight() == 2) {
                        // 跨两排的项同时占用第二排的一个位置
                        topWidth += top.getWidth();
                        // A two-row item counts toward both widths and also uses up the bottom
                        // row's slot number, so the bottom items after it are numbered from the
                        // next slot.
                        bottomWidth += top.getWidth();
                        topCounter++;
                        top = topSparse.get(++topIndex);
                        bottom = bottomSparse.get(++bottomIndex);
                    } else if (top.getHeight() == 1) {
                        topWidth += top.getWidth();
                        topCounter++;
                        top = topSparse.get(++topIndex);
                    } else {
                        Log.d(TAG, "Illegal item or layout : " + top);
                        return null;
                    }
                } else {
                    // 补齐较短的一排
                    if (topWidth < bottomWidth) {
                        // Only the narrower row advances, one item at a time, until the widths
                        // meet.
                        topWidth += top.getWidth();
                        topCounter++;
                        top = topSparse.get(++topIndex);
                    } else if (topWidth > bottomWidth) {
                        bottomWidth += bottom.getWidth();
                        bottomCounter++;    
                        bottom = bottomSparse.get(++bottomIndex);
                    }
                }

                // 两排宽度对齐后计算这一组的布局
                if (topWidth == bottomWidth) {
                    // 添加间隔
                    int topMargin = 0;
                    int bottomMargin = 0;
                    // The row with fewer items gets each item widened by its share of the other
                    // row's extra gaps, so both rows end on the same pixel. Example with cellWidth
                    // 100 and cellMargin 10: the top row holds one width-2 item and the bottom row
                    // two width-1 items, so topMargin = 10*(2-1)/1 = 10 and the top item is 210
                    // wide, matching 100 + 10 + 100 below. Integer division can leave a pixel or
                    // two short.
                    if (topCounter > bottomCounter && bottomCounter > 0) {
                        bottomMargin = cellMargin * (topCounter - bottomCounter) / bottomCounter;
                    } else if (topCounter < bottomCounter) {
                        topMargin = cellMargin * (bottomCounter - topCounter) / topCounter;
                    }

                    // The group's items are the last topCounter slots before topIndex. topLeft
                    // carries the x offset across groups and adds a cellMargin gap before each
                    // item once it is past zero.
                    for (int i = topIndex - topCounter; i < topIndex; i++) {
                        Location location = topSparse.get(i);
                        int width = 0;
                        int height = 0;
                        if (topLeft > 0) {
                            topLeft += cellMargin;
                        }
                        width = (int) (cellWidth * location.getWidth() + topMargin);
                        if (location.getHeight() == 1) {
                            height = cellWidth;
                        } else if (location.getHeight() == 2) {
                            // Spanning both rows covers two cells plus the gap between them, e.g.
                            // 100*2+10 = 210. The bottom offset is pushed past this item so that
                            // bottom items start to its right.
                            height = cellWidth * 2 + cellMargin;
                            if (bottomLeft > 0) {
                                bottomLeft += cellMargin;
                            }
                            bottomLeft += width;
                        }
                        
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.leftMargin = topLeft;
                        params.topMargin = 0;
                        metroMaps.put(location, params);

                        topLeft += width;
                    }

                    // For a group opened by a two-row item, bottomCounter is 0 and nothing is
                    // placed here.
                    for (int i = bottomIndex - bottomCounter; i < bottomIndex; i++) {
                        Location location = bottomSparse.get(i);
                        int width = 0;
                        if (bottomLeft > 0) {
                            bottomLeft += cellMargin;
                        }
                        width = (int) (cellWidth * location.getWidth() + bottomMargin);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, cellWidth);
                        params.leftMargin = bottomLeft;
                        // Puts the bottom row one cell plus the gap down, e.g. 100 + 10 = 110.
                        params.topMargin = cellWidth + cellMargin; 
                        metroMaps.put(location, params);

                        bottomLeft += width;
                    }

                    // 初始化分项数据
                    topCounter = 0;
                    // Counters and widths restart for the next group, while topLeft and bottomLeft
                    // keep running.
                    bottomCounter = 0;
                    topWidth = 0;
                    bottomWidth = 0;
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return metroMaps;
    }

    /**
     * Does nothing for a null tile or an empty action. An action containing "/" is split at its
     * first slash into package and class; any other action is used as an intent action. The four
     * livevideo info screens are redirected to ProgramInfoActivity with INFO_TYPE 1 for soap
     * drama, 3 for variety, 4 for cartoon and 2 for movie. startActivity is not guarded, so its
     * exceptions reach the caller.
     */
    public static void launchTile(Context context, TileContent content, Map<String, String> extras, Serializable parentEventsDatas) {
        if (content != null) {
            String action = content.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }
            Intent launchIntent = new Intent();
            if (action.contains("/")) {
                String packageName = action.substring(0, action.indexOf("/"));
                String className = action.substring(action.indexOf("/") + 1);
                boolean isPlayIntent = className.contains("com.alvilin.livevideo.SoapDramaInfoActivity")
                || className.contains("com.alvilin.livevideo.MovieInfoActivity")
                || className.contains("com.alvilin.livevideo.CartoonInfoActivity")
                || className.contains("com.alvilin.livevideo.VarietyInfoActivity");
                if (isPlayIntent) {
                    launchIntent.setClassName(packageName, "com.alvilin.livevideo.ProgramInfoActivity");
                    int type = className.contains("com.alvilin.livevideo.SoapDramaInfoActivity") ? 1 : 
                        className.contains("com.alvilin.livevideo.VarietyInfoActivity") ? 3 : 
                            className.contains("com.alvilin.livevideo.CartoonInfoActivity") ? 4 : 2;
                    launchIntent.putExtra("intent.extra.INFO_TYPE", type);    
                } else {
                    launchIntent.setClassName(packageName, className);
                }
            } else {
                launchIntent.setAction(action);
            }
            if (CollectionUtil.isNotEmpty(extras)) {
                Set<Entry<String, String>> entrySet = extras.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or value are skipped.
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                        launchIntent.putExtra(key, value);
                    }
                }
            }
            launchIntent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
            if (StringUtil.isNotEmpty(content.getLabel())) {
                launchIntent.putExtra("label", content.getLabel());
            }
            if (StringUtil.isNotEmpty(content.getClusterFlag())) {
                launchIntent.putExtra("cluster_flag", content.getClusterFlag());
            }
            Map<String, String> expand = content.getExpand();
            //将数据copy到新的map传入
            if(expand != null){
                // HashMap is Serializable, so the cast below holds whatever Map type getExpand
                // returns.
                Map<String, String> newExpand = new HashMap<String, String>(); 
                newExpand.putAll(expand);
                launchIntent.putExtra("expand",(Serializable) newExpand);
            }
            if (parentEventsDatas != null) {
                launchIntent.putExtra("parent_events", parentEventsDatas);
            }
            context.startActivity(launchIntent); 
        }
    }

    /**
     * Returns the whole asset as text, or logs and returns null when it cannot be opened or read.
     */
    private static String readAssetText(Context context, String fileName) {
        String contents = null;
        try {
            contents = StringUtil.getStringFromInputStream(context.getAssets().open(fileName,
                    AssetManager.ACCESS_STREAMING));
        } catch (Exception e) {
            LogUtil.i(TAG, "can't read asset file: " + fileName);
            e.printStackTrace();
        }
        return contents;
    }

    public static <T> boolean objectsEqual(T object1, T object2) {
        // Null-safe equality: two nulls are equal, while a null and a non-null are not.
        return (object1 == null ? object2 == null : object1.equals(object2));
    }
}
