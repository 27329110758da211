// Stands in for the APM SDK's user-action tracing (shrunk name b_2), which the SDK's build step put
// around click and key handlers: a(view) or a(keyCode) on entry, a() on exit; b(view)/b() around long-click handlers,
// b(position)/e() around page selection. Nothing is measured.
package com.networkbench.agent.impl.l;

import android.view.View;

public class b_2 {

    public static void a(View view) {
    }

    public static void a(int keyCode) {
    }

    public static void a() {
    }

    public static void b(View view) {
    }

    public static void b() {
    }

    public static void b(int position) {
    }

    public static void e() {
    }
}
