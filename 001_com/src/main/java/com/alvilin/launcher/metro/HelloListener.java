/*
 * Handles replies to the hello event: a reply without arguments is ignored, while one carrying any
 * argument calls the owner's onHelloFailed.
 */
package com.alvilin.launcher.metro;

/**
 * hello 消息回应，带有数据时才通知
 *
 */
final class HelloListener implements io.socket.emitter.Emitter.Listener {

    final QrSocketController owner;
    
    HelloListener(QrSocketController instance) {
        owner = instance;
    }
    
    @Override
    public final void call(Object... args) {
        if (QrSocketController.isEmptyArgs(args)) {
            return;
        } else {
            owner.onHelloFailed();
        }
    }
    
}
