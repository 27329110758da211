/*
 * Returns one shared DefaultSingleton, built lazily when getInstance first triggers initialization
 * of the nested holder class.
 */
package com.alvilin.singleton;

public abstract class SingletonBase {
    public static SingletonBase getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static SingletonBase instance = new DefaultSingleton();
    }
}
