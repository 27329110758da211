/*
 * Receives the monitor each time it detects an overlong frame gap.
 */
package com.networkbench.agent.impl.anr;

public interface BlockCallback {
   void onBlock(BlockMonitor blockMonitor);
}
