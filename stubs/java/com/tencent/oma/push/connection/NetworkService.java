// Stands in for the Tencent push SDK's connection service (socket or HTTP pull): start and stop.
package com.tencent.oma.push.connection;

public interface NetworkService {
    void startService();

    void stopService();
}
