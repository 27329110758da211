/*
 * Abstract base whose subclasses implement clear() to reset their singleton reference.
 */
package com.belviza.tvlive.util;

public abstract class BaseSingleton {
    public abstract void clear();

}
