/*
 * Loads, validates and caches the launcher's tab layout, turns a tab's grid cells into pixel
 * positions, and starts the activity a cell points to. getMetroObject prefers the serialized copy
 * in the "metro_pref" store and falls back to the bundled metro.json asset. isMetroObjectValid
 * accepts a config only if every tab's cells carry content and can be placed by layoutItems.
 */
package com.alvilin.launcher.app;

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
import com.alvilin.launcher.model.GridLocation;
import com.alvilin.launcher.model.LauncherConfig;
import com.alvilin.launcher.model.LauncherItem;
import com.alvilin.launcher.model.LayoutItem;
import com.alvilin.launcher.model.RecommendGroup;
import com.alvilin.launcher.widget.PageView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class MetroUtils {
	
	private static final SerializeUtils metroPrefs = new SerializeUtils("metro_pref");

	public static LauncherConfig getMetroObject(Context context) {
		// A stored config that is missing or invalid is deleted, and the asset is used instead.
		// The asset's result is returned unvalidated and is null when reading or parsing fails.
		LauncherConfig metroObj = metroPrefs.read("key_metro_object", LauncherConfig.class);
		if(metroObj == null || !isMetroObjectValid(metroObj)) {
			metroPrefs.remove("key_metro_object");
			metroObj = loadMetroFromAsset(context);
		}
		
		return metroObj;
	}
	
	private static LauncherConfig loadMetroFromAsset(Context context){
		LauncherConfig metroObj = null;
		try {
			metroObj = LauncherConfig.parseConfig(readAssetFile(context, "metro.json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return metroObj; 
	}

	public static void saveMetroObject(LauncherConfig metroObj) {
		if(metroObj != null) {
			metroPrefs.write("key_metro_object", metroObj);
		}
	}
	
	/**
	 * A config passes only when it has at least one tab and every tab is non-null and labelled.
	 * Each tab's cells must each have a location and content with both an action and a background.
	 * Its cell locations must also yield a non-empty layout at PageView's standard sizes.
	 */
	public static boolean isMetroObjectValid(LauncherConfig metroObj) {
		if(metroObj == null) {
			return false;
		}
		
		final List<RecommendGroup> groups = metroObj.getTabs();
		if(CollectionUtil.isEmpty(groups)) {
			return false;
		}
		
		for(RecommendGroup group : groups) {
			
			boolean valid = false;
			if(group == null) {
				valid = false;
			} else {
			
				final List<LayoutItem> cells = group.getCells();
				if(StringUtil.isEmpty(group.getLabel()) || CollectionUtil.isEmpty(cells)) {
					valid = false;
				} else {
					
					// valid is reset for each cell and the loop stops at the first bad one, so it
					// ends true only if every cell passed.
					for(LayoutItem item : cells) {
						valid = false;
						if(item != null) {
							final LauncherItem content = item.getContent();
							if(item.getLocation() != null && content != null
									&& StringUtil.isNotEmpty(content.getAction()) && StringUtil.isNotEmpty(content.getBackground())) {
								valid = true;
							}
						}
						
						if(!valid) {
							break;
						}
					}
					
					if(valid) {
						final List<GridLocation> cellItems = group.getCellItems();
						// layoutItems returns null for grids it cannot place, such as a cell
						// height other than 1 or 2, which rejects the whole config.
						if(CollectionUtil.isEmpty(layoutItems(cellItems, PageView.ITEM_VIEW_STANDARD_SIDE_LENGTH, PageView.ITEM_VIEW_DIVIDER_WIDTH))) {
							
							valid = false;
						}
					}
				}
			}
			
			if(!valid) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Null layouts are skipped, but each location is added as returned, even if null.
	 */
	public static List<GridLocation> extractItems(List<LayoutItem> layouts) {
		final List<GridLocation> items = new ArrayList<GridLocation>();
		if(CollectionUtil.isNotEmpty(layouts)) {
			for(LayoutItem layout : layouts) {
				if(layout != null) {
					items.add(layout.getLocation());
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Places cells on two rows: y 1 is the top row and y 2 the bottom, each keyed by x from 1.
	 * Returns null for an empty list or a grid it cannot place. Otherwise it returns LayoutParams
	 * with margins measured from the grid's top-left corner.
	 */
	public static Map<GridLocation, RelativeLayout.LayoutParams> layoutItems(List<GridLocation> items, final int standardSideLength, final int dividerWidth) {
		if(CollectionUtil.isEmpty(items)) {
			return null;
		}

		Map<GridLocation, RelativeLayout.LayoutParams> layoutMap = new HashMap<GridLocation, RelativeLayout.LayoutParams>();
		
		// x -> location
		SparseArray<GridLocation> topLocations = new SparseArray<GridLocation>();
		SparseArray<GridLocation> bottomLocations = new SparseArray<GridLocation>();
		// Cells with any other y are ignored, and a later cell with the same row and x replaces
		// the earlier one. A null cell throws here and the method returns null.
		for(GridLocation item : items) {
			try {
				if(item.getY() == 1) {
					topLocations.put(item.getX(), item);
				} else if(item.getY() == 2) {
					bottomLocations.put(item.getX(), item);
				}
			} catch (Exception e) {
				Log.d("MetroUtils", "Illegal item or layout : " + item);
				e.printStackTrace();
				
				return null;
			}
		}
		
		//top row
		float topWidth = 0f;
		int topColCount = 0;
		int topColStartIndex = 1;
		
		//bottom row
		float bottomWidth = 0f;
		int bottomColCount = 0;
		int bottomColStartIndex = 1;
		
		GridLocation topItem = topLocations.get(1);
		GridLocation bottomItem = bottomLocations.get(1);
		
		// left margin
		int topLeftMargin = 0;
		int bottomLeftMargin= 0;
		
		try {
			// Adds whole cells to the narrower row until both widths, in grid units, match; each
			// matched stretch is then laid out and its counters reset. A double-height top cell
			// adds its width to both rows and also advances the bottom index, so bottom x numbers
			// count the column it covers.
			while(topItem != null || bottomItem != null) {
				if(topWidth == 0f && bottomWidth == 0f) {
					if(topItem == null) {
						bottomWidth += bottomItem.getWidth();
						bottomColStartIndex++;
						bottomItem = bottomLocations.get(bottomColStartIndex);
						
						bottomColCount++;
					} else {
						// Example: a height-2, width-1 top cell at x 1 makes both widths 1 at
						// once, so it is laid out alone and the next bottom cell is looked up at x
						// 2.
						if(topItem.getHeight() == 2) {
							topWidth += topItem.getWidth();
							topColStartIndex++;
							topColCount++;
							
							final GridLocation nextTopItem = topLocations.get(topColStartIndex);
							
							// a double-height item also takes up its width in the bottom row
							bottomWidth += topItem.getWidth();
							bottomColStartIndex++;
							bottomItem = bottomLocations.get(bottomColStartIndex);
							
							topItem = nextTopItem;
						} else if(topItem.getHeight() == 1) {
							topWidth += topItem.getWidth();
							topColStartIndex++;
							topColCount++;
							topItem = topLocations.get(topColStartIndex);
						} else {
							return null;
						}
					}
				} else {
					if(topWidth < bottomWidth) {
						// add top
						if(topItem == null) {
							// The narrower row has run out, so the unbalanced remainder is placed
							// after the loop.
							break;
						} 
						
						topWidth += topItem.getWidth();
						topColStartIndex++;
						topColCount++;
						
						topItem = topLocations.get(topColStartIndex);
						
					} else if(topWidth > bottomWidth) {
						if(bottomItem == null) {
							break;
						}
						
						bottomWidth += bottomItem.getWidth();
						bottomColStartIndex++;
						bottomItem = bottomLocations.get(bottomColStartIndex);
						bottomColCount++;
					}
				}
				
				// The row with fewer cells, and so fewer dividers, spreads the missing divider
				// width over its cells so both rows end at the same pixel. Example: two width-1
				// top cells over one width-2 bottom cell give bottomAdjustMargin = (2 - 1) * D / 1
				// = D. The bottom cell is then 2S + D wide, matching S + D + S above.
				if(topWidth == bottomWidth) {
					
					// Balance Layout
					int topAdjustMargin = 0;
					int bottomAdjustMargin = 0;
					if(topColCount > bottomColCount && bottomColCount > 0) {
						bottomAdjustMargin = (topColCount - bottomColCount) * dividerWidth / bottomColCount;
					} else if(topColCount < bottomColCount) {
						topAdjustMargin = (bottomColCount - topColCount) * dividerWidth / topColCount;
					}
					
					// The loop steps back over just the cells counted in this stretch.
					for(int i = topColStartIndex - topColCount; i < topColStartIndex; i++) {
						final GridLocation item = topLocations.get(i);
						// A divider goes before every cell except the first in its row.
						if(topLeftMargin > 0) {
							topLeftMargin += dividerWidth;
						}
						
						int w = (int) (standardSideLength * item.getWidth() + topAdjustMargin);
						
						int h = 0;
						if(item.getHeight() == 1) {
							h = standardSideLength;
						} else if(item.getHeight() == 2){
							// A double-height cell spans both rows and the divider between them,
							// and pushes the bottom row's left margin past itself.
							h = (standardSideLength * 2 + dividerWidth);
							if(bottomLeftMargin > 0) {
								bottomLeftMargin += dividerWidth;
							}
							bottomLeftMargin += w;
						}
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
						lp.leftMargin = topLeftMargin;
						lp.topMargin = 0;
						layoutMap.put(item, lp);
						
						topLeftMargin += w;
					}
					
					for(int i = bottomColStartIndex - bottomColCount; i < bottomColStartIndex; i++) {
						final GridLocation item = bottomLocations.get(i);
						
						if(bottomLeftMargin > 0) {
							bottomLeftMargin += dividerWidth;
						}
						
						int w = (int) (standardSideLength * item.getWidth() + bottomAdjustMargin);
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, standardSideLength);
						lp.leftMargin = bottomLeftMargin;
						// Bottom cells sit one cell height plus a divider below the top edge.
						lp.topMargin = standardSideLength + dividerWidth;
						layoutMap.put(item, lp);
						
						bottomLeftMargin += w;
					}
					
					// Left margins are kept, so the next stretch continues to the right.
					topWidth = bottomWidth = 0;
					topColCount = 0;
					bottomColCount = 0;
				}
			}
			
			// Cells from a stretch that never balanced are placed at their plain width with no
			// adjustment, the top row here and the bottom row below. A lookup that finds no cell
			// throws, and the method returns null.
			if(topWidth > 0) {
				int i = topColStartIndex - topColCount;
				while(i <= topLocations.size()) {
					final GridLocation item = topLocations.get(i);
					
					if(topLeftMargin > 0) {
						topLeftMargin += dividerWidth;
					}
					
					int w = (int) (standardSideLength * item.getWidth());
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, standardSideLength);
					lp.leftMargin = topLeftMargin;
					layoutMap.put(item, lp);
					
					topLeftMargin += w;
					i++;
				}
			}
			
			if(bottomWidth > 0) {
				int i = bottomColStartIndex - bottomColCount;
				// The bottom row is walked up to its largest x key.
				while(i <= bottomLocations.keyAt(bottomLocations.size() - 1)) {
					final GridLocation item = bottomLocations.get(i);
					
					if(bottomLeftMargin > 0) {
						bottomLeftMargin += dividerWidth;
					}
					
					int w = (int) (standardSideLength * item.getWidth());
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, standardSideLength);
					lp.leftMargin = bottomLeftMargin;
					lp.topMargin = standardSideLength + dividerWidth;
					layoutMap.put(item, lp);
					
					bottomLeftMargin += w;
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return layoutMap;
	}

	/**
	 * Does nothing for a null item or an empty action. An action of the form package/class names
	 * an explicit component, and any other action string becomes the intent action.
	 */
	public static void launchItem(Context context, LauncherItem item, Map<String, String> map,
			Serializable actions) {
		if(item == null) {
			return;
		}
		
		final String action = item.getAction();
		if(StringUtil.isEmpty(action)) {
			return;
		}
		
		final Intent i = new Intent();
		if(action.contains("/")) {
			final String packageName = action.substring(0, action.indexOf("/"));
			final String cls = action.substring(action.indexOf("/") + 1);
			// These four detail screens all open through ProgramInfoActivity, and INFO_TYPE tells
			// it which one was named.
			if(cls.contains("com.alvilin.livevideo.SoapDramaInfoActivity")
					|| cls.contains("com.alvilin.livevideo.MovieInfoActivity")
					|| cls.contains("com.alvilin.livevideo.CartoonInfoActivity")
					|| cls.contains("com.alvilin.livevideo.VarietyInfoActivity")) {
				i.setClassName(packageName, "com.alvilin.livevideo.ProgramInfoActivity");
				
				int infoType = 2; // MOVIE
				if(cls.contains("com.alvilin.livevideo.SoapDramaInfoActivity")) {
					infoType = 1; // SOAP_DRAMA
				} else if(cls.contains("com.alvilin.livevideo.VarietyInfoActivity")) {
					infoType = 3; // VARIETY
				} else if(cls.contains("com.alvilin.livevideo.CartoonInfoActivity")) {
					infoType = 4; // CARTOON
				}
				
				i.putExtra("intent.extra.INFO_TYPE", infoType);
			} else {
				i.setClassName(packageName, cls);
			}
		} else {
			i.setAction(action);
		}
		
		if(CollectionUtil.isNotEmpty(map)) {
			Set<Entry<String, String>> extras = map.entrySet();
			for (Entry<String, String> extra : extras) {
				String k = extra.getKey();
				String v = extra.getValue();
				// Entries with an empty key or value are dropped.
				if(StringUtil.isNotEmpty(k) && StringUtil.isNotEmpty(v)) {
					i.putExtra(k, v);
				}
			}
		}
		
		i.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
		if(StringUtil.isNotEmpty(item.getLabel())) {
			i.putExtra("label", item.getLabel());
		}
		// add expand
		final Map<String, String> expand = item.getExpand();
		if(expand != null) {
			// The expand map is copied into a HashMap so it can be passed as a Serializable extra.
			HashMap<String, String> ex = new HashMap<String, String>();
			ex.putAll(expand);
			
			i.putExtra("expand", ex);
		}
		if(actions != null) {
			i.putExtra("parent_events", actions);
		}
		SystemUtil.startActivity(context, i);
	}
	
	/**
	 * Returns null when the asset cannot be opened or read; the error is logged and printed.
	 */
	private static String readAssetFile(Context context, String file) {
		String content = null;
		try {
			InputStream is = context.getAssets().open(file,	AssetManager.ACCESS_STREAMING);
			content = StringUtil.getStringFromInputStream(is);
		} catch (Exception e) {
			LogUtil.i("MetroUtils", "can't read asset file: " + file);
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Two nulls count as equal, while a null and a non-null never do.
	 */
	public static <T> boolean equalsNullSafe(T o1, T o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
