// Stands in for the APM SDK's fragment page tracing (shrunk name e), which the SDK's build step put
// around a fragment's lifecycle methods: static entry/exit marks and c() for the tracer instance.
// Nothing is measured.
package com.networkbench.agent.impl.l;

import android.view.ViewGroup;

public class e {

    private static final e TRACER = new e();

    public static e c() {
        return TRACER;
    }

    public static void a(String fragmentName, String className) {
    }

    public static void a(String fragmentName, ViewGroup container, String className) {
    }

    public static void b() {
    }

    public static void c(String fragmentName, String className) {
    }

    public static void d(String fragmentName, String className) {
    }

    public static void e(String fragmentName, String className) {
    }

    public void a(String fragmentName, boolean visible) {
    }

    public void b(String fragmentName, String className) {
    }
}
