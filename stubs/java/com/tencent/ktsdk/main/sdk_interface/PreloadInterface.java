// Stands in for the Tencent TV SDK's preload module interface, which TvTencentSdk.getPreloadObj()
// returns. No caller uses a member of it.
package com.tencent.ktsdk.main.sdk_interface;

public interface PreloadInterface {
}
