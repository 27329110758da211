// Stands in for the Tencent TV SDK's query module interface, which
// TvTencentSdk.getQueryInterface() returns. No caller uses a member of it.
package com.tencent.ktsdk.main.sdk_interface;

public interface QueryInfoInterface {
}
