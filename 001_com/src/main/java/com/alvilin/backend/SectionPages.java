package com.alvilin.backend;

import android.os.RemoteException;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's section page feed (IBackendService.registerMetroCallback, which the section screens
 * call with their section id): the section's pages are asked from the "section" URL parameter on a
 * worker thread and handed to the callback while it stays registered, then its background; a
 * section that can't be had is reported through onReady, which the section screens take as the error.
 */
final class SectionPages {
    private static final String TAG = "SectionPages";
    private static final Map<MetroCallback, String> sCallbacks = new ConcurrentHashMap<MetroCallback, String>();

    private SectionPages() {
    }

    static void register(final MetroCallback callback, final String sectionId) {
        sCallbacks.put(callback, String.valueOf(sectionId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pages pages = null;
                try {
                    Request request = new Request(UrlParamsModel.getHttpUrl("section"));
                    request.addUriParam(new BasicNameValuePair("id", sectionId));
                    request.setHttpHead(HttpUtil.getBaseHttpHeader());
                    pages = parse(new JSONObject(HttpUtil.connect(request)));
                } catch (Exception e) {
                    LogUtil.w(TAG, "section " + sectionId + " failed: " + e);
                }
                try {
                    if (sCallbacks.containsKey(callback) && pages != null) {
                        callback.setPages(pages);
                        callback.showMessage(pages.background);
                    } else if (sCallbacks.containsKey(callback)) {
                        callback.onReady();
                    }
                } catch (RemoteException e) {
                    sCallbacks.remove(callback);
                }
            }
        }, "section-pages").start();
    }

    static void unregister(MetroCallback callback) {
        sCallbacks.remove(callback);
    }

    /** The tab strip's and status bar's sizes under the names the section screens read them by. */
    private static Pages parse(JSONObject json) throws JSONException {
        Pages pages = new Pages();
        pages.background = json.optString("background");
        pages.rows = json.optInt("tab_height");
        pages.paddingLeft = json.optInt("status_height");
        JSONArray list = json.getJSONArray("pages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            Page page = new Page();
            page.label = p.optString("label");
            page.cellWidth = p.optInt("cell_width");
            page.cellHeight = p.optInt("cell_height");
            JSONArray items = p.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                Map<String, String> fields = new HashMap<String, String>();
                for (Iterator<String> keys = item.keys(); keys.hasNext();) {
                    String key = keys.next();
                    fields.put(key, item.optString(key));
                }
                ImageData data = new ImageData(fields, null);
                data.width = item.optInt("width");
                data.height = item.optInt("height");
                page.addItem(data);
            }
            pages.addPage(page);
        }
        return pages;
    }
}
