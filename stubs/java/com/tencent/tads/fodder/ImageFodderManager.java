// Stands in for the Tencent ad SDK's image cache: it fetches each order's image once and keeps it
// in memory by URL (the SDK keeps them on disk).
package com.tencent.tads.fodder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.TadOrder;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFodderManager {
    private static final ImageFodderManager INSTANCE = new ImageFodderManager();
    private final Map<String, Bitmap> images = new ConcurrentHashMap<>();

    public static ImageFodderManager getInstance() {
        return INSTANCE;
    }

    public void load(List<TadOrder> orders) {
        for (TadOrder order : orders) {
            String url = order.getResourceUrl0();
            if (!TextUtils.isEmpty(url) && !images.containsKey(url)) {
                InputStream in = Utils.fetchUrl(url);
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    images.put(url, bitmap);
                }
            }
        }
    }

    public boolean hasImage(String url) {
        return images.containsKey(url);
    }

    public Bitmap getBitmap(String url) {
        return images.get(url);
    }
}
