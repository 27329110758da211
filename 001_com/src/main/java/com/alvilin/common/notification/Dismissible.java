/*
 * Declares a no-argument dismiss() callback that implementers must supply.
 */
package com.alvilin.common.notification;

public interface Dismissible {
    public void dismiss();
}
