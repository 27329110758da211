/*
 * Abstract base for list and spinner adapters that holds a data-set observable and one replaceable
 * callback, leaving the adapter interface methods to subclasses.
 */
package com.alvilin.livevideo.adapter;

import android.database.DataSetObservable;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class BaseDataAdapter implements ListAdapter, SpinnerAdapter {

    public interface Callback {
    }

    private final DataSetObservable observable = new DataSetObservable();

    private Callback callback = null;

    public BaseDataAdapter() {
    }

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

}
