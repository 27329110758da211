/*
 * Maps a plugin config source from JSON: its name, URL and file save directory. Sources order by
 * ascending priority, and a null argument counts as smaller.
 */
package com.alvilin.plugincenter.service.updater.plugin;

import com.google.gson.annotations.SerializedName;

public final class PluginSource implements Comparable
{
	@SerializedName("name")
	private String name;
	
	@SerializedName("priority")
	private int priority;

	@SerializedName("url")
	private String url;
	
	@SerializedName("file_save_dir")
	private String fileSaveDir;
	
	@Override
	public int compareTo(Object another)
	{
		PluginSource anotherSource = (PluginSource)another;
		
		if(anotherSource == null)
		{
			return 1;
		}
		
		return priority - anotherSource.priority;
	}

	public String getName()
	{
		return name;
	}

	public String getFileSaveDir()
	{
		return fileSaveDir;
	}

	public String getUrl()
	{
		return url;
	}
}
