/*
 * Declares an empty interface that GlideImageStrategy implements.
 */
package com.alvilin.common.imageloader;

public interface ImageStrategy {
}
