/*
 * Loads the native "ckey" library once, when the class is initialised, and exposes one native
 * method that builds a client access key from the given numbers, strings and byte buffer. isLoaded
 * reports whether loading succeeded. Callers should check it first, because calling the native
 * method without the library throws UnsatisfiedLinkError.
 */
package com.tencent.qqlive.jni;

import android.util.Log;

public class VerifyTS
{

    public VerifyTS()
    {
    }

    public static boolean isLoaded()
    {
        return loaded;
    }

    public static native int qqvideo_createClientAccessKey(int first, int second, int third, String firstText, String secondText, int fourth, byte[] data, int dataLength);

    private static boolean loaded = false;

    static 
    {
        try
        {
            System.loadLibrary("ckey");
            loaded = true;
        }
        catch (UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            // The failure is only logged, and loaded stays false.
            Log.d("TVKSdk", unsatisfiedlinkerror.toString());
        }
    }
}
