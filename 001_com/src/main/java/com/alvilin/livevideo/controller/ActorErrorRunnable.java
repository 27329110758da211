/*
 * Posted when a response or request is missing; when run, it calls the controller listener's
 * onLoadActorError.
 */
package com.alvilin.livevideo.controller;

class ActorErrorRunnable implements Runnable {
    final ActorInfoController controller;

    ActorErrorRunnable(ActorInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.listener.onLoadActorError();
    }
}
