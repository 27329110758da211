/*
 * A fixed page event for app start: no column, and firstVc "0".
 */
package com.networkbench.agent.impl.data.page;

public final class AppStartAction extends PageEvent {

    public AppStartAction() {
        super("app_start", "0", "firstPage", -1);
        firstVc = "0";
    }
}
