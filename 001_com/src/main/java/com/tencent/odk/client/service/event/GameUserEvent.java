package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatGameUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game user: world "wod", account "gid" and level "lev".
 */
public class GameUserEvent extends Event {

    private final StatGameUser gameUser;

    public GameUserEvent(Context context, StatGameUser gameUser) {
        super(context);
        this.gameUser = gameUser.clone();
    }

    @Override
    protected int getEventType() {
        return 1003;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.putOpt("wod", gameUser.getWorldName());
        json.putOpt("gid", gameUser.getAccount());
        json.putOpt("lev", gameUser.getLevel());
    }
}
