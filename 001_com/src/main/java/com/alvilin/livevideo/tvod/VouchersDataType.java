/*
 * Gson type token for VoucherListResult, used by TvodController to parse voucher list responses.
 */
package com.alvilin.livevideo.tvod;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.entity.livevideo.VoucherListResult;

class VouchersDataType extends TypeToken<VoucherListResult> {

  VouchersDataType(TvodController controller) {
  }
}
