/*
 * Shows a login web page and lets that page's JavaScript report results back through this
 * activity's annotated methods. makeUrl picks one of three page addresses and appends the app,
 * device and screen parameters. The page then calls onlogin, onRegist, showLoading or hideLoading.
 * onlogin stores the account and notifies the single static listener, then closes. Back presses
 * and some bad login states send numeric failure codes to the same listener. The listener is
 * static, so it is shared by every instance and stays set after an activity closes.
 */
package com.tencent.ktcp.vipsdk;

import com.alvilin.base.util.Logger;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class LoginActivity extends WebBaseActivity {

	private static final String TAG = "LoginActivity";

	/**
	 * These tags are used as the value of the page parameter when makeUrl builds the address.
	 */
	public static String kukaiLoginTag = "kukai-login";
	public static String qrcodeLoginTag = "qrcode-login";
	
	private boolean isNew;
	
	private String appParams;	
	private String kukaiPageUrl;
	private String newPayPageUrl;
	private String loginUrl;
	private String pendingUrl;
	
	/**
	 * When this is null, every login, registration and failure result is dropped without notice.
	 */
	private static OnLoginStatusListener sLoginListener;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	/**
	 * makeUrl reassigns all four of these fields, so these starting values only last until it
	 * runs.
	 */
	public LoginActivity() {
		super();
		
		newPayPageUrl = "http://portal.example/i-tvbin/tpl?proj=newpay&page=";
		kukaiPageUrl = "http://portal.example/i-tvbin/tpl?proj=kukai&page=";
		appParams = "&appver=1&bid=31001&appid=YOUR_APP_ID";
		
		loginUrl = qrcodeLoginTag + newPayPageUrl + appParams;
	}

	@Override
	protected void initData() {
		// The extra defaults to false when it is missing, and makeUrl uses it to choose the page.
		isNew = getIntent().getBooleanExtra("isNew", false);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#buildUrl()
	 */
	@Override
	protected String makeUrl() {

		// Example: if isNew is true and the app id is X, the address is the kukai page URL, then
		// "kukai-login", then "&appver=1&bid=31001&appid=X".
		newPayPageUrl = "https://" + UrlConstants.getDomain()
				+ "/i-tvbin/tpl?proj=newpay&page=";

		kukaiPageUrl = "https://" + UrlConstants.getDomain() +
				"/i-tvbin/tpl?proj=kukai&page=";
		
		appParams = "&appver=1&bid=31001&appid="
				+ UrlConstants.getAppId();

		if (isNew) {
			loginUrl = kukaiPageUrl + kukaiLoginTag + appParams;
		} else {
			// The string literal is the receiver, so a null platform value does not throw and
			// simply leads to the qrcode page.
			if("ALVILIN".equalsIgnoreCase(UrlConstants.getPt())) {
				loginUrl = "https://" + UrlConstants.getDomain() +
						"/i-tvbin/pay/tpl?proj=pay&page=tvlogin" +
						"&from=100" 
						+ appParams;
			} else {
				loginUrl = newPayPageUrl + qrcodeLoginTag + appParams;
			}
		}

		// and params begin
		String retUrl = loginUrl;
		// These parameters are added after the page is chosen, so all three login addresses carry
		// the device id, flag and screen size.
		retUrl += "&tvid=" + VipSdkUtil.getGuid(appContext);
		retUrl += "&not_tx_tv=" + UrlConstants.getIsTxTV();
		retUrl += "&width=" + screenWidth;
		retUrl += "&height=" + screenHeight;

		android.util.Log.d(TAG, "makeUrl: " + retUrl);

		return retUrl;
	}
	
	@Override
	public void onBackPressed() {
		// Code 133 is sent only if the activity is not already finishing, and super still handles
		// the back press either way.
		if (!isFinishing() && sLoginListener != null) {
			sLoginListener.OnLoginFail(133);
		}
		
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#createJsBridge()
	 */
	@Override
	protected Object getJsBridge() {
		// Returning this lets the page call the @JavascriptInterface methods declared below.
		return this;
	}

	/* (non-Javadoc)
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#onUrlLoaded(java.lang.String)
	 */
	@Override
	protected void onPageFinished(String loadUrl) {
	}

	// ////////////////////////////////// page에서 호출하는 JS interface
	/**
	 * Login 성공 시 반드시 호출. 성공 이후 필요한 정보를 저장한다. callabck 호출하여 성공 실패를 통지한다.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#onlogin(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, java.lang.String)
	 */
	@Override
    @JavascriptInterface
	public void onlogin(String nick, String face, String openId,
			String accessToken, int loginMode, String thdAccountId,
			String thdAccountName) {
		
		Logger.debug(TAG, "onlogin.face=" + face + ", nick = " + nick
				+ ", openid = " + openId + ", token = " + (TextUtils.isEmpty(accessToken) ? "" : "***")
				+ ", loginMode = " + loginMode + ", thdAccountName = "
				+ thdAccountName + ", thdAccountId = " + thdAccountId);
		
		// This sends code 131 but does not return, so the code below still runs and the listener
		// may also get 132 or a success call.
		if(TextUtils.isEmpty(nick) && sLoginListener != null) {
			Logger.error(TAG, "------------------onlogin, nick is EMPTY!!!");
			sLoginListener.OnLoginFail(131);
		}
		
		pendingUrl = accessToken;
		// If the activity is already closing, the login is reported as failure 132 and the account
		// is not saved.
		if (isFinishing()) {
			Logger.debug(TAG, "login activity finished.onlogin.openid="+openId);
			if (sLoginListener != null) {
				sLoginListener.OnLoginFail(132);
			}
		}
		else {
	        // The account is saved before the listener hears of success, and it is stamped as not
	        // expired with the current time.
	        AccountBaseInfo accountBaseInfo = new AccountBaseInfo();
	        accountBaseInfo.isExpired = "0";
	        accountBaseInfo.timestamp = System.currentTimeMillis();
	        accountBaseInfo.openId = openId;
	        accountBaseInfo.accessToken = accessToken;
	        accountBaseInfo.nick = nick;
	        accountBaseInfo.face = face;
	        accountBaseInfo.thirdAccountId = thdAccountId;
	        accountBaseInfo.thirdAccountName = thdAccountName;
	        
	        //保存用户信息
	        AccountDbHelper.getInstance(appContext).saveAccount(accountBaseInfo);
	        
			if (sLoginListener != null) {
				sLoginListener.OnLoginSuccess(accountBaseInfo);
			}
			
			finish();
		}
	}

	/**
	 * Registration result callback.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#onRegist()
	 */
	@Override
	@JavascriptInterface
	public void onRegist() {
		Logger.debug(TAG, "onRegist called");
		
		// The activity finishes after this even when no listener is set.
		if (sLoginListener != null) {
			sLoginListener.OnRegist();
		}
		
		finish();
	}

	@Override
	@JavascriptInterface
	public void showLoading() {
		Logger.info(TAG, "showLoading");
		
		// Loading is shown by passing true to the base class's showErrorText, and hideLoading
		// passes false.
		showErrorText(this, true);
	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.ktcp.vipsdk.WebBaseActivity#hideLoading()
	 */
	@Override
	@JavascriptInterface
	public void hideLoading() {
		Logger.info(TAG, "hideLoading");

		showErrorText(this, false);
	}
	
	/**
	 * @param loginListener the loginListener to set
	 */
	public static void setLoginStatusListener(OnLoginStatusListener loginListener) {
		// This replaces any earlier listener, and passing null stops all result callbacks.
		LoginActivity.sLoginListener = loginListener;
	}
	
	/**
	 * Callback when a login success
	 *
	 */
	public interface OnLoginStatusListener {
		public void OnLoginSuccess(AccountBaseInfo accountBaseInfo);
		public void OnRegist();
		public void OnLoginFail(int failCode);
	}
}
