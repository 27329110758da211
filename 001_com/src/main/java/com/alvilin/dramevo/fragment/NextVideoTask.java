/*
 * Runnable that, when run, tells the fragment to advance with next(false, true, false).
 */
package com.alvilin.dramevo.fragment;

class NextVideoTask implements Runnable {
    final ZoneVideoFragment fragment;

    NextVideoTask(ZoneVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.next(false, true, false);
    }
}
