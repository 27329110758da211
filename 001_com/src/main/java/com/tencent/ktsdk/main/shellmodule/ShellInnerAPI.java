/*
 * Acts as a reflective bridge between the shell and the SDK's common module: it triggers SDK init
 * through InitChainHandler and invokes named methods on CommonShellAPI. Each callCommonShellAPI
 * helper can first gate on isSdkInitSuccess. It then resolves the class and an exact declared
 * method by name and String parameter count, and asks receiver whether to call it statically or on
 * the getmInstance() singleton. Any Throwable becomes a log line plus the caller's default. The
 * version, domain and prefix getters and reportPluginUpgrade skip the init gate, so they can be
 * called before init completes.
 */
package com.tencent.ktsdk.main.shellmodule;

import android.content.Context;
import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class ShellInnerAPI {
    private static final String TAG = "ShellInnerAPI";

    private static final String INIT_CLASS = "com.tencent.ktsdk.common.init.InitChainHandler";
    /**
     * Public because ShellExternalAPI repeats the lookup for targets whose signatures the helpers
     * here cannot express.
     */
    public static final String COMMON_API_CLASS = "com.tencent.ktsdk.common.common.CommonShellAPI";

    public static String getPlaySdkVersion() {
        return callCommonShellAPIString("getPlaySdkVersion", "", false);
    }

    public static String getUnisdkPlayerVersion() {
        return callCommonShellAPIString("getUnisdkPlayerVersion", "", false);
    }

    public static String getUnisdkVersion() {
        return callCommonShellAPIString("getUnisdkVersion", "", false);
    }

    public static String getLicenseDomain() {
        return callCommonShellAPIString("getLicenseDomain", "license.example", false);
    }

    public static String getHttpOrHttpsPrefix() {
        return callCommonShellAPIString("getHttpOrHttpsPrefix", "http://", false);
    }

    public static boolean isSdkInitSuccess() {
        // Zero is the only value treated as ready; any other result code makes every gated call
        // fall back to its default.
        int initRst = InitHandler.getInstance().getUniSDKInitRst();
        if (initRst != 0) {
            Log.e(TAG, "### sdk not init ready initRst:" + initRst);
            return false;
        }

        return true;
    }

    /**
     * 初始化unisdk功能
     *
     * @return 是否初始化成功
     */
    public static boolean initUnisdk() {
        // Always returns true, even when the init class is missing or init throws, so the return
        // value says nothing about readiness; isSdkInitSuccess is the check for that.
        Log.i(TAG, "### initUnisdk call!");

        // 尝试初始化sdk
        try {
            String className = INIT_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod("init");
            // init is looked up and invoked as a static method, for which Method.invoke ignores
            // the receiver argument.
            staticMethod.invoke(clazz);

        } catch (Throwable e) {
            Log.e(TAG, "### init Exception, e: " + e.toString());
        }

        return true;
    }

    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法无参数）
     *
     * @param methodName 方法名
     */
    static void callCommonShellAPIVoid(String methodName, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            // getDeclaredMethod with no parameter types matches only a zero-argument method
            // declared on CommonShellAPI itself; inherited methods are not found.
            Method staticMethod = clazz.getDeclaredMethod(methodName);
            staticMethod.invoke(receiver(clazz, staticMethod));

        } catch (Throwable e) {
            // Catching Throwable also absorbs ClassNotFoundException, NoSuchMethodException and
            // the InvocationTargetException that wraps the target's own error, so nothing
            // propagates to callers.
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
        }
    }

    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法只有一个参数）
     *
     * @param methodName 方法名
     */
    static void callCommonShellAPIVoid1(String methodName, String param, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod(methodName, String.class);
            staticMethod.invoke(receiver(clazz, staticMethod), param);

        } catch (Throwable e) {
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
        }
    }

    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法只有两个参数）
     *
     * @param methodName 方法名
     */
    static void callCommonShellAPIVoid2(String methodName, String param1, String param2, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            // Both parameters must be declared as String. For example, externalLog(String, String)
            // matches, while a method with other parameter types makes the lookup throw and the
            // call is only logged.
            Method staticMethod = clazz.getDeclaredMethod(methodName, String.class, String.class);
            staticMethod.invoke(receiver(clazz, staticMethod), param1, param2);

        } catch (Throwable e) {
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
        }
    }

    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法无参数）
     *
     * @param methodName 方法名
     * @return 方法调用的返回值
     */
    /**
     * CommonShellAPI's members are partly static and partly on its getmInstance() singleton: a
     * static one is invoked without a receiver, any other on that instance.
     */
    static Object receiver(Class clazz, Method method) throws Exception {
        // For an instance method, getmInstance is found with getMethod, so it must be public; it
        // is called again on every invocation because no instance is cached here.
        return Modifier.isStatic(method.getModifiers()) ? null : clazz.getMethod("getmInstance").invoke(null);
    }

    static String callCommonShellAPIString(String methodName, String defaultRst, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return defaultRst;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod(methodName);
            // A null return passes through as null; a non-String return throws ClassCastException,
            // which is caught and turned into defaultRst.
            return (String) staticMethod.invoke(receiver(clazz, staticMethod));

        } catch (Throwable e) {
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
            return defaultRst;
        }
    }

    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法只有一个参数）
     *
     * @param methodName 方法名
     * @param param      方法参数
     * @return 方法调用的返回值
     */
    static String callCommonShellAPIString1(String methodName, String param, String defaultRst, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return defaultRst;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod(methodName, String.class);
            return (String) staticMethod.invoke(receiver(clazz, staticMethod), param);

        } catch (Throwable e) {
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
            return defaultRst;
        }
    }


    /**
     * 通过反射查找com.tencent.ktsdk.common.common.CommonShellAPI的指定方法并调用 （方法无参数）
     *
     * @param methodName 方法名
     * @return 方法调用的返回值
     */
    static boolean callCommonShellAPIBoolean(String methodName, boolean defaultRst, boolean needCheckInit) {
        if (needCheckInit && !isSdkInitSuccess()) {
            Log.e(TAG, "### " + methodName + " call fail.");
            return defaultRst;
        }

        try {
            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod(methodName);
            // Unboxing a null Boolean throws NullPointerException, which the catch turns into
            // defaultRst; a non-Boolean return is handled the same way.
            return (Boolean) staticMethod.invoke(receiver(clazz, staticMethod));

        } catch (Throwable e) {
            Log.e(TAG, "### " + methodName + " ex: " + e.toString());
            return defaultRst;
        }
    }

    public static void reportPluginUpgrade(Properties prop) {
        try {
            Context context = UniSDKShell.getContext();
            String pt = UniSDKShell.getPT();
            String channel = UniSDKShell.getChannel();

            String className = COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            // Resolved with the exact signature (Context, String, String, Properties); with no
            // init gate, the call is attempted whatever the init result.
            Method staticMethod = clazz.getDeclaredMethod("reportPluginUpgrade", Context.class, String.class, String.class, Properties.class);
            staticMethod.invoke(receiver(clazz, staticMethod), context, pt, channel, prop);

        } catch (Throwable e) {
            Log.e(TAG, "### reportPluginUpgrade ex: " + e.toString());
        }
    }

}
