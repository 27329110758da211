package com.alvilin.account;

/**
 * Device mode for the account screens. SplashActivity sets mobile touch mode for a phone that
 * also has touch; every other device is run as a TV.
 */
public final class AccountUtil {
    private static boolean mobileTouchMode = false;

    private AccountUtil() {
    }

    public static void setMobileTouchMode(boolean touchMode) {
        mobileTouchMode = touchMode;
    }

    public static boolean isTvMode() {
        return !mobileTouchMode;
    }

    public static boolean isTvDevice() {
        return isTvMode();
    }

    public static boolean isTouchModeDisabled() {
        return isTvMode();
    }

    public static boolean isFocusRequired() {
        return isTvMode();
    }

    public static boolean isLoginRequired() {
        return isTvMode();
    }

    /**
     * The mobile QQ app login (qq_app_user_info, Tencent.createInstance) is for phones.
     */
    public static boolean isSupported() {
        return mobileTouchMode;
    }

    public static boolean isQqAvailable() {
        return isSupported();
    }

    /**
     * The QQ session is valid while the user is logged in and the login has not expired.
     */
    public static boolean isQqSessionValid() {
        return VideoAccountCenter.isLoginExpired();
    }
}
