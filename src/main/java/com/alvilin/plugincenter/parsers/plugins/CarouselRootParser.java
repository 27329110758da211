/*
 * Routes JSON commands from a bridge to plugin parsers picked by a segment of the request URL.
 * executeTask reads "command": "parse_tv" stops the loader's running parsers and then delegates,
 * "get_epg" delegates without stopping anything, and "release" frees the loader. Both delegating
 * paths share getParser, which asks the PluginLoader for a parser and hands it the bridge callback
 * that setBridgeCallback also gives the loader.
 */
package com.alvilin.plugincenter.parsers.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.loader.PluginLoader;

import org.json.JSONObject;

public class CarouselRootParser extends AbstractParser {

    private static final String TAG = "CarouselRootParser";
    private static final int MIN_PARAMS_LENGTH = 4;
    private static final int PARSER_TAG_POSITION = 2;
    private Context mContext;

    protected BridgeCallback mBridgeCallback;

    private PluginLoader mLoader;

    public CarouselRootParser(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        mLoader = new PluginLoader();
    }

    @Override
    public JSONObject executeTask(JSONObject paramJson) {
        try {
            if (paramJson != null) {
                String command = paramJson.optString("command");
                if ("parse_tv".equals(command)) {
                    return parseTv(paramJson);
                } else if ("release".equals(command)) {
                    release();
                } else if ("get_epg".equals(command)) {
                    return getCarouselEpg(paramJson);
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    @Override
    public void setBridgeCallback(BridgeCallback bridgeCallback) {
        mBridgeCallback = bridgeCallback;
        mLoader.setBridgeCallback(bridgeCallback);
    }

    public void release() {
        mLoader.release();
    }

    private JSONObject parseTv(JSONObject paramJson) {
        try {
            String originUrl = paramJson.optString("url");
            // The loader is stopped before every lookup on this path, while get_epg skips this
            // step.
            stopParsers();
            AbstractParser parser = getParser(originUrl);
            if (parser != null) {
                // When a parser is found, playUrl starts as the original url, and the parser's
                // returned object, which may be null, replaces paramJson; otherwise playUrl is
                // "error".
                paramJson.put("playUrl", originUrl);
                paramJson = parser.executeTask(paramJson);
            } else {
                paramJson.put("playUrl", "error");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return paramJson;
    }

    private JSONObject getCarouselEpg(JSONObject paramJson) {
        try {
            String url = paramJson.optString("url");
            AbstractParser parser = getParser(url);
            if (parser != null) {
                return parser.executeTask(paramJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private AbstractParser getParser(String url) {
        AbstractParser parser = null;
        if (!TextUtils.isEmpty(url)) {
            String[] params = url.split("/");
            if (params.length >= MIN_PARAMS_LENGTH) {
                parser = mLoader.getParser(mContext, params[PARSER_TAG_POSITION]);
            }

            if (parser != null) {
                // The current callback is set on each fetched parser, so one set after loading
                // still reaches it.
                parser.setBridgeCallback(mBridgeCallback);
            }
        }
        return parser;
    }

    private void stopParsers() {
        try {
            mLoader.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
