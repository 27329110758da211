/*
 * Describes one downloadable plugin file from the JSON config and acts as a download task for the
 * downloader. isAvailable filters files by client version and CPU string. getHttpDownloadPath
 * picks external storage or a private directory, puts the file in a subfolder named by its md5,
 * and refuses any path that escapes that folder. restoreFromCache rebuilds destPath from a
 * verified downloaded copy, and deleteFiles removes the download. The transient fields updated and
 * item are left out when Gson saves the item.
 */
package com.alvilin.plugincenter.service.updater.plugin;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.FileUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class PluginFile implements AbstractDownloader.DownloadTask
{
	@SerializedName("name")
	private String name;
	
	@SerializedName("version")
	private int version;
	
	@SerializedName("min_client_version")
	private int minClientVersion;
	
	@SerializedName("md5")
	private String md5;
	
	@SerializedName("url")
	private String url;
	
	@SerializedName("cpu")
	private String cpu;
	
	/**
	 * This field is set by getHttpDownloadPath and saved with the item JSON, so restoreFromCache
	 * and deleteFiles can find the download later.
	 */
	@SerializedName("downloadPath")
	private String downloadPath;
	
	/**
	 * When the config leaves it blank, PluginItem.prepareFiles fills it with a path in the private
	 * destination directory.
	 */
	@SerializedName("destPath")
	private String destPath;
	
	/**
	 * PluginItem.markUpdates sets this flag. Gson skips transient fields, so the flag is never
	 * saved.
	 */
	private transient boolean updated;
	
	/**
	 * Being transient also keeps Gson from following this back-reference from file to item when
	 * the item is saved.
	 */
	private transient PluginItem item;
	
	@Override
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public int getMinClientVersion()
	{
		return minClientVersion;
	}

	@Override
	public String getMd5()
	{
		return md5;
	}
	
	public void setMd5(String md5)
	{
		this.md5 = md5;
	}

	@Override
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getDownloadPath()
	{
		return downloadPath;
	}
	
	public void setDownloadPath(String downloadPath)
	{
		this.downloadPath = downloadPath;
	}
	
	public String getDestPath()
	{
		return destPath;
	}

	public void setDestPath(String destPath)
	{
		this.destPath = destPath;
	}
	
	public boolean isUpdated()
	{
		return updated;
	}
	
	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}
	
	/**
	 * A file needs both a client version code of at least minClientVersion and a matching cpu
	 * string.
	 */
	public boolean isAvailable()
	{
		return AbstractUpdater.getClientVersionCode() >= minClientVersion
				&& matchesCpu();
				
	}

	/**
	 * A blank cpu matches any device. Otherwise the string must contain "all", or "arm" on an ARM
	 * platform, or "x86" on an x86 platform. A "neon" tag then narrows the match: "noneon" needs a
	 * device without NEON, and any other "neon" needs NEON. For example, "arm_neon" on an ARM
	 * device with NEON gives true, and "arm_noneon" on the same device gives false.
	 */
	private boolean matchesCpu()
	{
		boolean returnValue = false;
		
		if(cpu == null || cpu.trim().isEmpty())
		{
			returnValue = true;
		}
		else
		{
			if(containsIgnoreCase(cpu, "all")
			   || (containsIgnoreCase(cpu, "arm") && AbstractUpdater.isArmPlatform())
			   || (containsIgnoreCase(cpu, "x86") && AbstractUpdater.isX86Platform()))
			{
				try
				{
					// The "noneon" check sits inside this one because "noneon" also contains
					// "neon".
					if(containsIgnoreCase(cpu, "neon"))
					{
						if(containsIgnoreCase(cpu, "noneon"))
						{
							returnValue = !AbstractUpdater.hasNEON();
						}
						else
						{
							returnValue = AbstractUpdater.hasNEON();
						}
					}
					else
					{
						returnValue = true;
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
					// If the NEON probe throws, the file is treated as matching.
					returnValue = true;
				}
			}
		}
		
		return returnValue;
	}

	private static boolean containsIgnoreCase(String str, String pattern)
	{
		return str.toLowerCase().contains(pattern.toLowerCase());
	}
	
	private static boolean isInsideDir(File dir, File target) throws IOException
	{
		// Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
		// ".../http2" from passing as inside ".../http", and the directory itself does not count
		// as inside.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}
	
	@Override
	public String getHttpDownloadPath(Context context)
	{
		try
		{
			// When this check passes with 1 MiB, the download goes to external storage; otherwise
			// it goes to the app-private "http" directory.
			if(AbstractUpdater.isSDCardAvailable(1024 * 1024))
			{
				File topdir = new File(FileUtil.getDownloadFileExternalDirPath());
				
				if(!topdir.exists())
				{
					topdir.mkdir();
				}
				
				File safedir = new File(topdir, "http");
				
				if(!safedir.exists())
				{
					safedir.mkdir();
				}
				
				File md5dir = new File(safedir, md5);
				
				// md5 and name come from the config, and a value such as "../x" would resolve
				// outside the folder, so null is returned instead of a path.
				if(!isInsideDir(safedir, md5dir)
				   || !isInsideDir(md5dir, new File(md5dir.getAbsolutePath() + File.separator + name)))
				{
					return null;
				}
				
				if(!md5dir.exists())
				{
					md5dir.mkdir();
				}
				
				// For example, md5 "ab12" and name "p.jar" give ".../http/ab12/p.jar".
				downloadPath = md5dir.getAbsolutePath() + File.separator + name;
				
				// A URL ending in "gz" gives "p.jar.gz", and restoreFromCache decompresses files
				// with that suffix.
				if(url != null && url.endsWith("gz"))
				{
					downloadPath += ".gz";
				}
				
				// The path is also kept in the field, so a later save of the item stores it.
				return downloadPath;
			}
			else
			{
				// Android's getDir creates the directory if it is missing.
				File topdir = context.getDir("http", Context.MODE_PRIVATE);
				File safedir = new File(topdir.getAbsolutePath(), md5);
				
				if(!isInsideDir(topdir, safedir)
				   || !isInsideDir(safedir, new File(safedir.getAbsolutePath() + File.separator + name)))
				{
					return null;
				}
				
				if(!safedir.exists())
				{
					safedir.mkdir();
				}
				
				downloadPath = safedir.getAbsolutePath() + File.separator + name;
				
				if(url != null && url.endsWith("gz"))
				{
					downloadPath += ".gz";
				}
				
				return downloadPath;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Files of this config are fetched over HTTP only; none carries a magnet link.
	 */
	@Override
	public String getMagnet()
	{
		return null;
	}
	
	/**
	 * Without a magnet link there is no separate BT directory: the HTTP download path is used.
	 */
	@Override
	public String getBtDownloadPath(Context context)
	{
		return getHttpDownloadPath(context);
	}

	/**
	 * Leaves destPath alone if its MD5 already matches md5. Otherwise it copies a verified
	 * download to destPath, or to destPath + ".back" when a mismatched file is already there. A gz
	 * download is compared by the MD5 of its decompressed content.
	 */
	public void restoreFromCache()
	{
		try
		{
			if(destPath == null || destPath.isEmpty())
			{
				return;
			}
			
			File dest = new File(destPath);
			
			if(dest.exists())
			{
				String md5x = AbstractUpdater.getMD5StringOfFile(dest);
				
				// The comparison ignores case, so upper- and lower-case hex digests are equal.
				if(md5x.equalsIgnoreCase(md5))
				{
					return;
				}
				else
				{
					// The mismatched file is not overwritten; the recovered copy goes to the
					// sibling ".back" path.
					dest = new File(destPath + ".back");
				}
			}
			
			// Try to fix it from download path
			if(downloadPath == null || downloadPath.isEmpty())
			{
				return;
			}
			
			File downloaded = new File(downloadPath);
			
			// When the download path is a directory, each regular file in it is checked as a
			// candidate.
			if(downloaded.isDirectory())
			{
				File[] files = downloaded.listFiles();
				
				if(files != null && files.length > 0)
				{
					for(File file : files)
					{
						if(file != null && file.exists() && !file.isDirectory())
						{
							if(file.getName().endsWith("gz")
							   && md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(
									   new GZIPInputStream(new FileInputStream(file)))))
							{
								AbstractUpdater.copy(new GZIPInputStream(
										new FileInputStream(file)), new FileOutputStream(dest));
								AbstractUpdater.deleteUnlessMd5(dest, md5);
								// The first gz file that matches ends the search.
								return;
							}
							else if(!file.getName().endsWith("gz")
									&& md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(
											new FileInputStream(file))))
							{
								AbstractUpdater.copy(new FileInputStream(file), new FileOutputStream(dest));
								AbstractUpdater.deleteUnlessMd5(dest, md5);
							}
						}
					}
				}
			}
			else if(downloaded.exists())
			{
				try
				{
					// For a single file, the downloadPath suffix decides whether the content is
					// decompressed.
					if(downloadPath.endsWith("gz"))
					{
						GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(downloaded));
						if(md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(gzis)))
						{
							AbstractUpdater.copy(new GZIPInputStream(
									new FileInputStream(downloaded)), new FileOutputStream(dest));
							AbstractUpdater.deleteUnlessMd5(dest, md5);
						}
					}
					else
					{
						FileInputStream fis = new FileInputStream(downloaded);
						if(md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(fis)))
						{
							AbstractUpdater.copy(new FileInputStream(downloaded), new FileOutputStream(dest));
							AbstractUpdater.deleteUnlessMd5(dest, md5);
						}
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Throwable e1)
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * Removes only the download (a file or a whole tree), never destPath.
	 */
	public void deleteFiles()
	{
		if(downloadPath == null || downloadPath.trim().isEmpty())
		{
			return;
		}
		
		File downloaded = new File(downloadPath);
		deleteRecursively(downloaded);
	}
	
	public void setItem(PluginItem item)
	{
		this.item = item;
	}
	
	public PluginItem getItem()
	{
		return item;
	}
	
	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty.
	 */
	private void deleteRecursively(File file)
	{
		try
		{
			if(file != null && file.exists())
			{
				if(file.isFile())
				{
					file.delete();
				}
				else if(file.isDirectory())
				{
					File[] files = file.listFiles();
					
					if(files != null && files.length != 0)
					{
						for(File subFile : files)
						{
							deleteRecursively(subFile);
						}
						
						file.delete();
					}
					else
					{
						file.delete();
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
