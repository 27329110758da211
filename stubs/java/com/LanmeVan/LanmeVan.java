// Stands in for the TV sign-in ticket tool (a native library) that turns the signed-in account
// into a TV ticket. The app has no ticket service: each request answers the listener with a
// failure, so callers go on as signed out.
package com.LanmeVan;

import android.content.Context;

import com.tencent.ktsdk.main.TvTencentSdk;

public class LanmeVan {
    /** The failure code given when no ticket can be made. */
    public static final int ERROR_NO_TICKET_SERVICE = -1;

    /** Clears a request in progress; with no ticket service none is ever left open. */
    public static void reset() {
    }

    public static void getTVSKey(Context context, TvTencentSdk.OnTVSKeyListener listener) {
        fail(listener);
    }

    public static void getVirtualTVSKey(Context context, long uin, String account, String authorKey,
                                        TvTencentSdk.OnTVSKeyListener listener) {
        fail(listener);
    }

    private static void fail(TvTencentSdk.OnTVSKeyListener listener) {
        if (listener != null) {
            listener.onTVSKeyFailed(ERROR_NO_TICKET_SERVICE, "no ticket service");
        }
    }
}
