/*
 * Declares an empty package-private class with no members.
 */
package com.alvilin.common.imageloader;

class ImageLoaderConfig {
}
