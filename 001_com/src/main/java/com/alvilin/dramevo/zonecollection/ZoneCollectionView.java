/*
 * Callbacks through which the presenter's results reach the screen: the label list and the program
 * list, plus the inherited loading callbacks.
 */
package com.alvilin.dramevo.zonecollection;

import app.zone.callback.LoadingCallback;
import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

import java.util.List;

public interface ZoneCollectionView extends LoadingCallback {
    void showLabels(ItemList labels);
    void showZones(List<ProgramInfo> zones);
}
