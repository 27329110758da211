/*
 * Holds parsed actor programs for the UI thread. When run, it passes them to the controller
 * listener's onLoadActorDetailInfo.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.program.model.ActorPrograms;

class ActorDetailRunnable implements Runnable {
    final ActorInfoController controller;
    final ActorPrograms actorPrograms;

    ActorDetailRunnable(ActorInfoController controller, ActorPrograms actorPrograms) {
        this.controller = controller;
        this.actorPrograms = actorPrograms;
    }

    @Override
    public void run() {
        controller.listener.onLoadActorDetailInfo(actorPrograms);
    }
}
