/*
 * Models a named plugin with a priority, string properties and candidate files; it is parsed from
 * the server config and saved as JSON in "plugin_info". prepareFiles keeps only the files usable
 * on this device, gives them destination paths in a private directory and removes duplicate names.
 * markUpdates compares the files with the saved local copy and with the installed plugin's minimum
 * versions, and sets each file's updated flag. hasEnabledFile and getEnabledFiles read those
 * flags, and save stores the item for the next comparison.
 */
package com.alvilin.plugincenter.service.updater.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.PluginUtil;
import com.alvilin.pluginservice.config.PluginListItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginItem implements Comparable
{
	@SerializedName("name")
	private String name;
	
	@SerializedName("priority")
	private int priority;
	
	@SerializedName("properties")
	private Map<String, String> properties;
	
	@SerializedName("file_list")
	private List<PluginFile> fileList;
	
	/**
	 * Sorts by ascending priority: priority 2 against 5 gives -3, so 2 comes first. A null
	 * argument counts as smaller.
	 */
	@Override
	public int compareTo(Object another)
	{
		PluginItem anotherItem = (PluginItem)another;
		
		if(anotherItem == null)
		{
			return 1;
		}
		
		return priority - anotherItem.priority;
	}
	
	public void prepareFiles(Context context, String dir)
	{
		try
		{
			Map<String, PluginFile> clean = new HashMap<String, PluginFile>();
			
			if(CollectionUtil.isNotEmpty(fileList))
			{
				for(PluginFile file : fileList)
				{
					if(file == null || !file.isAvailable())
					{
						continue;
					}
					
					File destDir = context.getDir(dir, Context.MODE_PRIVATE);
					
					// setItem runs only in this branch, so a file whose config already gives a
					// destPath keeps a null item.
					if(StringUtil.isBlank(file.getDestPath()))
					{
						file.setDestPath(destDir.getAbsolutePath() + File.separator + file.getName());
						file.setItem(this);
					}
					
					// A configured destPath that resolves outside the private directory drops the
					// file.
					if(!isInsideDir(destDir, file.getDestPath()))
					{
						continue;
					}
					
					String name = file.getName();
					
					if(!clean.containsKey(name))
					{
						clean.put(name, file);
					}
					else
					{
						PluginFile existed = clean.get(name);
						
						if(existed == null)
						{
							existed = file;
						}
						else
						{
							// For duplicate names, the file with the higher minClientVersion wins,
							// and on a tie the later one wins. For example, two "a.so" entries
							// with minimum 10 and 20 keep the one with 20.
							if(file != null && existed.getMinClientVersion() <= file.getMinClientVersion())
							{
								existed = file;
							}
						}
						
						clean.put(name, existed);
					}
				}
				
				// The new list follows HashMap order, not config order.
				fileList = new ArrayList<PluginFile>(clean.values());
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			// After a failure the item has no files, so it never reports an enabled file.
			fileList = new ArrayList<PluginFile>();
		}
	}
	
	private static boolean isInsideDir(File dir, String path) throws IOException
	{
		String dirPath = dir.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(dirPath);
	}
	
	public String getName()
	{
		return name;
	}

	public List<PluginFile> getFileList()
	{
		return fileList;
	}
	
	public String getProperty(String name)
	{
		if(properties == null || properties.isEmpty())
		{
			return null;
		}
		
		return properties.get(name);
	}

	@Override
	public String toString()
	{
		return "ConfigItem [name=" + name + ", properties=" + properties + ", fileList=" + fileList + "]";
	}

	/**
	 * Flags a file only when its version is newer than both the saved local copy and the installed
	 * plugin's minimum for that name. For example, server 5, local 4 and minimum 3 flag it, while
	 * local 5 skips it. Files that are not flagged keep their current flag.
	 */
	public void markUpdates(PluginItem local)
	{
		try
		{
			// A plugin that is not in the map leaves only the local comparison.
			PluginListItem item = PluginUtil.getPluginMap().get(name);
			if(CollectionUtil.isNotEmpty(fileList))
			{
				Map<String, PluginFile> localList = new HashMap<String, PluginFile>();
				
				if(local != null && CollectionUtil.isNotEmpty(local.fileList))
				{
					for(PluginFile file : local.fileList)
					{
						localList.put(file.getName(), file);
					}
				}
				
				for(PluginFile file : fileList)
				{
					if(file == null)
					{
						continue;
					}
					
					// Removing matched names leaves localList holding only files that the config
					// no longer lists.
					PluginFile localFile = localList.remove(file.getName());
					if(localFile != null && file.getVersion() <= localFile.getVersion())
					{
						continue;// old file
					}
					if(item != null && file.getVersion() <= item.getMinVersion(file.getName()))
					{
						continue;
					}
					file.setUpdated(true);
					LogUtil.d("PluginItem", "update " + file.getName());
				}

				for(PluginFile file : localList.values())
				{
					if(file != null)
					{
						// Deletes the downloads of those obsolete local files.
						file.deleteFiles();
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public boolean hasEnabledFile()
	{
		if(fileList == null || fileList.isEmpty())
		{
			return false;
		}
		
		for(PluginFile file : fileList)
		{
			if(file == null)
			{
				continue;
			}
			
			if(file.isUpdated())
			{
				return true;
			}
		}
		
		return false;
	}

	public List<PluginFile> getEnabledFiles()
	{
		List<PluginFile> list = new ArrayList<PluginFile>();
		
		if(fileList == null || fileList.isEmpty())
		{
			return list;
		}
		
		for(PluginFile file : fileList)
		{
			if(file == null)
			{
				continue;
			}
			
			if(file.isUpdated())
			{
				list.add(file);
			}
		}
		
		return list;
	}

	/**
	 * Returns the first file whose name ends in "jar" or "dex". After prepareFiles the list is in
	 * HashMap order, so with several matches the choice does not follow config order.
	 */
	public PluginFile getDexFile()
	{
		if(fileList == null || fileList.isEmpty())
		{
			return null;
		}
		
		for(PluginFile file : fileList)
		{
			if(file == null)
			{
				continue;
			}
			
			try
			{
				String fileName = file.getName();
				
				if(fileName != null)
				{
					if(fileName.endsWith("jar"))
					{
						return file;
					}
					else if(fileName.endsWith("dex"))
					{
						return file;
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as getDexFile, for a name ending in "so".
	 */
	public PluginFile getSoFile()
	{
		if(fileList == null || fileList.isEmpty())
		{
			return null;
		}
		
		for(PluginFile file : fileList)
		{
			if(file == null)
			{
				continue;
			}
			
			try
			{
				String fileName = file.getName();
				
				if(fileName != null && fileName.endsWith("so"))
				{
					return file;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public void save(Context context)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("plugin_info",
					Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String json = gson.toJson(this);
			// Overwrites the entry stored under this item's name. commit writes before returning,
			// and the saved JSON holds the file paths but not the updated flags.
			sp.edit().putString(name, json).commit();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
