/*
 * Parses the corner tags of a video item from a JSON object, writes them back out as a ';'-joined
 * params string or a JSON string, and picks a fixed display size from a tag's content. getImageTag
 * looks for the keys tag_1 to tag_4 in that order and has the private getImgTag fill one instance
 * per key found. Each tag keeps an id, a params value (either a URL chosen from a scale list or
 * plain text) and a text field.
 */
package com.tencent.ktsdk.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTag {
    public static final String TAG_1 = "tag_1";
    public static final String TAG_2 = "tag_2";
    public static final String TAG_3 = "tag_3";
    public static final String TAG_4 = "tag_4";

    /**
     * 标签ID(角标资源ID)
     */
    private int Id;
    /**
     * 标签内容(脚本地址或文字)
     */
    private String params;
    /**
     * 标签内容(脚本地址或文字)
     */
    private String text;

    public ImageTag() {

    }

    public ImageTag(String text, String params) {
        this.params = params;
        this.text = text;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getId() {
        return Id;
    }

    public class ImgTagDimention {
        public int width = 0;
        public int height = 0;
    }

    /**
     * Returns null when item has no tagName key. Otherwise it returns a list, possibly empty, of
     * the tags found under tag_1 to tag_4 in key order. An entry lacking id or text makes
     * getImgTag throw, and the whole call fails with JSONException.
     */
    public static ArrayList<ImageTag> getImageTag(String tagName, JSONObject item) throws JSONException {
        ArrayList<ImageTag> imageTagList = null;
        if (item.has(tagName)) {
            imageTagList = new ArrayList<ImageTag>();
            JSONObject imageTagObject = item.getJSONObject(tagName);
            if (imageTagObject.has(TAG_1)) {
                ImageTag imageTag = new ImageTag();
                if (imageTag.getImgTag(imageTagObject, TAG_1)) {
                    imageTagList.add(imageTag);
                }
            }
            if (imageTagObject.has(TAG_2)) {
                ImageTag imageTag = new ImageTag();
                if (imageTag.getImgTag(imageTagObject, TAG_2)) {
                    imageTagList.add(imageTag);
                }
            }
            if (imageTagObject.has(TAG_3)) {
                ImageTag imageTag = new ImageTag();
                if (imageTag.getImgTag(imageTagObject, TAG_3)) {
                    imageTagList.add(imageTag);
                }
            }
            if (imageTagObject.has(TAG_4)) {
                ImageTag imageTag = new ImageTag();
                if (imageTag.getImgTag(imageTagObject, TAG_4)) {
                    imageTagList.add(imageTag);
                }
            }
        }
        return imageTagList;
    }

    /**
     * Same scan as the overload above, but run on the tag object itself, so it returns an empty
     * list instead of null when no tag key is present.
     */
    public static ArrayList<ImageTag> getImageTag(JSONObject imageTagObject) throws JSONException {
        ArrayList<ImageTag> imageTagList = new ArrayList<ImageTag>();
        if (imageTagObject.has(TAG_1)) {
            ImageTag imageTag = new ImageTag();
            if (imageTag.getImgTag(imageTagObject, TAG_1)) {
                imageTagList.add(imageTag);
            }
        }
        if (imageTagObject.has(TAG_2)) {
            ImageTag imageTag = new ImageTag();
            if (imageTag.getImgTag(imageTagObject, TAG_2)) {
                imageTagList.add(imageTag);
            }
        }
        if (imageTagObject.has(TAG_3)) {
            ImageTag imageTag = new ImageTag();
            if (imageTag.getImgTag(imageTagObject, TAG_3)) {
                imageTagList.add(imageTag);
            }
        }
        if (imageTagObject.has(TAG_4)) {
            ImageTag imageTag = new ImageTag();
            if (imageTag.getImgTag(imageTagObject, TAG_4)) {
                imageTagList.add(imageTag);
            }
        }
        return imageTagList;
    }

    /**
     * Fills this instance from the entry under tag and returns true, or returns false when the
     * object is null or lacks the key. id and text are required, and param2 is preferred over
     * param.
     */
    private boolean getImgTag(JSONObject imageTagObject, String tag) throws JSONException {
        if (imageTagObject != null && imageTagObject.has(tag)) {
            JSONObject imgTagObj = imageTagObject.getJSONObject(tag);
            this.setId(imgTagObj.getInt("id"));
            String param = imgTagObj.optString("param2", null);
            if (TextUtils.isEmpty(param)) {
                param = imgTagObj.optString("param", null);
            }
            if (!TextUtils.isEmpty(param) && param.contains("http://")) {
                // Each ';'-separated segment overwrites params, and a segment whose scale is 2X
                // (any case) stops the loop. With U1 to U3 as http addresses, "1X=U1;2X=U2;3X=U3"
                // ends with U2, while "1X=U1;3X=U3" ends with U3, the last one seen.
                String[] scripts = param.split(";");
                for (int i = 0; i < scripts.length; i++) {
                    String script = scripts[i];
                    if (script.contains("=")) {
                        String[] scale = script.split("=");
                        this.setParams(scale[1]);
                        if (scale[0].equalsIgnoreCase("2X")) {
                            break;
                        }
                    } else {
                        this.setParams(script);
                    }
                }
            } else {
                this.setParams(param);
            }
            this.setText(imgTagObj.getString("text"));
            return true;
        } else {
            return false;
        }
    }

    public ImgTagDimention getImgTagDimetion(int ratio, Context mContext) {
        ImgTagDimention imgTagDimention = new ImgTagDimention();
        return imgTagDimention;
    }

    public ImgTagDimention getImgTagDimetion(int size, int length, Context mContext) {
        ImgTagDimention imgTagDimention = new ImgTagDimention();
        return imgTagDimention;
    }

    /**
     * Matches params by substring in a fixed order, so a value containing both markers gets 70 by
     * 35, and anything else falls back to 95 by 95. params must be non-null here.
     */
    public ImgTagDimention getImgTagDimetion() {
        ImgTagDimention imgTagDimention = new ImgTagDimention();
        if (this.params.contains("dubo")) {
            imgTagDimention.width = 70;
            imgTagDimention.height = 35;
        } else if (this.params.contains("tengxunchupin")) {
            imgTagDimention.width = 110;
            imgTagDimention.height = 35;
        } else {
            imgTagDimention.width = 95;
            imgTagDimention.height = 95;
        }

        return imgTagDimention;
    }

    /**
     * Joins each tag's params with a trailing ';', so two tags A and B give "A;B;". A null or
     * empty list gives an empty string.
     */
    public static String convertToScriptUrl(List<ImageTag> imageTags) {

        StringBuilder sBuilder = new StringBuilder();
        if (imageTags != null && imageTags.size() > 0) {
            for (ImageTag item : imageTags) {
                // 角标之间用分号分开
                sBuilder.append(item.getParams()).append(";");
            }
        }
        return sBuilder.toString();
    }

    /**
     * 将角标列表转换为JSON字符串：
     * 每个角标以"tag_序号"为键，值包含id、param和text
     */
    public static String convertToJsonString(List<ImageTag> imageTags) {
        // A null list logs an error and returns null, while an empty list gives "{}".
        if (imageTags == null) {
            TVCommonLog.e("ImageTag", "convertToJsonString tags == null");
            return null;
        }

        JSONObject imageTagsJson = new JSONObject();
        // Keys are renumbered by position, so tags read from tag_2 and tag_4 are written back as
        // tag_1 and tag_2.
        int index = 0;
        for (ImageTag item : imageTags) {
            index += 1;
            String tagName = "tag_" + index;
            JSONObject tagInfo = new JSONObject();
            try {
                // The id goes out as a string. org.json's getInt coerces numeric strings, and
                // getImgTag falls back to the param key, so getImageTag(JSONObject) can parse the
                // result again.
                tagInfo.put("id", "" + item.getId());
                // A null params or text leaves its key out, because org.json's put removes the
                // mapping for a null value.
                tagInfo.put("param", (item.getParams()));
                tagInfo.put("text", item.getText());

                imageTagsJson.put(tagName, tagInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageTagsJson.toString();
    }

}
