/*
 * Turns a JSON array of plugin items into a map keyed by item name and prepares each item's files
 * under the private app directory named by dir. getAvailableItems then compares each item with the
 * copy saved as JSON in the "plugin_info" shared preferences and returns the items that have at
 * least one file marked as updated. The constructor must finish first: items stays null when the
 * JSON is null, empty or cannot be parsed, and getAvailableItems then returns null.
 */
package com.alvilin.plugincenter.service.updater.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginConfig
{
	/**
	 * Keyed by item name, so a later item with the same name replaces an earlier one.
	 */
	private Map<String, PluginItem> items;
	
	public PluginConfig(Context context, String json, String dir)
	{
		try
		{
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<PluginItem> type, so Gson
			// builds PluginItem objects instead of maps.
			Type type = new TypeToken<List<PluginItem>>() {}.getType();
			List<PluginItem> list = (List<PluginItem>) gson.fromJson(json, type);
			
			if(list == null || list.isEmpty())
			{
				// ignored
			}
			else
			{
				items = new HashMap<String, PluginItem>();
				for(PluginItem item : list)
				{
					if(item != null)
					{
						// prepareFiles filters the item's files and fills in their destination
						// paths before the item is stored.
						item.prepareFiles(context, dir);
						items.put(item.getName(), item);
					}
				}
			}
		}
		catch(Throwable e)
		{
			// The failure is only logged, so items may stay null or keep the entries added before
			// the error.
			Log.d("PluginConfig", "Error occured while parsing PluginConfig");
		}
	}
	
	@Override
	public String toString()
	{
		return "PluginConfig [configs=" + items + "]";
	}
	
	public List<PluginItem> getAvailableItems(Context context)
	{
		// Returns null rather than an empty list when nothing was parsed.
		if(items == null || items.isEmpty())
		{
			return null;
		}
		
		List<PluginItem> list = new ArrayList<PluginItem>();
		SharedPreferences sp = context.getSharedPreferences("plugin_info",
				Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		for(PluginItem item : items.values())
		{
			if(item == null || sp == null)
			{
				continue;
			}
			// An item that was never saved reads as "", which Gson parses to null, so markUpdates
			// treats it as having no local files.
			String json = sp.getString(item.getName(), "");
			try
			{
			   Gson gson = new Gson();
			   PluginItem local = gson.fromJson(json, PluginItem.class);
			   // markUpdates flags new files and also deletes downloads of saved files that this
			   // config no longer lists.
			   item.markUpdates(local);
			   // Items with no updated file are left out of the result.
			   if(item.hasEnabledFile())
			   {
				   list.add(item);
			   }
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return list;
	}
}
