/*
 * Adds nothing to Startable; the activity holds its presenter under this type and calls start on
 * it.
 */
package com.alvilin.dramevo.zonecollection;

import app.zone.callback.Startable;

public interface ZonePresenter extends Startable {
}
