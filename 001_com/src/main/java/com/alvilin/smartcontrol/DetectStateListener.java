/*
 * Callback contract whose implementers are handed a detection state as an int.
 */
package com.alvilin.smartcontrol;

public interface DetectStateListener {
    public void update(int detectState);
}
