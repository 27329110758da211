package com.alvilin.common.image.impl;

/**
 * Maps an image url to the name of the file that caches it.
 */
public interface FileNameRule {

    String getFileName(String imageUrl);
}
