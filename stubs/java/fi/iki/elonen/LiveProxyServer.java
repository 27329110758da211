// Stand-in for LiveProxyServer of the p2p engine's proxy (package fi.iki.elonen, vendor code that
// no registry serves). A local HTTP forward proxy on 127.0.0.1: a client sends
// "GET http://host/path HTTP/1.1" to getPort() and gets that resource's status, type and body.
package fi.iki.elonen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class LiveProxyServer {

    private static LiveProxyServer sInstance;
    private ServerSocket mServer;

    public static synchronized LiveProxyServer getInstance() {
        if (sInstance == null) {
            sInstance = new LiveProxyServer();
        }
        return sInstance;
    }

    public synchronized void start() throws IOException {
        if (mServer != null) {
            return;
        }
        mServer = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        final ServerSocket server = mServer;
        Thread t = new Thread("live_proxy") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer == null ? 0 : mServer.getLocalPort();
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String[] line = in.readLine().split(" ");
            OutputStream out = s.getOutputStream();
            if (!"GET".equals(line[0]) || !line[1].startsWith("http")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(line[1]).openConnection();
            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String type = conn.getContentType();
            out.write(("HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\n"
                    + (type != null ? "Content-Type: " + type + "\r\n" : "")
                    + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
            byte[] buf = new byte[8192];
            int n;
            while (body != null && (n = body.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
