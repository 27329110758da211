/*
 * Reads the online upgrade_config JSON into UpgradeManager's static maxTryTime and tryDelayTime.
 * Parsing stops at the first bad value or missing key, so any value not yet assigned keeps its
 * earlier setting.
 */
package app.upgrade;

import com.alvilin.base.setting.ParamParser;

import org.json.JSONObject;

class UpgradeConfigParser extends ParamParser {
    UpgradeConfigParser(UpgradeManager manager, String name) {
        super(name);
    }

    @Override
    public void parse(String object) {
        try {
            JSONObject jobj = new JSONObject(object);
            UpgradeManager.maxTryTime = jobj.getInt("max_try_time");
            UpgradeManager.tryDelayTime = jobj.getInt("try_delay_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
