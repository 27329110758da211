/*
 * Final subtype that the base class's holder creates as its shared instance.
 */
package com.alvilin.singleton;

public final class DefaultSingleton extends SingletonBase {
}
