/*
 * A Gson TypeToken subclass that fixes HashMap<Integer, OttVipInfo> as its type, so getVipInfo can
 * read the VIP backup with its generic types intact.
 */
package com.alvilin.account;

import com.google.gson.reflect.TypeToken;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.OttVipInfo;

import java.util.HashMap;

final class VipInfoMapType extends TypeToken<HashMap<Integer, OttVipInfo>> {
      final TencentAccountService service;

    VipInfoMapType(TencentAccountService tencentAccountService) {
        this.service = tencentAccountService;
    }
}
