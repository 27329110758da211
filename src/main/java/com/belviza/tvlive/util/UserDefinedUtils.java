/*
 * Keeps a lazily created singleton list of user-defined channels and registers it with
 * MyApplication, so that clear() drops the instance. Building the instance starts a background
 * load: the category "tvlive_userdefined_identifier" provides the list, and on the UI thread its
 * contents are replaced with whatever DataUtils parses from channel.txt in the root directory.
 * getUserDefinedChannels can return null until doInBackground has run.
 */
package com.belviza.tvlive.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belviza.tvlive.entity.Channel;

import java.util.ArrayList;

public class UserDefinedUtils extends BaseSingleton {
	private static UserDefinedUtils mUserDefinedUtils = null;
	private ArrayList<Channel> mUserDefinedChannels;
	private ArrayList<Channel> userDefinedChannels;
	public static UserDefinedUtils getInstance(Context context) {
		if (mUserDefinedUtils == null) {
			mUserDefinedUtils = new UserDefinedUtils(context);
			MyApplication.getInstance().addSingleTon(mUserDefinedUtils);
		}
		return mUserDefinedUtils;
	}
	
	@Override
	public void clear() {
		mUserDefinedUtils = null;
		
	}
	
	public UserDefinedUtils(Context context){
		refreshUserDefinedChannels(DataUtils.getRootDirPath(context)+"/channel.txt");
	}
	
	public ArrayList<Channel> getUserDefinedChannels() {
		return mUserDefinedChannels;
	}
	
	/**
	 * Always returns true. The load is asynchronous, so the return value says nothing about
	 * whether it succeeded.
	 */
	public boolean refreshUserDefinedChannels(String filePath){
		new Task(filePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}
	private class Task extends AsyncTask<Void, Void, Void>{

		String filePath;
		public Task(String filePath) {
			super();
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The field now refers to the category's own list object, so the clear and addAll
				// in onPostExecute change that category's list as well.
				mUserDefinedChannels = ChannelCategoryUtils.getInstance().getChannelCategoryByIdentifier("tvlive_userdefined_identifier").channels;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mUserDefinedChannels == null){
				mUserDefinedChannels = new ArrayList<Channel>();
			}
			
			userDefinedChannels = DataUtils.parseUserDefinedFile(filePath);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A null parse result keeps the category's channels. A non-null result, even an empty
			// one, replaces them.
			if(userDefinedChannels != null){
				mUserDefinedChannels.clear();
				mUserDefinedChannels.addAll(userDefinedChannels);
			}
			
			super.onPostExecute(result);
		}
	}
}
