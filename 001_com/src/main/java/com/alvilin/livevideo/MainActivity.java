/*
 * Runs the launcher's splash screen as the app's main activity and passes each lifecycle callback
 * and key press to the superclass unchanged. Around most callbacks it calls into an external agent
 * package, usually once before the superclass call with this class's name and once after it;
 * onKeyDown and onStop make a call only before.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.l.r;

public class MainActivity extends com.alvilin.launcher.SplashActivity {

    public r _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.networkbench.agent.impl.l.q.a(getClass().getName());
        super.onCreate(savedInstanceState);
        com.networkbench.agent.impl.l.c.d();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getClass().getName();
        com.networkbench.agent.impl.l.b_2.a(keyCode);
        // The superclass's result is returned as is, so the splash activity still decides whether
        // the key was handled.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        com.networkbench.agent.impl.l.c.b(getClass().getName());
        super.onRestart();
        com.networkbench.agent.impl.l.c.e();
    }

    @Override
    protected void onResume() {
        com.networkbench.agent.impl.l.c.c(getClass().getName());
        super.onResume();
        com.networkbench.agent.impl.l.c.f();
    }

    protected void onStart() {
        com.networkbench.agent.impl.d.a_2.a().a(getClass().getName());
        super.onStart();
        com.networkbench.agent.impl.l.c.g();
    }

    protected void onStop() {
        // The instance from a() is kept so that c() can be called on it before the activity stops.
        com.networkbench.agent.impl.d.a_2 tracker = com.networkbench.agent.impl.d.a_2.a();
        getClass().getName();
        tracker.c();
        super.onStop();
    }
}
