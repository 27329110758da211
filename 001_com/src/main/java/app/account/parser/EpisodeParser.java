/*
 * Turns an episode JSON object into an Episode, expanding each entry of its sources array into one
 * Source per playback definition. parseDefinitions may prepend definition 5 when the entry has a
 * 4K value and the device model is not listed in the online 4k_no_support_devices setting. It also
 * writes that list back into the entry. The Episode's updateTime and quality then come from the
 * first Source overall. Any exception is swallowed and the partly filled Episode is returned.
 */
package app.account.parser;

import android.os.Build;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.error.ParseException2;
import app.account.error.ValidationException;

/**
 * 剧集数据
 */
public class EpisodeParser extends JsonParser2 {

    @Override
    public Object parse(Object jsonObject) throws ParseException2, ValidationException {
        Episode data = new Episode();
        try {
            JSONObject json = (JSONObject)jsonObject;
            LogUtil.d("EpisodesParser", "Episodes: " + json.toString());
            data.title = json.optString("title");
            data.index = json.optInt("episode");
            data.subtitle = json.optString("intro");
            
            json.optString("format_intro");
                        
            data.playUrl = json.optString("poster");

            data.selected = json.optInt("is_trailer");
            data.payType = json.optInt("drm");
            data.releaseDate = json.optString("infotext");
            json.optString("mark");
            json.optString("corner_tag_type");
            json.optString("corner_tag_text");
            data.format = json.optString("album_id");
            
            // Sources from every stream entry are concatenated in array order. Null entries make
            // parseDefinitions return null and are skipped.
            JSONArray streams = json.optJSONArray("sources");
            if(streams != null) {
            	data.sources = new ItemList<>();
            	for (int i = 0; i < streams.length(); i++) {
            		JSONObject stream = streams.optJSONObject(i);
            		ItemList<Source> itemList = parseDefinitions(stream);
            		{
            			if((itemList!= null)&&!itemList.isEmpty()){
	            			data.sources.addAll(itemList);
            			}
            		}
            	}
            }
            JSONArray curSourceType = json.optJSONArray("vip_type");
            if(curSourceType != null){
                // Non-integer vip_type entries become -1 via parseIntList.
                data.sourceIds = parseIntList(curSourceType);
            }
            if(CollectionUtil.isNotEmpty(data.sources)){
            	data.updateTime = data.sources.get(0).size;
            	data.quality = data.sources.get(0).sourceUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the Source list for one stream entry and returns null only for a null entry. The
     * entry itself is changed: its definitions array may be replaced, and every Source keeps a
     * reference to it as extraJson.
     */
    public ItemList<Source> parseDefinitions(JSONObject sourceJson){
		if(sourceJson == null){
			return null;
		}
		String noSupport4KDevices = OnlineParamsLoader.getString("4k_no_support_devices", "");
		// The configured device list is read on every call, that is once per stream entry.
		boolean noSupport4k = DeviceCompatibilitySetting.findFeature(noSupport4KDevices);
		LogUtil.d("EpisodesParser", "Config: ".concat(noSupport4KDevices).concat(", model: ".concat(Build.MODEL)));
		if(noSupport4k){
			LogUtil.d("EpisodesParser", "Device has not support 4k from server config.");
		}
		else{
			String uhd = sourceJson.optString("4K");
			JSONArray defJsonArr = sourceJson.optJSONArray("definitions");
			// optString returns "" when the source has no 4K entry
			if((uhd != null && uhd.length() > 0)){
				// Definition 5 goes first, followed by the existing ones as strings. With 4K set
				// and definitions [1,2], the array becomes ["5","1","2"], giving Sources with
				// definitions 5, 1 and 2.
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("5");
				if(defJsonArr != null){
					for (int i = 0; i < defJsonArr.length(); i++) { 
						jsonArray.put(defJsonArr.optString(i));
					}
				}
				try {
					sourceJson.put("definitions", jsonArray);
				} catch (JSONException e) {
					LogUtil.e("EpisodesParser", "Source support 4K, but change definitions json data failed.");
					e.printStackTrace();
				}
			}
		}
		
		JSONArray definitions = sourceJson.optJSONArray("definitions");
		ItemList<Source> itemList = new ItemList<>();
		if (definitions != null && definitions.length() > 0) {
			
			for (int i = 0; i < definitions.length(); i++) {
				// optInt turns a non-numeric entry into 0, which still produces a Source.
				int definition = definitions.optInt(i);
                Source item = createSourceItem(sourceJson, definition);
				if (item != null) {
					itemList.add(item);
				}
			}
		}

		// With no usable definitions array, a single Source with definition 1 is returned, so a
		// non-null entry never yields an empty list.
		if (itemList.isEmpty()) {
			Source item = createSourceItem(sourceJson, 1);
			if (item != null) {
				itemList.add(item);
			}
		}

		return itemList;
	}

    private Source createSourceItem(JSONObject jsonObject, int definition) {
        if ((jsonObject != null)) {
            Source sourceItem = new Source();
            sourceItem.extraJson = jsonObject;
            sourceItem.site = jsonObject.optString("site");
            jsonObject.optString("source");
            sourceItem.size =  jsonObject.optLong("duration");
            sourceItem.definition = definition;
            sourceItem.sourceUrl = jsonObject.optString("qq_vid");
            return sourceItem;
        }
        return null;
    }
}
