/*
 * Four static helpers: strip an optional QZOutputJson= prefix from a response, join a JSONArray's
 * strings, delete whitespace, and set a view's background from a colour resource looked up by
 * name.
 */
package com.tencent.ktsdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ktsdk.common.activity.ResHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class QQLiveUtils {

    /**
     * 返回把"QZOutputJson="去掉之后的字符串,不合法的返回null 合法：package="QZOutputJson=JSON_STRING"
     * 或者package="JSON_STRING"
     *
     * @param json
     * @return
     */
    public static String escapeQZOutputJson(String json) {
        String escape = null;

        // Null and empty input return null; text without the prefix comes back unchanged.
        if (!TextUtils.isEmpty(json)) {
            String prefix = "QZOutputJson=";
            if (json.startsWith(prefix)) {
                // 截取后面的数据
                escape = json.substring(prefix.length());
            } else { // 无前缀的也是合法的
                escape = json;
            }
        }
        return escape;
    }

    //截取数组为字符串
    public static String convertJArrayToString(JSONArray jArray) throws JSONException {
        String qzA = "";
        for (int i = 0; i < jArray.length(); i++) {
            // Example: ["a","b","c"] gives "a / b / c", and an empty array gives "".
            if ( i< jArray.length() - 1) {
                qzA += jArray.getString(i)+ " / ";
            } else if (i == jArray.length() - 1) {
                qzA += jArray.getString(i);
            }
        }

        return qzA;
    }


    //去除字符串中所有的空格、回车、换行符、制表符
    public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // \s already covers tab, CR and LF, and \s* also matches empty strings, which
            // replaceAll replaces with nothing, so all whitespace is removed. Null input yields
            // "", not null.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 根据配置文件设置背景颜色
     * @param context
     * @param useView
     */
    public static void setBackground(Context context ,View useView) {
        if (context != null && useView != null) {
            // ResHelper maps the name kttv_common_background_color to a resource ID, and getColor
            // turns that ID into the colour value set on the view.
            useView.setBackgroundColor(context.getResources().getColor(ResHelper.getColorResIDByName(context, "kttv_common_background_color")));
        }

    }
}
