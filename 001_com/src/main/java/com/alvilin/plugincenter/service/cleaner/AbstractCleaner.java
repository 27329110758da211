package com.alvilin.plugincenter.service.cleaner;

import android.content.Context;

/**
 * Base of the clean plugin ("alvilin_clean_plugin"). The plugin class needs a public (Context)
 * constructor; clean() removes the outdated data once.
 */
public abstract class AbstractCleaner {
    protected final Context context;

    public AbstractCleaner(Context context) {
        this.context = context;
    }

    public abstract void clean();
}
