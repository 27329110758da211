// Stands in for the VIP SDK's account record: the same short record that the newer SDK's
// interface declares, under the name this SDK version's screens and store use.
package com.tencent.ktcp.vipsdk;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class AccountBaseInfo extends VipchargeInterface.AccountBaseInfo {
}
