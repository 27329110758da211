/*
 * Fetches the home-screen messages by posting device info. It then reads the array at data.items
 * and converts each object with Gson. A missing response or an empty items array returns null. A
 * JSON error returns whatever list was built before it was thrown.
 */
package com.belviza.tvlive.util;

import android.text.TextUtils;

import com.belviza.tvlive.entity.Message;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDataUtils {
    static Gson mGson = new Gson();
    public static ArrayList<Message> getMessage(){
        ArrayList<Message> messageList = null;
        String jsonStr = HttpUtils.doPostWithInfo(Constant.URL_HOME_MESSAGE);
        if (!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject temp = new JSONObject(jsonStr);
                // getJSONObject throws when "data" is missing, so the catch returns null because
                // no list has been created yet.
                String str = temp.getJSONObject("data").toString();
                if (!TextUtils.isEmpty(str)){
                    temp = new JSONObject(str);
                    JSONArray tempArray = temp.getJSONArray("items");
                    if (tempArray != null && tempArray.length() != 0){
                        messageList = new ArrayList<Message>();
                        for (int i = 0; i < tempArray.length(); i++){
                            JSONObject jsonObject = tempArray.getJSONObject(i);
                            if (jsonObject != null){
                                Message message = mGson.fromJson(jsonObject.toString(), Message.class);
                                if (message != null){
                                    // index records the item's position in the items array; for
                                    // example the third item gets index 2.
                                    message.index = i;
                                    messageList.add(message);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messageList;
    }


}
