// Stands in for the APM SDK's action context (not in the tree): the user action (or the app's
// start) that the pages loading now belong to.
package com.networkbench.agent.impl.data.action;

import com.networkbench.agent.impl.data.page.AppStartAction;
import com.networkbench.agent.impl.data.page.PageEvent;

public final class ActionContext {
    public static volatile PageEvent currentPage = new AppStartAction();
}
