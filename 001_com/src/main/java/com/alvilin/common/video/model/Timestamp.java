/*
 * Holds one creation time as a long value.
 */
package com.alvilin.common.video.model;

public final class Timestamp implements Model {
	public long createdAt;
}
