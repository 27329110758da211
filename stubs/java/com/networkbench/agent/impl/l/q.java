// Stands in for the APM SDK's page-trace entry (shrunk name q), which the SDK's build step put at the
// start of an activity's onCreate: a(activityName). Nothing is measured.
package com.networkbench.agent.impl.l;

public class q {

    public static void a(String activityName) {
    }

    public static void b() {
    }
}
