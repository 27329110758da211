// Stands in for the Tencent TV SDK's plug-in description (NAME.xml beside each plug-in): its
// version, the versions of other plug-ins (and of the shell) it needs, and the MD5 of each file.
// PluginUtils.getDescXML reads it.
package com.tencent.ktsdk.main.plugupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginDescValue {
    int mVersionCode;
    public List<PluginDepend> mDepends = new ArrayList<>();
    public Map<String, String> mFilesMD5 = new HashMap<>();

    public int getVersionCode() {
        return mVersionCode;
    }
}
