/*
 * Captures the full generic map type so Gson can deserialize integer-keyed OttVipInfo maps.
 */
package com.alvilin.critical.vip;

import com.google.gson.reflect.TypeToken;
import com.alvilin.media.tencent.QQSdkAdapter;

import java.util.HashMap;

final class VipInfoTypeToken extends TypeToken<HashMap<Integer, QQSdkAdapter.OttVipInfo>> {
}
