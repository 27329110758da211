/*
 * Loads the ad configuration as AdInfo and caches it in a lazily created singleton. getAdConfig
 * returns the cached value if present. Otherwise it downloads the config URL into an "ad_config"
 * file under the ADCONFIG directory, then requests the same URL again through
 * HttpUtils.doPostWithInfo and parses that response with Gson. getLocalConfig parses the saved
 * file without any network access and without updating the cache.
 */
package com.belviza.tvlive.util;

import android.text.TextUtils;
import android.util.Log;

import com.belviza.tvlive.MainActivity;
import com.belviza.tvlive.entity.AdInfo;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AdUtils extends BaseSingleton {

    private static final String AD_CONFIG_DIR_NAME = "ADCONFIG";

    private static AdUtils mAdUtils;

    private AdInfo mAdInfo;

    static Gson mGson = new Gson();
    
    /**
     * Creates a new instance on the first call and again after clear() has reset the reference.
     */
    public static AdUtils getInstance() {
        if (mAdUtils == null) {
            mAdUtils = new AdUtils();
        }

        return mAdUtils;
    }

    @Override
    public void clear() {
        // Only the static reference is dropped, so the next getInstance builds a fresh instance
        // whose mAdInfo is null, and its next getAdConfig downloads again.
        mAdUtils = null;
    }

    public AdInfo getAdConfig() {
        // A failed or empty response leaves mAdInfo null, so later calls retry the network instead
        // of returning a cached result.
        if (mAdInfo != null) {
           return mAdInfo;
        }
        String dirPath = DataUtils.getDirPath(MainActivity.m_mainActivity, AD_CONFIG_DIR_NAME);
        DataUtils.createDir(dirPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(Constant.URL_AD_INFO);
            url.openConnection().connect();

            in = new BufferedInputStream(url.openStream());

            // Keep a local copy of the downloaded config for getLocalConfig()
            out = new FileOutputStream(dirPath + "/ad_config");
            byte[] buffer = new byte[1024];
            int nRead = -1;
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cached object is parsed from this separate response, not from the file written
        // above, so a failed download can still yield a config.
        String adJson = HttpUtils.doPostWithInfo(Constant.URL_AD_INFO);
        if (TextUtils.isEmpty(adJson)) {
            Log.e("tvlive", "ad config json is null");
        }
        else {
            try {
                mAdInfo = mGson.fromJson(adJson, AdInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mAdInfo;
    }

    /**
     * Returns null if reading or parsing throws, and does not store the result in mAdInfo.
     */
    public AdInfo getLocalConfig() {
        String dirPath = DataUtils.getDirPath(MainActivity.m_mainActivity, AD_CONFIG_DIR_NAME);
        String adJson = null;
        AdInfo adInfo = null;
        try {
            adJson = DataUtils.readFile(dirPath + "/ad_config");
            adInfo = mGson.fromJson(adJson, AdInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfo;
    }
}
