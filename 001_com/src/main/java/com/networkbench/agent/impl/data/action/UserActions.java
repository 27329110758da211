/*
 * Holds user actions for harvest under type "userActions" and key "actions", limited to the
 * configured maximum count.
 */
package com.networkbench.agent.impl.data.action;

import com.networkbench.agent.impl.data.event.EventActions;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.logging.AgentLog;

public final class UserActions extends EventActions {
    public UserActions() {
        type = "userActions";
        key = "actions";
    }

    public void addAction(ActionData action){
        try {
            // At the limit the oldest action is dropped first, so this method never makes the list
            // larger than it was once the maximum is reached.
            if (events.size() >= TransactionReporter.getInstance().getConfig().getMaxActionCount()) {
                events.remove(0);
            }
            events.add(action);
        } catch (Exception e) {
            AgentLog.error("NBSEventActions add() has an error : " + e);
        }
    }
}
