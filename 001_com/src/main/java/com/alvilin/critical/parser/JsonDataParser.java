/*
 * Turns a JSON string into instances of the class given at construction, using Gson. An object
 * gives one instance and an array gives a List built by parseArray. Empty text, JSON null, a bare
 * primitive or any parse exception gives null.
 */
package com.alvilin.critical.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.IDataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP数据默认解析器
 */
@SuppressWarnings("rawtypes")
public final class JsonDataParser implements IDataParser {
	private Class dataClass;

	public JsonDataParser(final Class dataClass) {
		this.dataClass = dataClass;
	}

	@Override
	public Object parseData(final String jsonData) {
		try {
			if (!StringUtil.isEmpty(jsonData)) {
				JsonParser parser = new JsonParser();
				JsonElement dataRoot = parser.parse(jsonData);
				if (dataRoot == null) {
					return null;
				}

				Gson gson = new Gson();

				// 解析JSONArray数组
				if (dataRoot.isJsonArray()) {
					return parseArray(gson, dataRoot.getAsJsonArray());
				} else if (dataRoot.isJsonObject()) {
					return gson.fromJson(dataRoot, dataClass);
				} else if (dataRoot.isJsonNull()) {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Nested arrays become nested lists, and primitive elements are skipped. The list is created
	 * only when something is added, so an empty array, or one of only primitives, returns null.
	 * Example: [{..},[{..}],3] gives [obj, [obj]].
	 */
	private List<Object> parseArray(final Gson gson, final JsonArray array) {
		List<Object> result = null;
		for (int index = 0; index < array.size(); index++) {
			JsonElement element = array.get(index);
			if (element.isJsonArray()) {
				List<Object> dataList = parseArray(gson, element.getAsJsonArray());
				if (dataList != null) {
					if (result == null) {
						result = new ArrayList<Object>();
					}
					result.add(dataList);
				}
			} else if (element.isJsonObject()) {
				Object data;
				data = gson.fromJson(element, dataClass);
				if (data != null) {
					if (result == null) {
						result = new ArrayList<Object>();
					}
					result.add(data);
				}
			}
		}
		return result;
	}
}
