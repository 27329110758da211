/*
 * Fetches the image ad configuration by posting device info. It keeps the parsed ad array and the
 * minimum display time in a lazily created singleton. getInstance registers the new instance with
 * the application, and clear only drops the static reference, so the next getInstance builds a
 * fresh instance with no ads loaded.
 */
package com.belviza.tvlive.util;

import android.text.TextUtils;
import android.util.Log;

import com.belviza.tvlive.entity.AdImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdUtils extends BaseSingleton {
	private static ImageAdUtils mSingleTon = null;
	private AdImage[] mAdArray;
	private long mMinShowTime;
	static Gson mGson = new Gson();

	public static ImageAdUtils getInstance() {
		if (mSingleTon == null) {
			mSingleTon = new ImageAdUtils();
			MyApplication.getInstance().addSingleTon(mSingleTon);
		}
		return mSingleTon;
	}

	public AdImage[] getAdArray() {
		return mAdArray;
	}

	@Override
	public void clear() {
		mSingleTon = null;
	}

	/**
	 * Makes a blocking network call. If "minShowTime" is missing or not a number, the
	 * JSONException skips the "ads" parsing and mAdArray keeps its earlier value.
	 */
	public void getAdImage() {
		String jsonStr = HttpUtils.doPostWithInfo(Constant.URL_IMAGE_AD);
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject temp = new JSONObject(jsonStr);
				mMinShowTime = temp.getLong("minShowTime");
				Log.e("mMinShowTime", mMinShowTime + "");
				JSONArray tempArray = temp.getJSONArray("ads");
				if (tempArray != null) {
					mAdArray = mGson.fromJson(tempArray.toString(),
							new TypeToken<AdImage[]>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public long getMinShowTime() {
		// Falls back to 1000 when nothing was loaded or the value is zero or negative; for example
		// 0 gives 1000 and 2500 gives 2500.
		return (mMinShowTime > 0)?mMinShowTime:1000;
	}

	public void setAdArray(AdImage[] adArray) {
		this.mAdArray = adArray;
	}
}
