// Stands in for the APM SDK's activity start/stop tracker (shrunk name a_2): a() gives the tracker,
// a(activityName) is called before onStart, c() before onStop. Nothing is measured.
package com.networkbench.agent.impl.d;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(String activityName) {
    }

    public void c() {
    }
}
