/*
 * Keeps the app's channel list current by downloading channel files named in a server-side
 * descriptor, and serves the stored JSON list back. saveNetworkCategory fetches the descriptor,
 * parses it into a ChannelFile and passes it to two download routines, one for the JSON channel
 * file and one for the text channel file. Each routine compares the descriptor's version and file
 * name with those saved in the CONFIG preferences, and downloads into the channel/ folder of the
 * app files directory only when either differs. getChannelCategoryJsonString later reads the saved
 * JSON file back and falls back to a bundled resource. The downloads need
 * MainActivity.m_mainActivity to be set.
 */
package com.belviza.tvlive.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belviza.tvlive.MainActivity;
import com.belviza.tvlive.R;
import com.belviza.tvlive.entity.ChannelCategory;
import com.belviza.tvlive.entity.ChannelFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ChannelFileUtils extends BaseSingleton{

	/**
	 * Lazily created shared instance; clear() sets it back to null.
	 */
	private static ChannelFileUtils mSingleton;
	
	/**
	 * Shared parser used to decode the server descriptor in saveNetworkCategory.
	 */
	static Gson mGson = new Gson();
	
	/**
	 * Downloads the JSON channel file named in the descriptor. Returns true only when a new copy
	 * was fully written and its version and name were saved. Returns false when a field is empty,
	 * the activity is null, the file is already current, or the download fails.
	 */
	private boolean getChannelFromFile(ChannelFile channelversion){
		InputStream inStream = null;
        FileOutputStream fos = null;
        boolean success = false;
        
		if(TextUtils.isEmpty(channelversion.version) == false && TextUtils.isEmpty(channelversion.channel_file) == false &&
				MainActivity.m_mainActivity != null){
			
			PreferencesUtils prefs = new PreferencesUtils(Constant.PREFERENCE_XML_NAME_CONFIG, MainActivity.m_mainActivity); 
			String version = prefs.getString(Constant.PREFERENCE_CHANNEL_FILE_VERSION);
			String url = channelversion.channel_file;
			String filename = null;
			try{
				// Takes the last path segment as the local file name: a URL ending in
				// /v3/ch_12.json gives ch_12.json. With no slash, lastIndexOf yields -1, so the
				// whole string is used. A URL ending in a slash gives an empty name, which skips
				// the download below.
				filename = url.substring(url.lastIndexOf("/")+1);
			}catch(Exception ex){
				ex.printStackTrace();
				return success;
			}


			boolean need_update = true;
			// The download is skipped only when both the saved version and the saved file name
			// match the descriptor, so a renamed file with an unchanged version is still fetched.
			if(version.equals(channelversion.version)&&filename.equals(prefs.getString(Constant.PREFERENCE_CHANNEL_FILE_NAME))){
				need_update = false;
			}
			if(TextUtils.isEmpty(filename) == false && need_update){
				File cacheDir = MainActivity.m_mainActivity.getFilesDir();
				
				if(cacheDir != null){
					String channelFileDir = cacheDir.getAbsolutePath()+"/channel/";
					
					if(need_update) {
						// Makes sure channel/ exists before the FileOutputStream below opens a
						// file inside it.
						DataUtils.createDir(channelFileDir);
						boolean ret = false;
						try{
							URL getUrl = new URL(channelversion.channel_file);

				            getUrl.openConnection().connect();
				            
				            inStream = new BufferedInputStream(getUrl.openStream());				            
				           
				            fos = new FileOutputStream(channelFileDir+filename);				           
				            // Copies the response in 1 KB chunks. read returns -1 at end of
				            // stream, and write uses the count actually read, so a short final
				            // chunk is not padded.
				            byte[] buf = new byte[1024];
				            int ch = -1;  
				            while ( (ch = inStream.read(buf)) != -1 ) {  
				                fos.write(buf, 0, ch);  
				            } 
			                fos.flush();                
			                
				            // Reached only after every chunk was written and flushed; any
				            // exception above leaves ret false.
				            ret = true;  
						}catch(Exception ex){
							ex.printStackTrace();
						}finally{
							// Closes both streams whether or not the copy succeeded. Each close
							// has its own catch, so a failure closing the file does not stop the
							// input stream from being closed.
							if(fos != null){
								 try{
					                    fos.close();
					                }catch(Exception ex){
					                	ex.printStackTrace();
					                }
								 
							}
							if(inStream != null){
					                try{
					                	inStream.close();
					                }catch(Exception ex){
					                	ex.printStackTrace();
					                }
							}
						}
						
						// Preferences change only after a complete download, so a failed attempt
						// keeps the previous version and name and the next call tries again.
						if(ret){
							prefs.putString(Constant.PREFERENCE_CHANNEL_FILE_VERSION, channelversion.version);
							prefs.putString(Constant.PREFERENCE_CHANNEL_FILE_NAME, filename);
							success = true;
						}
	
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Creates the instance on first use and hands it to MyApplication.addSingleTon. Later calls
	 * return the same object until clear() resets the field.
	 */
	public static ChannelFileUtils getInstance(){
		if(mSingleton == null)
		{
			mSingleton = new ChannelFileUtils();
			MyApplication.getInstance().addSingleTon(mSingleton);
		}
		return mSingleton;
	}
	
	/**
	 * Follows the same check, download and record steps as getChannelFromFile, but uses the
	 * descriptor's txt_channel_file and txt_channel_file_version and records them under the
	 * separate TXTFILE keys. The two files are therefore versioned independently while sharing the
	 * channel/ folder.
	 */
	private boolean getTxtChannelFromFile(ChannelFile channelversion){
		InputStream inStream = null;
        FileOutputStream fos = null;
        boolean success = false;
		if(TextUtils.isEmpty(channelversion.txt_channel_file) == false 
				&& TextUtils.isEmpty(channelversion.txt_channel_file_version) == false 
				&& MainActivity.m_mainActivity != null){	
			
			PreferencesUtils prefs = new PreferencesUtils(Constant.PREFERENCE_XML_NAME_CONFIG, MainActivity.m_mainActivity); 
			String version = prefs.getString(Constant.PREFERENCE_CHANNEL_TXTFILE_VERSION);
			String url = channelversion.txt_channel_file;
			String filename = null;
			try{
				filename = url.substring(url.lastIndexOf("/")+1);
			}catch(Exception ex){
				ex.printStackTrace();
				return success;
			}


			boolean need_update = true;
			if(version.equals(channelversion.txt_channel_file_version)&&filename.equals(prefs.getString(Constant.PREFERENCE_CHANNEL_TXTFILE_NAME))){
				need_update = false;
			}
			if(TextUtils.isEmpty(filename) == false && need_update){
				File cacheDir = MainActivity.m_mainActivity.getFilesDir();
				
				if(cacheDir != null){
					String channelFileDir = cacheDir.getAbsolutePath()+"/channel/";
					
					if(need_update) {
						DataUtils.createDir(channelFileDir);
						boolean ret = false;
						try{
							URL getUrl = new URL(channelversion.txt_channel_file);

				            getUrl.openConnection().connect();
				            
				            inStream = new BufferedInputStream(getUrl.openStream());				            
				           
				            fos = new FileOutputStream(channelFileDir+filename);
				            
				            byte[] buf = new byte[1024];
				            int ch = -1;  
				            while ( (ch = inStream.read(buf)) != -1 ) {  
				                fos.write(buf, 0, ch);  
				            } 
			                fos.flush();                
				          
				            ret = true;  
						}catch(Exception ex){
							ex.printStackTrace();
						}finally{
							if(fos != null){
								 try{
					                    fos.close();
					                }catch(Exception ex){
					                	ex.printStackTrace();
					                }								 
							}
							if(inStream != null){
					                try{
					                	inStream.close();
					                }catch(Exception ex){
					                	ex.printStackTrace();
					                }
							}
						}
						
						if(ret){
							prefs.putString(Constant.PREFERENCE_CHANNEL_TXTFILE_VERSION, channelversion.txt_channel_file_version);
							prefs.putString(Constant.PREFERENCE_CHANNEL_TXTFILE_NAME, filename);
							success = true;
						}

					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns the contents of the last downloaded JSON channel file, found through the file name
	 * saved in CONFIG. Returns null when no name has been saved or getFilesDir gives null. The
	 * text channel file is not read here.
	 */
	private String getUpdatedChannelCategoryJsonString(Context context) {
		File cacheDir = context.getFilesDir();

		if (cacheDir != null) {
			String channelFileDir = cacheDir.getAbsolutePath() + "/channel/";
			PreferencesUtils prefs = new PreferencesUtils(Constant.PREFERENCE_XML_NAME_CONFIG, context);
			String filename = prefs.getString(Constant.PREFERENCE_CHANNEL_FILE_NAME);
			if (TextUtils.isEmpty(filename) == false) {
				return DataUtils.readFile(channelFileDir + filename);
			}
		}
		return null;
	}
	
	@Override
	public void clear() {
		mSingleton = null;
	}
	
	/**
	 * Returns the downloaded JSON when it parses as a list of ChannelCategory, otherwise the JSON
	 * bundled as R.raw.channels.
	 */
	public String getChannelCategoryJsonString(Context context) {
		String updatedJsonStr = getUpdatedChannelCategoryJsonString(context);
		ArrayList<ChannelCategory> updatedCategoryList =null;
		try{
			Gson gson = new Gson();
			
			// Parsing only validates the text: the parsed list is discarded and the original
			// string is returned. A malformed file throws here, the exception is caught, and the
			// list stays null, so the bundled copy is used.
			updatedCategoryList = gson.fromJson(updatedJsonStr, new TypeToken<ArrayList<ChannelCategory>>(){}.getType());
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		if (!TextUtils.isEmpty(updatedJsonStr) && updatedCategoryList!=null) {
			return updatedJsonStr;
		} else {
			return DataUtils.getJsonStr(context, R.raw.channels);
		}
	}
	
	/**
	 * Fetches the channel descriptor from URL_CHANNEL_FILE and refreshes both channel files with
	 * blocking network reads and file writes. Returns true when at least one file was newly
	 * downloaded, and false when the response is empty, cannot be parsed, or both files are
	 * already current.
	 */
	public boolean saveNetworkCategory() {
		String params = HttpUtils.doPostWithInfo(Constant.URL_CHANNEL_FILE);
		if(!TextUtils.isEmpty(params)) {
		
			try {
				ChannelFile channelversion = mGson.fromJson(params, ChannelFile.class);
				if (channelversion != null) {
					// Both downloads are called before their results are combined, so a successful
					// JSON download does not stop the text file from being checked.
					boolean b = getChannelFromFile(channelversion);
					boolean c = getTxtChannelFromFile(channelversion);
					return (b|c);
				}
			} catch(Exception ex) {
				Log.e("tvlive", ex.toString());
				return false;
			}
		}
		return false;
	}
}
