/*
 * Getter-only view of an ad passed to onTadReceived: emptiness, oid, banner, open scheme, type and
 * lifetime.
 */
package com.tencent.tads.main;

public interface ITadWrapper {
  boolean isEmpty();

  String getOid();

  String getBannerPath();

  int getBannerTimelife();

  int getOpenSchemeType();

  String getOpenSchemeData();

  int getType();

  int getTimelife();
}
