package com.alvilin.livetv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alvilin.plugincenter.parsers.ParseManager;

import org.json.JSONObject;

/**
 * The live service bound by action "alvilin.intent.action.LIVESERVICE": a TV parser plug-in that
 * runs in another process hands it its task (command "parse_tv" and the channel's url, as string
 * values), and the service resolves it through the TV parsers of its own process. The answer
 * carries the task back with "playUrl" added, string values only; null when no parser answers.
 */
public class IService extends Service {

    private final ILiveService.Stub mBinder = new ILiveService.Stub() {
        @Override
        public Bundle execteTask(Bundle task) {
            try {
                JSONObject in = new JSONObject();
                for (String key : task.keySet()) {
                    in.put(key, task.get(key));
                }
                JSONObject out = ParseManager.parseTv(IService.this, in);
                if (out != null) {
                    Bundle result = new Bundle();
                    for (java.util.Iterator<String> it = out.keys(); it.hasNext(); ) {
                        String key = it.next();
                        Object value = out.opt(key);
                        if (value instanceof String) {
                            result.putString(key, (String) value);
                        }
                    }
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
