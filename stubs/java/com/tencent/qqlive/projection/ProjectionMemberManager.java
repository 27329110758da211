// Stands in for the projection SDK's list of phones bound to this TV. The list lives in memory:
// with no projection server here, updateFromNet fetches nothing. sendAllMemberMsg broadcasts the
// list ("projection_add_member", the members as JSON) to this package's screens.
package com.tencent.qqlive.projection;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectionMemberManager {
    private static ProjectionMemberManager instance;
    private final Context context;
    private final Map<String, TvBindPhoneInfo> bindings = new LinkedHashMap<String, TvBindPhoneInfo>();

    public interface OnMemberDelListener {
        void onMemberDel(TvBindPhoneInfo tbi, boolean isSucc);
    }

    private ProjectionMemberManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ProjectionMemberManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectionMemberManager(context);
        }
        return instance;
    }

    public synchronized Map<String, TvBindPhoneInfo> getBingdingList() {
        return new LinkedHashMap<String, TvBindPhoneInfo>(bindings);
    }

    public void updateFromNet() {
        ProjectionLog.i("ProjectionMemberManager", "no projection server: the member list stays as it is");
    }

    /** 0: a new phone, 1: bound already with the same account, 2: bound with another account. */
    public synchronized int checkPhoneStatus(TvBindPhoneInfo info) {
        TvBindPhoneInfo known = bindings.get(info.phoneGuid);
        if (known == null) {
            return 0;
        }
        boolean same = known.openid == null ? info.openid == null : known.openid.equals(info.openid);
        return same && known.uin == info.uin ? 1 : 2;
    }

    public synchronized void addBinding(TvBindPhoneInfo info) {
        bindings.put(info.phoneGuid, info);
    }

    public synchronized void updateBind(TvBindPhoneInfo info) {
        bindings.put(info.phoneGuid, info);
    }

    public void delMember(TvBindPhoneInfo info, boolean fromPhone, OnMemberDelListener listener) {
        boolean removed;
        synchronized (this) {
            removed = bindings.remove(info.phoneGuid) != null;
        }
        if (listener != null) {
            listener.onMemberDel(info, removed);
        }
    }

    public void sendAllMemberMsg() {
        ArrayList<TvBindPhoneInfo> members;
        synchronized (this) {
            members = new ArrayList<TvBindPhoneInfo>(bindings.values());
        }
        Intent intent = new Intent("projection_add_member");
        intent.putExtra("isSucc", true);
        intent.putExtra("member", new Gson().toJson(members));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
