/*
 * Defers a call to bindBackendService on the given ProgramInfoActivity to whichever thread or
 * handler runs it.
 */
package com.alvilin.livevideo;

class BindServiceRunnable implements Runnable{
    final ProgramInfoActivity activity;
    
    BindServiceRunnable(ProgramInfoActivity activity) {
        
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.bindBackendService();
    }

}
