// Stands in for the TV SDK's definition settings (not in the tree): the player's definition keys,
// best first, with the names the projection module gives them (Projection.getDefinitionName).
package com.tencent.ktsdk.rotate.util;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefinitionCfgMng {
    private static final Map<String, String> DEFINITIONS;

    static {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("uhd", "4K");
        map.put("fhd", "蓝光");
        map.put("shd", "超清");
        map.put("hd", "高清");
        map.put("sd", "标清");
        map.put("mp4", "高清");
        DEFINITIONS = Collections.unmodifiableMap(map);
    }

    public static Map<String, String> getDefinitionMap(Context context) {
        return DEFINITIONS;
    }
}
