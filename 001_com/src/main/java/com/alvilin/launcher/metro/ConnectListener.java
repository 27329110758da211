/*
 * Routes the socket.io connection event to its QrSocketController: a callback with no arguments
 * reports onConnectFailed, and any arguments report onConnected.
 */
package com.alvilin.launcher.metro;

/**
 * socket.io 连接回调
 *
 */
final class ConnectListener implements io.socket.emitter.Emitter.Listener {

    final QrSocketController owner;
        
    ConnectListener(QrSocketController instance) {
        owner = instance;
    }
    
    @Override
    public final void call(Object... args) {
        if (QrSocketController.isEmptyArgs(args)) { 
            owner.onConnectFailed();
        } else {
            owner.onConnected();
        }
    }

}
