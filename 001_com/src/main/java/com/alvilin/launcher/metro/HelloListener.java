package com.alvilin.launcher.metro;

/**
 * hello 消息回应，带有数据时才通知
 *
 */
final class HelloListener implements com.a.a.a.a_2.a_3 {

    final QrSocketController owner;
    
    HelloListener(QrSocketController instance) {
        owner = instance;
    }
    
    /**
     * Only a reply carrying data is reported. Replies with no arguments are ignored.
     */
    @Override
    public final void a(Object... args) {
        if (QrSocketController.isEmptyArgs(args)) {
            return;
        } else {
            owner.onHelloFailed();
        }
    }
    
}
