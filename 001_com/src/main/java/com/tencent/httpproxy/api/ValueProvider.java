/*
 * Supplies a pair of integer values through two getters.
 */
package com.tencent.httpproxy.api;

public interface ValueProvider {

    int getFirstValue();

    int getSecondValue();
}
