// Stands in for the APM SDK's activity start/stop tracker (shrunk name a_2): a() gives the tracker,
// a(activityName) is called before onStart (timed as a segment of the page loading, see l.c), c()
// before onStop. When the last started activity stops, the app has gone to the background and the
// pages merged so far go to the harvest's page batch.
package com.networkbench.agent.impl.d;

import com.networkbench.agent.impl.harvest.TransactionReporter;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private int started;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(String activityName) {
        started++;
        com.networkbench.agent.impl.l.c.enter(activityName, "onStart", false);
    }

    public void c() {
        if (started > 0 && --started == 0) {
            TransactionReporter.getInstance().harvestPages();
        }
    }
}
