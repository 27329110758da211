// Stands in for the Tencent push SDK's callback run once a push connection has closed.
package com.tencent.oma.push.connection;

public interface CloseCallback {
    void onClose();
}
