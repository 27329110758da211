/*
 * Base for JSON parsers. Subclasses implement parse, shared helpers read string and integer
 * arrays, and parseJson turns raw text into org.json values.
 */
package app.account.parser;

import app.account.error.ParseException2;
import app.account.error.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * JSON内容解析:
 */
public abstract class JsonParser2<T> {

    /**
     * 解析字符串JSON数组
     * 
     * @param jsonArray
     */
    protected List<String> parseStringList(JSONArray jsonArray) {
        // A JSONException stops the loop, keeping the strings read before it.
        List<String> ids = new ArrayList<String>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }
    
    /**
     * 解析整型JSON数组
     * 
     * @param jsonArray
     */
    protected ArrayList<Integer> parseIntList(JSONArray jsonArray) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries that are not integers become -1; for example [3,"x",7] gives [3,-1,7].
                ids.add(Integer.valueOf(jsonArray.optInt(i, -1)));
            }
        }
        return ids;
    }

    public abstract T parse(Object jsonObject) throws ParseException2,
            ValidationException;

    /**
     * Returns the first JSON value in the text (object, array, string, number, boolean or null
     * marker) and rethrows syntax errors as ValidationException. Callers cast the result
     * themselves.
     */
    public static Object parseJson(String text) throws ValidationException {
        JSONTokener jsonTokener = new JSONTokener(text);
        try {
            return jsonTokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ValidationException(e.getMessage());
        }
    }
}
