// Stands in for the Tencent push SDK's quiet closers: close a stream or socket, ignoring null and
// errors.
package com.tencent.oma.push.connection.io;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
