// Stands in for the Tencent push SDK's connect with a time limit. A socket of a non-blocking
// channel is connected through a selector, waiting at most timeout ms for the connect to finish;
// any other socket uses Socket.connect(endpoint, timeout).
package com.tencent.oma.push.connection.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public final class NetUtils {
    private NetUtils() {
    }

    public static void connect(Socket socket, SocketAddress endpoint, int timeout) throws IOException {
        if (socket == null || endpoint == null || timeout < 0) {
            throw new IllegalArgumentException("Illegal argument for connect()");
        }
        SocketChannel ch = socket.getChannel();
        if (ch == null || ch.isBlocking()) {
            socket.connect(endpoint, timeout);
            return;
        }
        if (ch.connect(endpoint)) {
            return;
        }
        Selector selector = Selector.open();
        try {
            ch.register(selector, SelectionKey.OP_CONNECT);
            long deadline = System.currentTimeMillis() + timeout;
            while (true) {
                long left = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
                if (timeout != 0 && left <= 0) {
                    throw new SocketTimeoutException("connect timed out after " + timeout + " ms: " + endpoint);
                }
                if (selector.select(left) > 0 && ch.finishConnect()) {
                    return;
                }
                selector.selectedKeys().clear();
            }
        } finally {
            selector.close();
        }
    }
}
