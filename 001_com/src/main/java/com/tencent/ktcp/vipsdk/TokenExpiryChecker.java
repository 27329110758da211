package com.tencent.ktcp.vipsdk;

import android.content.Context;

class TokenExpiryChecker implements Runnable
{
  private Context context;

  public void run()
  {
    AccountBaseInfo info = AccountStore.getInstance(this.context).getAccountInfo();

    if (info == null)
    {
      return;
    }
    if(!info.isExpired.equals("0")){
      return;
    }
    long now = System.currentTimeMillis();
    if (now / 1000L - info.timestamp / 1000L > TencentVideoVipMgr.tokenExpireSeconds)
    {
      info.isExpired = "1";
      AccountStore.getInstance(this.context).saveAccountInfo(info);
    }
  }
}
