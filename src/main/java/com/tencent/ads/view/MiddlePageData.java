/*
 * Turns a middle-page JSON reply into a title, a head, a click URL and two parallel arrays of item
 * types and contents, which are read through protected getters and a debug string. Instances come
 * only from parseMidPageJson, which returns null when the JSON is malformed or a required key is
 * missing.
 */
package com.tencent.ads.view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MiddlePageData {

    private String title = null;
    private String head = null;
    private String[] types = null;
    private String[] contents = null;
    private String clickUrl = null;

    /**
     * Private so that parseMidPageJson is the only way to build an instance.
     */
    private MiddlePageData() {

    }

    /**
     * Desc : 解析中插页返回的信息
     */
    protected static MiddlePageData parseMidPageJson(String jsonStr) {
        MiddlePageData result = null;
        try {
            result = new MiddlePageData();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws JSONException on a missing key, so title, head, content and
            // client_click_url are all required, and the absence of any one makes the whole parse
            // return null.
            result.title = jsonObject.getString("title");
            result.head = jsonObject.getString("head");
            // 解析内容页
            String content = jsonObject.getString("content");
            // The content value is itself a JSON string that is parsed a second time as an array,
            // so [{"type":"t","content":"c"}] gives types ["t"] and contents ["c"].
            JSONArray array = new JSONArray(content);
            // Both arrays take the array's length, and index i in each refers to the same item; an
            // empty array leaves both empty.
            String[] types = new String[array.length()];
            String[] contents = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                types[i] = obj.getString("type");
                contents[i] = obj.getString("content");
            }
            result.types = types;
            result.contents = contents;
            // 解析点击地址
            result.clickUrl = jsonObject.getString("client_click_url");
        } catch (JSONException e) {
            // A partly filled result is discarded, so the caller sees only null.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    protected String getTitle() {
        return title;
    }

    protected String getHead() {
        return head;
    }

    protected String getClickUrl() {
        return clickUrl;
    }

    protected String[] getContents() {
        return contents;
    }

    protected String[] getTypes() {
        return types;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MP:[");
        builder.append("title=").append(title);
        builder.append(",head=").append(head);
        builder.append(",click=").append(clickUrl);
        if (types != null && contents != null) {
            builder.append(",array[");
            // Walks types and reads contents at the same index, relying on the equal lengths set
            // by the parser.
            for (int i = 0; i < types.length; i++) {
                builder.append("<").append(types[i]).append("-")
                        .append(contents[i]).append(">");
            }
            builder.append("]");
        }
        builder.append("]");
        return builder.toString();
    }

}
