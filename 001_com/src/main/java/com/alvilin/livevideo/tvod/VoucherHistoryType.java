/*
 * Gson type token for VoucherHistoryResult, used by TvodController to parse voucher history
 * responses.
 */
package com.alvilin.livevideo.tvod;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.entity.livevideo.VoucherHistoryResult;

class VoucherHistoryType extends TypeToken<VoucherHistoryResult> {

  VoucherHistoryType(TvodController controller) {
  }
}
