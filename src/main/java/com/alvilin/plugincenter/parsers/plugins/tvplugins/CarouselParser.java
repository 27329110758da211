/*
 * Routes JSON commands from a plugin bridge to CarouselManager. "parse_tv" adds a "playUrl"
 * resolved from "url" and returns the same object, and "get_epg" returns the manager's guide for
 * that url. "release" tears down the manager. Release, unknown commands and any exception all
 * return null.
 */
package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import android.content.Context;

import com.alvilin.plugincenter.carousel.CarouselManager;
import com.alvilin.plugincenter.parsers.AbstractParser;

import org.json.JSONObject;

public class CarouselParser extends AbstractParser {
    private Context mContext;

    public CarouselParser(Context ctxt) {
        super(ctxt);
        this.mContext = ctxt;
    }

    @Override
    public void setBridgeCallback(BridgeCallback callback) {
        // The callback is handed to CarouselManager statically rather than kept by this parser.
        CarouselManager.setCarouselBridgeCallback(callback);
    }

    @Override
    public JSONObject executeTask(JSONObject jParam) {
        try {
            // optString yields an empty string for missing keys, so a request without a command
            // matches no branch and gets null.
            String command = jParam.optString("command");
            String url = jParam.optString("url");
            if ("parse_tv".equals(command)) {
                // Mutates the caller's object in place and returns it.
                jParam.put("playUrl",CarouselManager.getInstance(mContext).getPlayUrl(url));
                return jParam;
            } else if ("release".equals(command)) {
                release();
            } else if ("get_epg".equals(command)) {
                return CarouselManager.getCarouselProgramEpg(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exceptions are only printed here, so a failed release still returns null like a successful
     * one.
     */
    private void release() {
        try {
            CarouselManager.releaseCarouselManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
