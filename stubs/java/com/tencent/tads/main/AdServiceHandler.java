// Stands in for the Tencent ad SDK's host-service handler as the standby ad calls it: the host
// opens an ad's scheme URI. The host's TadServiceHandler is one.
package com.tencent.tads.main;

import android.content.Context;

public interface AdServiceHandler {
    boolean handleIntentUri(Context context, String uri);
}
