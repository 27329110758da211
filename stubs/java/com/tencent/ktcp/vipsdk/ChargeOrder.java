// Stands in for the VIP SDK's order record: the same record that the newer SDK's interface
// declares, under the name this SDK version's charge page hands to its listener.
package com.tencent.ktcp.vipsdk;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class ChargeOrder extends VipchargeInterface.ChargeOrder {
}
