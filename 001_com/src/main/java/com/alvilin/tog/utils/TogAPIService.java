package com.alvilin.tog.utils;

import b.P;
import b.T;

import e.b_2;
import e.b.a_2;
import e.b.e_2;
import e.b.h;
import e.b.i;
import e.b.l;
import e.b.p;

/**
 * Callers must check for a null b_2, because FailingTogAPIService returns null from every method.
 */
public interface TogAPIService {

  @i({"Content-Type: application/json","Accept: application/json"})
  @l("api/v1/devices")
  b_2<T> registerTog(@a_2 P body);

  @e_2("api/v1/devices/{deviceId}")
  b_2<T> getDeviceInfo(@p("deviceId") String deviceId);

  @l("api/v1/devices/drawLottery")
  b_2<T> drawLottery(@h(value = "deviceId") String deviceId,
      @h(value = "accessKey") String accessKey, @a_2 P body);

}
