// Stands in for the GUID SDK's callback of a guid request.
package com.tencent.oma.push.guid;

public interface GuidCallBack {
    void onSuccess(String guid);

    void onError(int code, String msg);
}
