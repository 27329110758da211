// Stands in for the Tencent player's native CKey generator (which signs play requests). The app
// ships no generator: init keeps the context and parameter, and there is no version.
package com.tencent.qqlive.ck;

import android.content.Context;

public class CKeyFacade {
    private static final CKeyFacade INSTANCE = new CKeyFacade();
    private Context mContext;
    private String mInitParam;

    public static CKeyFacade instance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "";
    }

    public void init(Context context, String initParam) {
        mContext = context;
        mInitParam = initParam;
    }
}
