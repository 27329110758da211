/*
 * Parses a JSON document whose items array holds label entries into a list of LabelEntry objects
 * and keeps the source object alongside. The string overload converts text to a JSONObject and
 * delegates to the object overload, which builds each entry through JsonDataParser. Both overloads
 * return null instead of throwing on bad input.
 */
package com.alvilin.dramevo.label;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LabelList {

    public class LabelEntry {
        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;

        @SerializedName("action")
        public String action;

        @SerializedName("focus")
        public int focus;

        @SerializedName("program_id")
        public String programId;

        /**
         * Transient, so Gson serialization skips it.
         */
        public transient boolean selected;
    }
    
    /**
     * Private, so instances are created only by parse.
     */
    private LabelList() {
        this.items = new ArrayList<LabelEntry>();
    }

    public final static LabelList parse( String data ) {
        System.out.println( "filter label datas : " + data );

        LabelList list = null;
        // Null or empty text, or text that is not a JSON object, yields null.
        if( !TextUtils.isEmpty( data ) ) {
            try {
                JSONObject jsonObject = new JSONObject( data );
                list = parse( jsonObject );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public final static LabelList parse( JSONObject jsonObject ) {
        if ( jsonObject == null ) {
            return null;
        }
        try {
            JSONArray jsonArray = jsonObject.optJSONArray( "items" );
            // A missing or non-array items key yields null, while an empty array yields an empty
            // list.
            if ( jsonArray == null ) {
                return null;
            }
            int len = jsonArray.length();
            JSONObject lableObj = null;
            LabelList list = new LabelList();
            for ( int i = 0; i < len; i++ ) {
                lableObj = jsonArray.optJSONObject( i );
                // Non-object elements are skipped, and an element that fails to parse is printed
                // and skipped, so the list can be shorter than the array.
                if ( lableObj != null ) {
                    try {
                        list.items.add( ( LabelEntry ) new JsonDataParser( LabelEntry.class ).parseData( lableObj.toString() ) );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
            list.json = jsonObject;
            return list;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<LabelEntry> items;
    public JSONObject json;
}
