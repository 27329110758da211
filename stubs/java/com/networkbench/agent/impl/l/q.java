// Stands in for the APM SDK's page-trace entry (shrunk name q), which the SDK's build step put at the
// start of an activity's onCreate: a(activityName) starts the page's trace (see c). b() marks a
// fragment's onCreate, which is not traced.
package com.networkbench.agent.impl.l;

public class q {

    public static void a(String activityName) {
        c.enter(activityName, "onCreate", true);
    }

    public static void b() {
    }
}
