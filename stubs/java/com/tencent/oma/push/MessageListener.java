// Stands in for the Tencent push SDK's connection listener (PushService): pushed messages, and the
// result code and text of each connect and register.
package com.tencent.oma.push;

import java.util.List;

public interface MessageListener {
    void onReceive(List<IMessage> messages);

    void onConnect(int code, String message);

    void onRegister(int code, String message);
}
