/*
 * A callback contract with no-argument start and stop notifications.
 */
package com.networkbench.agent.impl.event;

public interface Listener {

    public abstract void onStart();

    public abstract void onStop();
}
