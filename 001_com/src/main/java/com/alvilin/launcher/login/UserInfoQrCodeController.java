/*
 * Starts the user-info QR code flow: sets login state 3, adds source and type to the params,
 * installs its socket controller, then connects and loads the background.
 */
package com.alvilin.launcher.login;

import com.alvilin.account.LoginListener;

public class UserInfoQrCodeController extends QrCodeBaseController {
  QrCodeViewSocketController userInfoListener= new UserInfoSocketController(this);

  public UserInfoQrCodeController(boolean iclose,LoginListener loginListener){
    super(iclose,loginListener);

  }

  public void requestUserInfoQrCode(String source){
    loginState=3;
    params.put("source",source);
    params.put("qrCodeType","userInfo");
    setSocketController(userInfoListener);
    loadBackground2("userInfo");
  }
}
