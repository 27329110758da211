// Stands in for the VIP SDK's send task: sends the page's text on the open socket.
package com.tencent.ktcp.vipsdk;

class SendTextTask implements Runnable {
    private final WebSocket socket;
    private final String text;

    SendTextTask(WebSocket socket, String text) {
        this.socket = socket;
        this.text = text;
    }

    @Override
    public void run() {
        if (socket.client != null && socket.client.isConnected()) {
            socket.client.send(text);
        }
    }
}
