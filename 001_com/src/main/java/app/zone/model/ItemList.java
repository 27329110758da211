/*
 * Turns a JSON object's items array into Item objects with JsonDataParser and keeps the source
 * object in raw. Parsing is lenient: entries that are not objects or that fail to parse are
 * skipped, while a null input, a missing items array or an unexpected exception gives null instead
 * of a list.
 */
package app.zone.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonDataParser;

public final class ItemList {
    public ArrayList<Item> items = new ArrayList<>();
    public JSONObject raw;

    // hide constructor
    private ItemList() {
    }

    public static ItemList parse(JSONObject json) {
        if (json == null)
            return null;
        try{
            JSONArray arr = json.optJSONArray("items");
            // optJSONArray gives null when items is absent or not an array, so that case returns
            // null rather than an empty list.
            if (arr == null)
                return null;
            final int size = arr.length();
            ItemList model = new ItemList();
            for (int i = 0; i < size; i++) {
                JSONObject jobj = arr.optJSONObject(i);
                if (jobj == null)
                    continue;
                try {
                    // A new parser is made for each entry; if parsing throws, the entry is printed
                    // and dropped, so items can be shorter than the array.
                    JsonDataParser parser = new JsonDataParser(Item.class);
                    Item item = (Item) parser.parseData(jobj.toString());
                    model.items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // raw is set only after the loop, on the same object that was passed in.
            model.raw = json;
            return model;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public class Item {
        @SerializedName("focus")
        public int focus;
        @SerializedName("program_id")
        public String programId;
        @SerializedName("url")
        public String url;
        @SerializedName("action")
        public String action;
        @SerializedName("title")
        public String title;

        public transient boolean selected;
    }
}
