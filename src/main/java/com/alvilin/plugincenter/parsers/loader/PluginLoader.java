package com.alvilin.plugincenter.parsers.loader;

import android.content.Context;
import android.util.Log;

import com.alvilin.plugincenter.parsers.AbstractParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the carousel's sub-parsers by tag (the tag names the parser plug-in) through the plug-in
 * service, and keeps each one for reuse until release. A tag that the plug-in service has not
 * installed gets the bundled default plug-in, as ParseManager's root parsers do.
 */
public class PluginLoader {

    private static final String TAG = "ParserPluginLoader";

    private final Map<String, AbstractParser> mParsers = new HashMap<String, AbstractParser>();

    private AbstractParser.BridgeCallback mBridgeCallback;

    public void setBridgeCallback(AbstractParser.BridgeCallback callback) {
        mBridgeCallback = callback;
    }

    /**
     * Returns null when the tag is empty or no plug-in class for it can be built.
     */
    public synchronized AbstractParser getParser(Context context, String tag) {
        if (tag == null || tag.length() == 0) {
            return null;
        }
        AbstractParser parser = mParsers.get(tag);
        if (parser == null) {
            try {
                Class<?> clazz = app.plugin.PluginManager.loadPluginClass(context, tag);
                if (clazz == null) {
                    clazz = app.plugin.PluginManager.loadDefaultClass(context, tag);
                }
                if (clazz != null) {
                    parser = (AbstractParser) clazz.getConstructor(Context.class).newInstance(context);
                    parser.setBridgeCallback(mBridgeCallback);
                    mParsers.put(tag, parser);
                }
            } catch (Throwable t) {
                Log.w(TAG, "no parser for " + tag, t);
            }
        }
        return parser;
    }

    /** Sends "stop" to every loaded parser. */
    public synchronized void stop() {
        sendCommand(AbstractParser.COMMAND_STOP);
    }

    /** Sends "release" to every loaded parser and forgets them. */
    public synchronized void release() {
        sendCommand(AbstractParser.COMMAND_RELEASE);
        mParsers.clear();
    }

    private void sendCommand(String command) {
        for (AbstractParser parser : mParsers.values()) {
            try {
                JSONObject task = new JSONObject();
                task.put(AbstractParser.KEY_COMMAND, command);
                parser.executeTask(task);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
