/*
 * Turns a JSON string into instances of the class given at construction, using Gson. A top-level
 * object becomes one instance and a top-level array becomes a list built by parseArray. Anything
 * else, including empty input, JSON null, primitives and malformed text, yields null.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.IDataParser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonDataParser implements IDataParser {
    
    // Held as a raw Class, so results come back as Object and the caller casts them.
    private Class dataClass;

    public JsonDataParser(Class clazz) {
        dataClass = clazz;
    }

    @Override
    public Object parseData(String data) {
        try {
            if (!StringUtil.isEmpty(data)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(data);
                if (element == null) {
                    return null;
                }
                Gson gson = new Gson();
                if (element.isJsonArray()) {
                    return parseArray(gson, element.getAsJsonArray());
                } else if (element.isJsonObject()) {
                    return gson.fromJson(element, dataClass);
                } else if (element.isJsonNull()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // Walks the array in order: objects become dataClass instances, nested arrays become nested
    // lists, and primitives and nulls are skipped. It returns null rather than an empty list when
    // nothing was added, so empty nested arrays are dropped. For example, [{..}, 5, [], [{..}]]
    // gives a list of one instance followed by a one-element list.
    private List<Object> parseArray(Gson gson, JsonArray jsonArray) {
        List<Object> dataList = null;
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement element = jsonArray.get(i);
            if (element.isJsonArray()) {
                List<Object> list = parseArray(gson, element.getAsJsonArray());
                if (list != null) {
                    if (dataList == null) {
                        dataList = new ArrayList<Object>();
                    }
                    dataList.add(list);
                }
            } else if (element.isJsonObject()) {
                Object object = gson.fromJson(element, dataClass);
                if (object != null) {
                    if (dataList == null) {
                        dataList = new ArrayList<Object>();
                    }
                    dataList.add(object);
                }
            }
        }
        return dataList;
    }
}
