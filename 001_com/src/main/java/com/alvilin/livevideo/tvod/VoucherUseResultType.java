/*
 * Gson type token for VoucherListResult, used by TvodController to parse voucher use responses.
 */
package com.alvilin.livevideo.tvod;

import com.google.gson.reflect.TypeToken;
import com.alvilin.common.entity.livevideo.VoucherListResult;

class VoucherUseResultType extends TypeToken<VoucherListResult> {

  VoucherUseResultType(TvodController controller) {
  }
}
