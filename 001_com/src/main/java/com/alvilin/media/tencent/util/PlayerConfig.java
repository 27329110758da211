/*
 * Holds player settings read from a JSON array of name/value objects in a cache-directory file,
 * keeping them in a static map and deriving a few static values from it. readConfigsFromLocalFile
 * fills the map and then calls initPlayerConfigs, which extracts the seek-disable model list, the
 * definition-name map and the player flag. The public query methods only see what the last load
 * produced, and give empty defaults before any load. Device checks compare Build.MODEL against
 * configured names by substring.
 */
package com.alvilin.media.tencent.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.FileUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerConfig {
    private static final String TAG = "PlayerConfig";
    /**
     * Only non-empty names and values are stored here.
     */
    private static final HashMap<String, String> CONFIGS = new HashMap<String, String>();
    private static boolean sUseAlvilinPlayer = false;
    /**
     * Maps a definition number, written as a decimal string key, to a definition name; it is null
     * when the config is absent or not valid JSON.
     */
    private static JSONObject sDefinitionMapObj;
    /**
     * Comma-separated model names; it may become null after a load without that key, which the
     * isEmpty checks handle.
     */
    private static String sSeekDisableDevices = "";
    
    private static void clearOldConfigs() {
        CONFIGS.clear();
        sDefinitionMapObj = null;
    }
    
    private static void closeIO(Closeable c) {
        if(c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String definition2String(JSONObject word, int definition) {
        // The mapped name is used only when it is a known definition string and the definition is
        // not among the word's yunbo_sources. Every other case goes to g.definitionName.
        String ret = getDefinitionStringFromMapJson(definition);
        if(!TextUtils.isEmpty(ret) && !isCloudDefinition(word, definition)) {
            Log.i(TAG, "return def d >>>>>>>>>> " + ret);
            return ret;
        }
        return g.definitionName(definition);
    }
    
    /**
     * True when any non-empty entry is a substring of Build.MODEL, so "X1" matches the model "X1
     * Pro"; a null array gives false.
     */
    private static boolean findDevice(JSONArray array) {
        Log.d(TAG, "device arr : " + array);
        if(array == null) return false;
        for(int ii = 0; ii < array.length(); ++ii) {
            String name = array.optString(ii);
            if(!TextUtils.isEmpty(name) && Build.MODEL.contains(name)) {
                Log.v(TAG, "this is use alvilin player device");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Splits the comma-separated list without trimming and reports whether any piece is a
     * substring of Build.MODEL; null or empty input gives false.
     */
    private static Boolean findFeature(String feature) {
        boolean isFoundFeature = false;
        if (feature != null && feature.length() > 0) {
            String[] nameAry = feature.split(",");
            for (String name : nameAry) {
                if (Build.MODEL.contains(name)) {
                    isFoundFeature = true;
                    break;
                }
            }
        }
        return isFoundFeature;
    }
    
    /**
     * Looks up the decimal key, so definition 2 reads key "2". The value is returned only when
     * isValidDefinitionString accepts it, so {"2":"4k"} yields null.
     */
    private static String getDefinitionStringFromMapJson(int definition) {
        String ret = null;
        if(sDefinitionMapObj != null) {
            String definitionStr = sDefinitionMapObj.optString(String.valueOf(definition));
            if(isValidDefinitionString(definitionStr)) {
                ret = definitionStr;
            }
        }
        return ret;
    }
    
    /**
     * Returns an empty string for unknown keys, never null.
     */
    public static String getStringConfig(String key) {
        if(CONFIGS.containsKey(key)) {
            return CONFIGS.get(key);
        }
        return "";
    }
    
    private static String getStringFromInputStream(InputStream is) {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder(is.available());
            String line;
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(is);
            closeIO(reader);
        }
        return "";
    }
    
    private static void initPlayerConfigs() {
        try {
            // Read before the JSON parse, so it is set even when the definition map is invalid.
            sSeekDisableDevices = CONFIGS.get("seek_disable_devices");
            Log.i(TAG, "seek disable devices : " + sSeekDisableDevices);
            String qq_definitions_map_str = CONFIGS.get("qq_definitions_map");
            if(!TextUtils.isEmpty(qq_definitions_map_str)) {
                // A parse failure leaves the map null, as clearOldConfigs set it, so
                // definition2String falls back.
                sDefinitionMapObj = new JSONObject(qq_definitions_map_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        //use alvilin player
        String jsonConfig = getStringConfig("alvilin_player_config");
        if(!TextUtils.isEmpty(jsonConfig)) {
            try {
                JSONObject obj = new JSONObject(jsonConfig);
                // use_alvilin_player set to 1 turns it on for every device. Otherwise only listed
                // models get it, and an absent config means false.
                sUseAlvilinPlayer = obj.optInt("use_alvilin_player") == 1;
                if(!sUseAlvilinPlayer) {
                    JSONArray array = obj.optJSONArray("force_use_alvilin_player_devices");
                    sUseAlvilinPlayer = findDevice(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sUseAlvilinPlayer = false;
        }
        Log.d(TAG, "force use alvilin player : " + sUseAlvilinPlayer);
    }
    
    /**
     * Looks in word.origin_content.yunbo_sources for an object whose "definition" equals the given
     * number; entries without that field count as -1. Missing levels, a null word or any exception
     * give false.
     */
    private static boolean isCloudDefinition(JSONObject word, int definition) {
        try {
            JSONObject obj = word.optJSONObject("origin_content");
            if(obj == null) return false;
            JSONArray array = obj.optJSONArray("yunbo_sources");
            if(array == null) return false;
            for(int ii = 0; ii < array.length(); ++ii) {
                JSONObject def = array.optJSONObject(ii);
                if(def != null) {
                    int def_d = def.optInt("definition", -1);
                    if(def_d == definition) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Case-sensitive allow-list of definition names accepted from the map.
     */
    private static boolean isValidDefinitionString(String s) {
        return "sd".equals(s) || "hd".equals(s) || "shd".equals(s) || "fhd".equals(s) || "uhd".equals(s) || "auto".equals(s);
    }
    
    public static boolean isWeboxDevice() {
        String featureString = getStringConfig("webox_device_name");
        // a device is a Webox device when its model matches one of the configured names
        return findFeature(featureString);
    }
    
    public static void readConfigsFromLocalFile(Context context) {
        try {
            // Cleared first so keys dropped from the file do not survive from a previous load.
            clearOldConfigs();
            File configFile = new File(FileUtil.getDefaultCacheDataDir() + "/paramters.xml");
            if(configFile.exists()) {
                String jsonConfig = getStringFromInputStream(new FileInputStream(configFile));
                if(TextUtils.isEmpty(jsonConfig)) {
                    return;
                }
                JSONArray ary = new JSONArray(jsonConfig);
                // An entry that is not an object throws inside the try and stops the loop; entries
                // stored before it are kept.
                for(int i = 0; i < ary.length(); ++i) {
                    JSONObject obj = ary.optJSONObject(i);
                    String key = obj.optString("name");
                    String value = obj.optString("value");
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        CONFIGS.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Also reached when the file is missing or its JSON fails to parse, so the derived values
       // then come from whatever CONFIGS holds.
       initPlayerConfigs();
    }
    
    /**
     * True only for player type 1 on a model containing one of the comma-separated names. The list
     * "A,B" with the model "B2" gives true, and an empty list gives false.
     */
    public static boolean seekNeedRestart(int mediaPlayerType) {
        if(!TextUtils.isEmpty(sSeekDisableDevices)) {
            if(mediaPlayerType == 1) {
                if(!TextUtils.isEmpty(Build.MODEL)) {
                    String[] disableDevices = sSeekDisableDevices.split(",");
                    for (String disableDevice : disableDevices) {
                        if(Build.MODEL.contains(disableDevice)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
