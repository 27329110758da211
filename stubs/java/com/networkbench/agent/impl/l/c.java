// Stands in for the APM SDK's activity lifecycle tracing (shrunk name c), which the SDK's build step
// put around onRestart/onResume (b, c with the activity's name; e, f on exit) and after onCreate and
// onStart (d, g). Nothing is measured.
package com.networkbench.agent.impl.l;

public class c {

    public static void b(String activityName) {
    }

    public static void c(String activityName) {
    }

    public static void d() {
    }

    public static void e() {
    }

    public static void f() {
    }

    public static void g() {
    }
}
