/*
 * Describes one downloadable plugin file, read from JSON by Gson through the serialized names
 * below, and decides whether this host and CPU can run it. getHttpDownloadPath or
 * getBtDownloadPath builds a folder keyed by md5 and stores the result in downloadPath. copyToDest
 * and deleteDonwloadFile later read that same field, so one of the path methods must run first.
 * The hasUpdate and pluginItem fields are transient, so Gson neither reads nor writes them.
 */
package com.alvilin.plugincenter.service.updater.entity;

import android.content.Context;
import android.os.Environment;

import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Implements the downloader's task interface so a download can carry the PluginItem it belongs to.
 */
public class FileEntity implements  AbstractDownloader.DownloadTask{
	@SerializedName("name")
	private String name;                 //插件名称
	@SerializedName("version")
	private int version;                 //插件版本
	@SerializedName("min_client_version")
	private int minClientVersion;        //插件运行的最小宿主版本
	@SerializedName("md5")               //插件md5
	private String md5;
	@SerializedName("url")
	private String url;                  //下载地址
	@SerializedName("cpu")
	private String cpu;                  //cpu
	@SerializedName("magnet")
	private String magnet;               //bt磁链
	@SerializedName("downloadPath")
	private String downloadPath;         //下载本地地址
	@SerializedName("destPath")
	private String destPath;             //部署 目标地址
	
	/**
	 * Never comes from JSON; it is set only through setUpdate.
	 */
	private transient boolean hasUpdate;
	
	private transient PluginItem pluginItem;
	/**
	 * Free space, in bytes, that external storage must have before it is used instead of
	 * app-private storage.
	 */
	private final static int SIZE_1MB = 1024*1024;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getMinClientVersion() {
		return minClientVersion;
	}
	public void setMinClientVersion(int minClientVersion) {
		this.minClientVersion = minClientVersion;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public String getMagnet() {
		return magnet;
	}
	public void setMagnet(String magnet) {
		this.magnet = magnet;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	
	public String getDestPath() {
		return destPath;
	}
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
	
	public boolean hasUpdate() {
		return hasUpdate;
	}
	public void setUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	
	/**
	 * Both checks must pass; for example, client version 10 with minClientVersion 12 gives false
	 * whatever the CPU list says.
	 */
	public boolean isSupported() {
		return AbstractUpdater.getClientVersionCode() >= minClientVersion && cpuSupported();
	}
	
	/**
	 * A null or blank cpu means any CPU; otherwise it is a colon-separated list such as "arm:x86",
	 * matched case-insensitively token by token, so on an x86 device the second token returns
	 * true.
	 */
	private boolean cpuSupported() {
		if (this.cpu == null || this.cpu.trim().isEmpty()) {
			return true;
		}
		String[] cpuSupportList = this.cpu.split(":");
		for (String cpu : cpuSupportList) {
			if ("all".equalsIgnoreCase(cpu)
					|| ("arm".equalsIgnoreCase(cpu) && AbstractUpdater.isArmPlatform()) 
					|| ("x86".equalsIgnoreCase(cpu) && AbstractUpdater.isX86Platform())){
				return true;
			}
		}
		return false;
	}
 
	/**
	 * Builds <root>/http/<md5>/<name>, with ".gz" added for gzip URLs, where root is the package
	 * folder on external storage or the private "http" dir; it returns null when anything throws.
	 */
	public String getHttpDownloadPath(Context context){ //根据插件名 获取下载到本地的路径
		try
		{
			if(AbstractUpdater.isSDCardAvailable(SIZE_1MB)){ //存放下载文件的空间大于1mb
				File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName()); //新建插件中心文件夹
                // mkdir creates only one level, so each parent folder is made before its child.
                if(parentDir != null && !parentDir.exists()){
                	parentDir.mkdir();
                }
                File dlPath = new File(parentDir,"http"); //新建http文件夹
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                // Throws IOException if md5 resolves outside the http folder, and a null md5 makes
                // the File constructor throw; both land in the catch below, which returns null.
                dlPath = checkedChild(dlPath, md5);//插件md5文件夹(存放下载文件zip等)
                // Only validates that the name stays inside the md5 folder; the result is
                // discarded and no file is created. A null name is checked as the text "null".
                checkedChild(dlPath, String.valueOf(this.name));
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                downloadPath = dlPath.getAbsolutePath() + File.separator + this.name; //下载到 插件中心 http md5的路径
                // For example, a url ending "p.tar.gz" gives ".../<md5>/<name>.gz"; copyToDest
                // relies on this suffix to decide whether to decompress.
                if(url != null && url.endsWith("gz")){
                	downloadPath += ".gz";
                }
                return downloadPath;
			}else
			{
				File dlPath = checkedChild(context.getDir("http", Context.MODE_PRIVATE), md5);
                checkedChild(dlPath, String.valueOf(this.name));
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                downloadPath = dlPath.getAbsolutePath() + File.separator + this.name;
                
                if(url != null && url.endsWith("gz")){
                	downloadPath += ".gz";
                }
                
                return downloadPath;
			}
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same storage choice as the http path, but under "bts", and it returns the md5 folder itself
	 * rather than a file inside it; copyToDest then scans that folder.
	 */
	public String getBtDownloadPath(Context context){
		
		try
		{
			if(AbstractUpdater.isSDCardAvailable(SIZE_1MB))
		 	{
				File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName());
                if(parentDir != null && !parentDir.exists()){
                	parentDir.mkdir();
                }
                File dlPath = new File(parentDir,"bts");
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                dlPath = checkedChild(dlPath, md5);
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                downloadPath = dlPath.getAbsolutePath();
                return downloadPath;
			}
		 	else
		 	{
		 		File dlPath = checkedChild(context.getDir("bts", Context.MODE_PRIVATE), md5);
                if(dlPath != null && !dlPath.exists()){
                	dlPath.mkdir();
                }
                downloadPath = dlPath.getAbsolutePath();
                return downloadPath;
		 	}
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A copy goes ahead only when the bytes, after decompression if they are gzip, hash to md5.
	 * Errors are printed and swallowed, so callers get no failure signal.
	 */
	public void copyToDest(){  //下载的文件 复制到目标文件夹
		
		try
		{
			if(destPath == null || destPath.isEmpty()) return; //目标路径为空 直接return
			
			File target = new File(destPath);
			if(target.exists()){
				if(AbstractUpdater.getMD5StringOfFile(target).equalsIgnoreCase(this.md5)){ //已经存在 不需要再执行复制了
					return;
				}else{
					// An existing target with a different hash is left alone; the copy goes beside
					// it, for example "/x/p.apk" becomes "/x/p.apk.back".
					target = new File(getDestPath() + ".back");
				}
			}
			
			if(downloadPath == null || downloadPath.isEmpty()) return; //下载路径为空 直接return
			File source = new File(downloadPath);
			
			if(source != null && source.isDirectory())
			{
				File[] files = source.listFiles();
				if(files != null && files.length > 0)
				{
					for(File f : files){
						if(f != null && f.exists() && !f.isDirectory())
						{
							// The hash is taken over the decompressed content, so the file is
							// opened twice, once to hash and once to copy; a matching gz file ends
							// the scan.
							if(f.getName().endsWith("gz") && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(f)))))
			                {
								AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(f)),new FileOutputStream(target));
								AbstractUpdater.deleteUnlessMd5(target, this.md5);
								return;
			                }
							else if(!f.getName().endsWith("gz") && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(new FileInputStream(f))))
							{
			                	AbstractUpdater.copy(new FileInputStream(f), new FileOutputStream(target));
			                	AbstractUpdater.deleteUnlessMd5(target, this.md5);
			                }
					    }
					}
		        }
			}
			else if(source != null && source.exists())
			{
				try{
					InputStream inputStream;
					// Chooses decompression by the downloadPath suffix that the path methods set.
					if(downloadPath.endsWith("gz")){
						inputStream = new GZIPInputStream(new FileInputStream(source));
						if(inputStream != null && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(inputStream))){
							AbstractUpdater.copy(new GZIPInputStream(new FileInputStream(source)),new FileOutputStream(target));
							AbstractUpdater.deleteUnlessMd5(target, this.md5);
						}
					}else{
						inputStream = new FileInputStream(source);
						if(inputStream != null && this.md5.equalsIgnoreCase(AbstractUpdater.getMD5StringOfInputStream(inputStream))){
		                	AbstractUpdater.copy(new FileInputStream(source), new FileOutputStream(target));
		                	AbstractUpdater.deleteUnlessMd5(target, this.md5);
		                }
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
			
			}
		}catch(Throwable exp)
		{
			exp.printStackTrace();
		}
	}
	
	/**
	 * Removes the file or the whole folder at downloadPath; for an http download that is just the
	 * file, so the md5 folder stays.
	 */
	public void deleteDonwloadFile(){
		if(downloadPath != null && !downloadPath.trim().isEmpty())
		{
			File f = new File(downloadPath);
			deleteDirsAndFiles(f);
		}
	}
	
	/**
	 * True only for a non-null magnet starting with "magnet:".
	 */
	public boolean supportBt(){
		return magnet == null ? false : magnet.startsWith("magnet:");
	}
	
	@Override
	public void setPluginItem(PluginItem pluginItem) {
		this.pluginItem = pluginItem;
	}

	@Override
	public PluginItem getPluginItem() {
		return pluginItem;
	}

	
	
	/**
	 * Canonical paths resolve ".." and symlinks. Requiring the base plus a separator as the prefix
	 * stops "/a/http" from matching "/a/httpx" and rejects an empty child or "." that resolves to
	 * the base itself.
	 */
	private static File checkedChild(File base, String child) throws IOException
	{
		File file = new File(base, child);
		String basePath = base.getCanonicalPath();
		if(!file.getCanonicalPath().startsWith(basePath + File.separator))
		{
			throw new IOException("Path outside of " + basePath + ": " + child);
		}
		return file;
	}
	
	/**
	 * Depth-first: children are removed before their folder because File.delete does not remove a
	 * non-empty directory. Results of delete are ignored.
	 */
	private void deleteDirsAndFiles(File f)
	{
		try
		{
			if(f == null || !f.exists()) return;
			
			if(f.isFile())
			{
				f.delete();
			}else if(f.isDirectory())
			{
				File[] files = f.listFiles();
				if(files != null && files.length != 0)
				{
					for(File file : files){
						deleteDirsAndFiles(file);
					}
					f.delete();
				}else
				{
					f.delete();
				}
				
			}
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
}
