/*
 * Registers with the application's activity list on create, moves to its end on resume and leaves
 * it on destroy, so the exit broadcast also finishes these activities.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.os.Bundle;

public abstract class ProgressBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AlvilinApplication) getApplication()).registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((AlvilinApplication) getApplication()).unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AlvilinApplication) getApplication()).moveActivityToTop(this);
    }

}
