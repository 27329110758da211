/*
 * Posted when the actor data parses to nothing; when run, it reports a load error to the
 * controller's listener.
 */
package com.alvilin.livevideo.controller;

class ActorEmptyResultRunnable implements Runnable {
    final ActorInfoController controller;

    ActorEmptyResultRunnable(ActorInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.listener.onLoadActorError();
    }
}
