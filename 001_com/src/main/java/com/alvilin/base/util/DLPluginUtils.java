/*
 * Checks a plug-in APK file before use by reading its package info, with meta-data and signatures,
 * from the archive. The host's version must meet the plug-in's MIN_HOST_VERSION, and the plug-in's
 * versionCode must meet the caller's minimum; only then are its signatures compared with the
 * host's. The host context, version code and signatures come from static fields of
 * ApplicationInfo, which must be set before these calls.
 */
package com.alvilin.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alvilin.base.setting.ApplicationInfo;

import java.util.HashSet;

public class DLPluginUtils {
    /**
     * 校验APK包是否合法 1.签名是否和主程序一致 2.主程序版本不低于插件要求的最低主程序版本 3.插件版本号不低于要求的最低版本
     * 
     * @param archiveFilePath
     *            apk文件路径
     * @param bundleLowestVersion
     *            最低版本
     * @return true：合法，false:不合法
     */
    public static boolean checkApkValid(String archiveFilePath, int bundleLowestVersion) {
        boolean bundleInfoValid = false;
        PackageManager packageManager = ApplicationInfo.sContext.getPackageManager();
        // This is null when the archive cannot be parsed, and the result then stays false.
        PackageInfo bundleInfo = packageManager.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
        if (bundleInfo != null) {
            // 最低兼容版本; a plug-in without meta-data asks for none
            int hostLowestVersion = bundleInfo.applicationInfo.metaData == null ? 0
                    : bundleInfo.applicationInfo.metaData.getInt("MIN_HOST_VERSION");
            int bundleVc = bundleInfo.versionCode;

            boolean signaturesValid = false;
            boolean versionValid = false;
            // For example, host version 30, MIN_HOST_VERSION 25, plug-in versionCode 5 and minimum
            // 3 pass; host version 20 would fail.
            versionValid = ApplicationInfo.sVersionCodeInt >= hostLowestVersion
                    && bundleVc >= bundleLowestVersion;
            if (versionValid) {
                signaturesValid = isSignaturesSame(bundleInfo.signatures);
            }
            bundleInfoValid = signaturesValid & versionValid;
        }
        return bundleInfoValid;
    }

    /**
     * Compares the two arrays as sets, so order and repeated entries do not matter; a null array
     * on either side yields false.
     */
    public static boolean isSignaturesSame(Signature[] bundleSigs) {
        boolean signaturesValid = false;
        if (bundleSigs != null && ApplicationInfo.sSignatures != null) {
            HashSet<Signature> bundleSigSet = new HashSet<Signature>();
            for (Signature sig : bundleSigs) {
                bundleSigSet.add(sig);
            }
            HashSet<Signature> hostSigSet = new HashSet<Signature>();
            for (Signature sig : ApplicationInfo.sSignatures) {
                hostSigSet.add(sig);
            }
            signaturesValid = bundleSigSet.equals(hostSigSet);
        }
        return signaturesValid;
    }
}
