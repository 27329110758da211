/*
 * Checked IOException subtype that carries only a message string.
 */
package com.networkbench.a.a.a.d;

import java.io.IOException;

public final class d extends IOException {
	public d(String message) {
		super(message);
	}
}
