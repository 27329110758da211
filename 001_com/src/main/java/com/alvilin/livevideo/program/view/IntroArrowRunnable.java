package com.alvilin.livevideo.program.view;

/**
 * Posted when a tile may animate: starts its animated image.
 */
class IntroArrowRunnable implements Runnable {
    final ProgramRecommendItem item;

    IntroArrowRunnable(ProgramRecommendItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.displayAnimatePic();
    }
}
