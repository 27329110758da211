/*
 * Parses a subject listing into sort options from "sort" and subject items from "items". Each
 * option and item is built only from an element that is a JSON object. Errors are printed and the
 * partly filled SubjectList is returned.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.SubjectList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubjectListParser extends JsonParser2<SubjectList> {

	@Override
	public final SubjectList parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseSubjectList(jObject);
	}

	public static SubjectList parseSubjectList(Object jObject) throws EmptyApiException, ApiParseException {
		SubjectList list = new SubjectList();
		try {
			JSONObject json = (JSONObject) jObject;
			// Every parsed object is printed to standard output.
			System.out.println("sublect list parser : "+json);
			// The one top-level count is copied into every sort option. For example, count 12 with
			// two sort entries gives both a count of 12.
			int count = json.optInt("count");
			JSONArray sortArray = json.optJSONArray("sort");
			if(sortArray != null) {
				// sorts is created only when "sort" is an array; otherwise it keeps the
				// SubjectList default, and the same holds for items.
				list.sorts = new ArrayList<SubjectList.SubjectSort>();
				for(int i = 0; i < sortArray.length(); i++) {
					JSONObject sort = sortArray.optJSONObject(i);
					if(sort != null) {
						SubjectList.SubjectSort sortBean = new SubjectList.SubjectSort();
						sortBean.orderBy = sort.optString("orderBy");
						sortBean.title = sort.optString("title");
						sortBean.count = count;
						list.sorts.add(sortBean);
					}
				}
			}
			
			JSONArray items = json.optJSONArray("items");
			if(items != null) {
				list.items = new ArrayList<SubjectList.SubjectItem>();
				for(int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					if(item != null) {
						SubjectList.SubjectItem sitem = new SubjectList.SubjectItem();
						sitem.id = item.optString("_id");
						sitem.foreground = item.optString("subject_foreground");
						sitem.background = item.optString("subject_background");
						// imageUrl comes from "subject_poster", not from a key named after the
						// field.
						sitem.imageUrl = item.optString("subject_poster");
						sitem.title = item.optString("title");
						list.items.add(sitem);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
