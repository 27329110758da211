/*
 * Contract between the splash view and its presenter: the view exposes its image view and
 * navigation actions, and the presenter receives lifecycle calls and loading requests.
 */
package com.alvilin.launcher.splash;

import android.widget.ImageView;

public interface SplashContract {

    /**
     * contract for view
     *
     */
    public interface View2 {
    
        ImageView getImageView();

        void jumpToMain();
        
        void finishActivity();
        
        public void statistic(String event, String source);
        
    }
    
    /**
     * contract for presenter
     *
     */
    interface Presenter {

        void onResume();

        void onStop();

        void onDestroy();

        void loadSplash(boolean checkUpdate);
        
        void start();
    }

}
