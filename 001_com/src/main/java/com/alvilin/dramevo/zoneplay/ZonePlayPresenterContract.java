/*
 * Presenter contract for the zone play screen; it adds nothing beyond Startable.
 */
package com.alvilin.dramevo.zoneplay;

import app.zone.callback.Startable;

public interface ZonePlayPresenterContract extends Startable {
}
