/*
 * Runnable that reads the stored account and, once its age exceeds
 * TencentVideoVipMgr.expireSeconds, marks it expired and saves it back.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

class TokenExpiryChecker implements Runnable
{
  private Context context;

  TokenExpiryChecker(Context context)
  {
    this.context = context;
  }

  public void run()
  {
    AccountBaseInfo info = AccountDbHelper.getInstance(this.context).getAccountInfo();

    if (info == null)
    {
      return;
    }
    // Only an account still flagged "0" is checked.
    if(!info.isExpired.equals("0")){
      return;
    }
    long now = System.currentTimeMillis();
    // Each time is truncated to whole seconds before subtracting: timestamp 1999 ms and now 5000
    // ms give 5 - 1 = 4.
    if (now / 1000L - info.timestamp / 1000L > TencentVideoVipMgr.expireSeconds)
    {
      info.isExpired = "1";
      AccountDbHelper.getInstance(this.context).saveAccount(info);
    }
  }
}
