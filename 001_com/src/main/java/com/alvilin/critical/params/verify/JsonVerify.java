/*
 * Decides whether a string holds a JSON object or array: it first needs the inherited check to
 * pass and more than two characters, then tries the matching parser, and logs any rejection under
 * the "Verify" tag.
 */
package com.alvilin.critical.params.verify;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonVerify extends BaseVerify {

    private static final String ARRAY_FIRST_CHAR = "[";
    private static final String OBJECT_FIRST_CHAR = "{";

    @Override
    public boolean verifyCorrect(String value) {

        boolean result = false;

        // The length guard rejects even valid empty containers: "{}" has length 2, so the result
        // stays false.
        if (super.verifyCorrect(value) && value.length()>2) {

            // Only a leading "{" or "[" is tried. The value is accepted when the JSONObject or JSONArray parse returns
            // without throwing.
            if (0 == OBJECT_FIRST_CHAR.compareToIgnoreCase(value.substring(0, 1))) {
                try {
                    new JSONObject(value);
                    result = true;
                } catch (Exception e) {
                    // A parse failure leaves result false.
                    e.printStackTrace();
                }
            } else if (0 == ARRAY_FIRST_CHAR.compareToIgnoreCase(value.substring(0, 1))) {
                try {
                    new JSONArray(value);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This also logs values rejected by the inherited check or the length guard.
        if(!result) {
            Log.d("Verify", "JsonVerify  error  value = " + value);
        }
        return result;
    }


}
