/*
 * Callback that receives a new visibility value, as a View.VISIBLE-style int.
 */
package com.networkbench.agent.impl.overlay;

public interface VisibilityListener {

    void onVisibilityChanged(int visibility);
}
