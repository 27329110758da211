// Stands in for the Tencent TV SDK's carousel (rotate) module interface, which
// TvTencentSdk.getRotateObj() returns.
package com.tencent.ktsdk.main.sdk_interface;

public interface RotateInterface {
}
