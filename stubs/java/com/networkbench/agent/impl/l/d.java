// Stands in for the APM SDK's bitmap decode instrumentation (shrunk name d), which the SDK's build
// step put in place of BitmapFactory's decode calls: each hands on to BitmapFactory. Nothing is
// measured.
package com.networkbench.agent.impl.l;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class d {

    public static Bitmap a(String pathName, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap a(Resources res, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, id, options);
    }
}
