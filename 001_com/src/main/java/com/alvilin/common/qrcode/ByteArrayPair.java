/*
 * Holds two byte arrays and returns them as given, without copying, so callers share them with the
 * pair's creator.
 */
package com.alvilin.common.qrcode;

/**
 * A simple pair of byte[] arrays.
 */
final class ByteArrayPair {
  private final byte[] first;
  private final byte[] second;

  ByteArrayPair(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }
  
  public final byte[] getFirst() {
    return first;
  }
  
  public final byte[] getSecond() {
    return second;
  }
}
