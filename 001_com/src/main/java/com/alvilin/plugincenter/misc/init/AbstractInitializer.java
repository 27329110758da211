package com.alvilin.plugincenter.misc.init;

import android.content.Context;

/**
 * Base of the initializer plugin ("alvilin_initializer"). The plugin class needs a public no-arg
 * constructor; the application calls initialize once, off the main thread, at start.
 */
public abstract class AbstractInitializer {

    public abstract void initialize(Context context);
}
