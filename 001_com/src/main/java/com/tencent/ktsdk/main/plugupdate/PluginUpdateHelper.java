/*
 * Runs the update of one plugin at a time: it reads the plugin's installed XML config to learn its
 * version, asks the upgrade server whether a newer package exists, then downloads, verifies and
 * unpacks that package. The caller must call setCurrentPluginUpdate, helperInit and getUpdateInfo
 * before download, because download reads the chosen directories, the current PluginInfo and the
 * parsed server reply held in fields. The package is checked in a fixed order: file MD5, the XML
 * read from inside the zip, the shell version range, then the MD5 of each inner file after
 * unzipping to the cache directory. Failures along the way store a code in mErrorCode, which
 * onFinished passes to the listener together with the plugin name and the server reply.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.shellmodule.ShellInnerAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 插件升级的帮助类，负责获取升级信息、下载、校验和解压插件升级包
 */
public class PluginUpdateHelper {
    private static final String TAG = "PluginUpdateHelper";

    /**
     * Number of passes the download loop makes; on the last pass every failure returns an error
     * code instead of trying again.
     */
    private static final int DOWNLOAD_TRY_TIME = 3;
    private static final int[] connectTimeOut = new int[]{5000, 5000, 10000};
    private static final int[] readTimeOut = new int[]{15000, 15000, 20000};

    private Context mContext;
    /**
     * 0 means success; network, parse, directory and package-check steps overwrite it with their
     * own codes, and onFinished reads it. reset() does not clear it.
     */
    private int mErrorCode = 0;
    /**
     * Recreated on each download attempt as <cacheDir>/<pluginName>.patch and deleted only after
     * every check on it has passed.
     */
    private File mLocalPLuginZIP = null; // 下载的增量升级包的本地路径
    /**
     * The three directory fields are only assigned by helperInit, so they and their getters stay
     * null until it has succeeded.
     */
    private File mPluginInstallDir = null; // 固定插件文件夹
    private File mPluginBaseDir = null; // plugin 备份目录
    private File mPluginCacheDir = null; // plugin cache dir
    private File mPluginConfigFile = null; // plugin XML基准配置文件
    /**
     * Assigned by parseJsonData; download takes the URL and expected MD5 from it, and
     * checkAndUnzipWithDownloadedFile replaces its mNewVersionCode with the version found in the
     * package XML.
     */
    private PluginUpgradeItem mUpdatePluginItem; // 服务器返回的结果
    private PluginInfo mCurrentPluginInfo = null; // The plugin details
    /**
     * Cache for getlocalconfig: the file is only read from disk while this is null, so reset()
     * must run before a different plugin's config can be loaded.
     */
    private PluginDescValue mLocalPluginConfig; // plugin XML基准配置文件修改的内容
    private PluginUpdate.UpdateListener sdkUpdateListener = null;
    /**
     * Config read from inside the downloaded zip; checkSDKShellVersionValid removes the "shell"
     * entry from its mDepends list as a side effect.
     */
    private PluginDescValue mUpdatePluginConfig; // 下载解析增量包的XML文件

    public PluginUpdateHelper(Context context) {
        // The context supplies the internal and external files directories and is passed on when
        // per-module integers are saved.
        mContext = context;
    }

    /**
     * 解析升级接口的返回，统一用 PluginUpgradeItem 来承载
     */
    private PluginUpgradeItem parse(String responseString) {
        // Always returns a non-null item, so callers can read its fields without a null check;
        // keys missing from the reply leave the item's defaults in place.
        PluginUpgradeItem pluginUpgradeItem = new PluginUpgradeItem();

        // An empty or null response yields the default item without touching the JSON parser.
        if (TextUtils.isEmpty(responseString)) {
            return pluginUpgradeItem;
        }

        try {
            JSONObject jsonContent = new JSONObject(responseString);
            if (jsonContent.has("result")) {
                // If "result" is present but not an object, optJSONObject returns null and the
                // next line throws into the catch, leaving the item partly filled.
                JSONObject dataJson = jsonContent.optJSONObject("result");
                // A missing "ret" key becomes -1 rather than 0.
                pluginUpgradeItem.mRetCode = dataJson.optInt("ret", -1);
                pluginUpgradeItem.mRetMsg = dataJson.optString("msg");
            }

            if (jsonContent.has("data")) {
                JSONObject dataJson = jsonContent.optJSONObject("data");
                pluginUpgradeItem.mNewVersionBuild = dataJson.optString("app_version_build");
                pluginUpgradeItem.mNewVersionCode = dataJson.optInt("app_version_code");

                pluginUpgradeItem.mNewVersionDesc = dataJson.optString("desc");
                // The link is trimmed here, so any surrounding whitespace from the server never
                // reaches new URL() in the download loop.
                pluginUpgradeItem.mNewVersionUrl = dataJson.optString("download_link").trim();
                pluginUpgradeItem.mNewVersionForce = dataJson.optInt("force");
                pluginUpgradeItem.mNewVersionMD5 = dataJson.optString("md5");
                pluginUpgradeItem.mNewVersionSize = dataJson.optInt("size");
                // mFileName is set only when the link contains a backslash followed by a slash;
                // otherwise it keeps its default value.
                if (!TextUtils.isEmpty(pluginUpgradeItem.mNewVersionUrl)) {
                    int last = pluginUpgradeItem.mNewVersionUrl.lastIndexOf("\\/");
                    if (last != -1) {
                        pluginUpgradeItem.mFileName = pluginUpgradeItem.mNewVersionUrl.substring(last,
                                pluginUpgradeItem.mNewVersionUrl.length() - 1);
                    }
                }
            }

        } catch (Exception e) {
            // Any JSON error is logged and reported with code 7, and the fields parsed before the
            // error are still returned.
            Log.e(TAG, "parse, responseString error " + e.getMessage());
            PluginUtils.report(7, mCurrentPluginInfo, "from net error " + e.getMessage());
        }

        return pluginUpgradeItem;
    }

    /**
     * 设置sdk的更新情况监听接口
     */
    public void setOnSDKUpdateListener(PluginUpdate.UpdateListener updateListener) {
        sdkUpdateListener = updateListener;
    }

    /**
     * 每个模块单独的升级包升级
     *
     * @param pluginInfo 升级包的信息
     */
    public void setCurrentPluginUpdate(PluginInfo pluginInfo) {
        // Must be called before getUpdateInfo, since that method and the download path read
        // mCurrentPluginInfo without setting it. The config path is
        // <pluginCurrentDir>/<pluginName>.xml.
        mCurrentPluginInfo = pluginInfo;

        mPluginConfigFile = new File(mCurrentPluginInfo.getPluginCurrentDir(), mCurrentPluginInfo.getPluginName() + ".xml");
        mLocalPluginConfig = getlocalconfig(mPluginConfigFile.getAbsolutePath());
        // The version stored here is the plug_version sent to the server; with no readable local
        // config the plugin reports version 0.
        if (mLocalPluginConfig != null) { // 检测本地配置文件的版本号
            mCurrentPluginInfo.setPluginVersion(mLocalPluginConfig.getVersionCode());
        } else {
            mCurrentPluginInfo.setPluginVersion(0);
        }
    }

    /**
     * 获取当前模块的升级信息
     *
     * @see PluginUpgradeItem
     */
    public boolean getUpdateInfo() {
        // Fails with code 102 both when no plugin was selected and when the server gives no usable
        // reply. On success it returns the decision made by parseJsonData.
        if (mCurrentPluginInfo == null) {
            mErrorCode = 102;
            Log.e(TAG, "getUpdateInfo result is empty");
            return false;
        }

        mPluginConfigFile = new File(mCurrentPluginInfo.getPluginCurrentDir(), mCurrentPluginInfo.getPluginName() + ".xml");
        // The request carries the version that setCurrentPluginUpdate stored, so that call must
        // come first.
        String res = fetchResultWithURL(makeRequestUrl(mCurrentPluginInfo.getPluginName(), mCurrentPluginInfo.getPluginVersion()));

        if (TextUtils.isEmpty(res)) {
            mErrorCode = 102;
            Log.e(TAG, "getUpdateInfo result is empty");
            return false;
        }

        Log.i(TAG, "getUpdateInfo, " + mCurrentPluginInfo.getPluginName() + ",  getUpdateInfo result: " + res);
        boolean needUpdate = parseJsonData(res);
        // Relies on parseJsonData having assigned mUpdatePluginItem; the local version is copied
        // in so the listener sees both the old and the new version.
        mUpdatePluginItem.mLocalVersionCode = mCurrentPluginInfo.getPluginVersion();
        Log.i(TAG, "getUpdateInfo, mLocalVersionCode: " + mUpdatePluginItem.mLocalVersionCode);
        return needUpdate;
    }

    /**
     * 下载升级包
     */
    public void download() {
        // Needs helperInit to have set the cache and install directories and getUpdateInfo to have
        // set mUpdatePluginItem; otherwise the field reads here throw.
        int errorCode = downloadWithUrlAndPath(mUpdatePluginItem.mNewVersionUrl, mPluginCacheDir.getAbsolutePath(), mPluginInstallDir.getAbsolutePath());
        Log.i(TAG, "Downloaded with ret: " + errorCode);
        // Only a failure is copied, so a zero result never clears an earlier code;
        // downloadWithUrlAndPath has also written mErrorCode directly while checking the package.
        if (errorCode != 0) {
            mErrorCode = errorCode;
        }
    }

    /**
     * 通知升级结束
     */
    public void onFinished() {
        // The listener is only called when both a listener and a current plugin exist, and it may
        // receive a null item if getUpdateInfo never parsed a reply.
        if (sdkUpdateListener != null) {
            if (mCurrentPluginInfo != null) {
                if (mUpdatePluginItem != null) {
                    // mUpdateResult is true only when no step has left a non-zero code.
                    mUpdatePluginItem.mUpdateResult = (mErrorCode == 0);
                }
                sdkUpdateListener.onUpdateFinished(mErrorCode, mCurrentPluginInfo.getPluginName(), mUpdatePluginItem);
            }
        }
    }

    /**
     * These three getters return absolute paths, or null before helperInit has chosen the
     * directories.
     */
    public String getPluginInstallDir() {
        if (mPluginInstallDir == null) {
            return null;
        }
        return mPluginInstallDir.getAbsolutePath();
    }

    public String getPluginCacheDir() {
        if (mPluginCacheDir == null) {
            return null;
        }
        return mPluginCacheDir.getAbsolutePath();
    }

    public String getPluginBaseDir() {
        if (mPluginBaseDir == null) {
            return null;
        }
        return mPluginBaseDir.getAbsolutePath();
    }

    /**
     * 重置初始化
     */
    public void reset() {
        // Clears only the per-plugin state so the next setCurrentPluginUpdate reloads the config
        // from disk; the directories, listener, mErrorCode and mUpdatePluginItem are kept.
        mPluginConfigFile = null;
        mLocalPluginConfig = null;
        mCurrentPluginInfo = null;
        mUpdatePluginConfig = null;
    }

    /**
     * 根据url获取后台返回的字符串
     */
    private String fetchResultWithURL(String url) {
        String result;

        // At most three attempts. A blank reply is retried, while an exception ends the loop at
        // once with code 102 and no further attempts.
        int retry_time = 3;
        while (retry_time-- > 0) {
            try {
                result = PluginUtils.connentUrl(url, null);
                Log.i(TAG, "### fetchResultWithURL, result: " + result);
                // A reply made only of whitespace counts as empty and triggers another attempt.
                if (!TextUtils.isEmpty(result) && !result.trim().isEmpty()) {
                    return result;
                }
            } catch (Exception e) {
                Log.e(TAG, "### fetchResultWithURL, net Exception : " + e.getMessage());
                PluginUtils.report(7,
                        mCurrentPluginInfo, "from net error " + e.getMessage());
                mErrorCode = 102;
                return null;
            }
        }
        Log.e(TAG, "### fetchResultWithURL net err.");
        // After three blank replies the report is sent without plugin info, unlike the exception
        // path above.
        PluginUtils.report(7, null, "from net error");
        mErrorCode = 102;
        return null;
    }

    /**
     * 组装url
     */
    private String makeRequestUrl(String pluginName, int pluginVersion) {
        // Builds the query string by appending parameters directly after the base URL, which
        // already ends with "?", for example
        // ...get_app_upgrade_info?tv_cgi_ver=2.0&version=1&guid=...&plug_name=foo&plug_version=3.
        String qua = TvTencentSdk.getInstance().getPluginUpgradeQua();
        String openId = TvTencentSdk.getInstance().getOpenId();
        String accessToken = TvTencentSdk.getInstance().getAccessToken();
        // StringBuilder.append writes a null String as the text "null", so missing openid and
        // token values are turned into empty strings first.
        if (TextUtils.isEmpty(openId)) {
            openId = "";
        }
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "";
        }

        StringBuilder urlSb = new StringBuilder(getPluginUpgradeUrl());
        urlSb.append("tv_cgi_ver=").append("2.0").append("&version=").append("1");
        urlSb.append("&guid=").append(TvTencentSdk.getInstance().getGuid());
        urlSb.append("&openid=").append(openId);
        urlSb.append("&access_token=").append(accessToken);
        urlSb.append("&appid=").append(UniSDKShell.getAppid());
        urlSb.append("&").append("Q-UA=").append(qua);
        urlSb.append("&upgrade_type=").append("1");

        urlSb.append("&plug_name=" + pluginName);
        urlSb.append("&plug_version=" + pluginVersion);

        // 日志中不输出access_token
        Log.i(TAG, "get upgrade.url=" + urlSb.toString().replace("&access_token=" + accessToken, "&access_token=***"));

        return urlSb.toString();
    }

    private String getPluginUpgradeUrl() {
        // The path ends with "?" so makeRequestUrl can start its first parameter without a leading
        // "&".
        return ShellInnerAPI.getHttpOrHttpsPrefix() + ShellInnerAPI.getLicenseDomain() + "/i-tvbin/upgrade_apk/get_app_upgrade_info?";
    }

    /**
     * 从zip里面读取配置文件
     */
    private PluginDescValue getUpdateDesc(String zipPath, String targetName) {
        // Returns null when reading the named entry from the zip throws, after reporting it with
        // code 11; a null result from the reader is passed on unchanged.
        PluginDescValue pluginDescValue;
        try {
            pluginDescValue = PluginUtils.readConfigFileFromZip(zipPath, targetName);
        } catch (Exception e) {
            Log.e(TAG, "getUpdateDesc error " + e.getMessage());
            PluginUtils.report(11,
                    mCurrentPluginInfo, "getUpdateDesc error " + e.getMessage());
            return null;
        }

        return pluginDescValue;
    }

    /**
     * 读取本地的配置文件
     */
    public PluginDescValue getlocalconfig(String configFileName) {
        // Reads the file only while nothing is cached. A missing file returns null and leaves the
        // cache empty, so the next call tries again.
        if (mLocalPluginConfig == null) {
            try {
                File file = new File(configFileName);
                if (!file.exists()) {
                    return null;
                }

                FileInputStream fileInputStream = new FileInputStream(file);
                mLocalPluginConfig = PluginUtils.getDescXML(fileInputStream);
                fileInputStream.close();
            } catch (Exception e) {
                // A read or parse error is only logged, and the cached value, still null here, is
                // returned.
                Log.e(TAG, "getlocalconfig, e: " + e.toString());
            }
        }

        return mLocalPluginConfig;
    }

    /**
     * 解析返回的json，返回是否需要升级
     */
    private boolean parseJsonData(String szData) {
        // Returns false on any exception, setting code 102 and reporting code 7.
        boolean needUpdate = false;
        try {
            String tmpString = szData;
            // Some replies arrive wrapped with a "QZOutputJson=" prefix; it is removed only when
            // the reply starts with it, so the rest parses as plain JSON.
            if (tmpString.startsWith("QZOutputJson=")) {
                tmpString = tmpString.replace("QZOutputJson=", "");
            }

            mUpdatePluginItem = parse(tmpString);

            // 这个已经考虑到是否要下载最新版本号
            needUpdate = PluginUpgradeItem.isHasNewVersion(mUpdatePluginItem);

            Log.i(TAG, "parseJsonData needUpdate: " + needUpdate);

            return needUpdate;
        } catch (Exception e) {
            mErrorCode = 102;
            Log.i(TAG, "parse, parseJsonData error " + e.getMessage());
            PluginUtils.report(7,
                    mCurrentPluginInfo, "from net error " + e.getMessage());
            return needUpdate;
        }
    }

    /**
     * 检测某个升级包的md5
     */
    public boolean checkFileMD5(File zipFile, String FileMD5) {
        // The comparison ignores case, so upper and lower case hex digests match; a null expected
        // value throws NullPointerException.
        String realMD5 = PluginUtils.checkMD5(zipFile);

        return FileMD5.equalsIgnoreCase(realMD5);
    }

    /**
     * 拷贝目录
     */
    public boolean copyFile(String srcDir, String destDir) {
        // Any exception from the directory copy is turned into false without logging or reporting,
        // so the caller must record the failure itself.
        try {
            PluginUtils.copyDir(srcDir, destDir);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 解压文件
     */
    public boolean unzipFile(String zipFileName, String targetName) {
        // Unzip failures are logged and reported with code 10 before false is returned.
        try {
            PluginUtils.UnZipFolder(zipFileName, targetName);
        } catch (Exception e) {
            Log.e(TAG, "unzipFile error " + e.getMessage());
            PluginUtils.report(10, mCurrentPluginInfo, "unzipFile error " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 核查一些文件的md5是否是正确的
     */
    public boolean checkInnerFilesMD5(PluginInfo pluginInfo, String dirPath, Map<String, String> filesMD5) {
        // The do-while(false) lets each failed check break straight to the final jar check with
        // ret set to false.
        boolean ret = true;
        do {
            // An empty map counts as failure, so a package must list at least one file with its
            // MD5 to pass.
            if (TextUtils.isEmpty(dirPath) || (filesMD5 == null) || filesMD5.isEmpty()) {
                Log.i(TAG, "checkInnerFilesMD5 return false: dir or filesMD5 is Empty");
                ret = false;
                break;
            }

            Set<String> keySet = filesMD5.keySet();
            String fileName;
            String fileMd5;
            // Stops at the first entry that has an empty name or MD5, a missing file under
            // dirPath, or a wrong digest; later entries are not checked.
            for (Iterator<String> iter = keySet.iterator(); iter.hasNext(); ) {
                fileName = iter.next();
                fileMd5 = filesMD5.get(fileName);
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileMd5)) {
                    Log.i(TAG, "checkInnerFilesMD5 return false: fileName =" + fileName + " or filemd5 is Empty");
                    ret = false;
                    break;
                }

                //比对文件的MD5值
                File realFile = new File(dirPath.toString() + File.separator + fileName);
                if (!realFile.exists()) {
                    ret = false;
                    Log.i(TAG, "fileName " + fileName + " not exist!");
                    break;
                }
                Log.i(TAG, "fileName " + realFile.getAbsolutePath() + ", md5: " + fileMd5);

                if (!checkFileMD5(realFile, fileMd5)) {
                    Log.i(TAG, "fileName " + fileName + " checkFileMD5 fail !");
                    ret = false;
                    break;
                }
            }

            // The break inside the for loop only leaves the loop; this second break leaves the
            // do-while.
            if (!ret) {
                break;
            }
        } while (false);

        // 兼容之前的新旧版本逻辑，如果SDK给出dex Name的节点，则认为是新的插件升级逻辑
        // 这时候对升级后的dex做检查,如果失败，则直接返回不成功
        if (ret && pluginInfo != null && !TextUtils.isEmpty(pluginInfo.getPluginJarName())) {
            File pluginJarFile = new File(dirPath.toString() + File.separator + pluginInfo.getPluginJarName());
            if (!pluginJarFile.exists()) {
                Log.i(TAG, "checkInner dex file not exist !");
                return false;
            }
        }
        return ret;
    }

    /**
     * 检查当前shell版本是否在升级包要求的范围内
     */
    public boolean checkSDKShellVersionValid(PluginDescValue _patchconfig) {
        // Returns true only when a dependency named "shell" exists and the running shell version
        // lies inside its range, both ends included. For example min 3 and max 5 accept shell 3 to
        // 5, while 6 fails and is reported with code 9.
        PluginDepend sdkdependItem = null;

        try {
            // A missing or empty dependency list fails without a report, so every valid package
            // must declare its shell range.
            if (_patchconfig == null || (_patchconfig.mDepends == null) || (_patchconfig.mDepends.size() == 0)) {
                return false;
            }

            // 取出shell依赖的信息
            for (int i = 0; i < _patchconfig.mDepends.size(); i++) {
                if ("shell".equals(_patchconfig.mDepends.get(i).getPluginName())) {
                    sdkdependItem = _patchconfig.mDepends.get(i);
                    _patchconfig.mDepends.remove(i);
                }
            }

            // 没有找到shell依赖的信息
            if (sdkdependItem == null) {
                return false;
            }

            int shellVerCode = PluginUtils.getShellVersCode();
            int returnMaxCode = sdkdependItem.getMaxVersion();
            int returnMiniCode = sdkdependItem.getMiniVersion();
            Log.i(TAG, "shellVerCode: " + shellVerCode + ", returnMiniCode: " + returnMiniCode + ", returnMaxCode: " + returnMaxCode);
            if (shellVerCode >= returnMiniCode && shellVerCode <= returnMaxCode) {
                return true;
            }
            PluginUtils.report(9, mCurrentPluginInfo, "checkSDKShellVersionValid fail ");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "checkSDKShellVersionValid error " + e.getMessage());
            PluginUtils.report(9,
                    mCurrentPluginInfo, "checkSDKShellVersionValid error " + e.getMessage());
            return false;
        }
    }

    /**
     * 初始化插件的安装、备份和缓存目录
     */
    public boolean helperInit() {
        // Prefers the internal files directory when it exists and is readable and writable;
        // otherwise it uses the app's external downloads directory if storage is mounted. Only the
        // File paths are chosen here, and the download code creates the cache directory.
        try {
            if (mContext.getFilesDir().exists() && mContext.getFilesDir().canRead() && mContext.getFilesDir().canWrite()) {
                mPluginInstallDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_install");
                mPluginBaseDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_install_base");
                mPluginCacheDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_cache");
                Log.i(TAG, "helperInit succeed");
                return true;
            } else {
                // When storage is mounted but getExternalFilesDir returns null, control falls
                // through to the final return false without setting mErrorCode.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (sdPath != null) {
                        mPluginInstallDir = new File(sdPath.getAbsolutePath() + File.separator + "plugin_install");
                        mPluginBaseDir = new File(sdPath.getAbsolutePath() + File.separator + "plugin_install_base");
                        mPluginCacheDir = new File(sdPath.getAbsolutePath() + File.separator + "plugin_cache");
                        Log.i(TAG, "helperInit succeed on sdcard");
                        return true;
                    }
                } else {
                    mErrorCode = 104;
                    Log.e(TAG, "helperInit failed, dir error");
                    return false;
                }
            }
        } catch (Exception e) {
            mErrorCode = 104;
            Log.e(TAG, "helperInit failed, " + e.toString());
            return false;
        }

        return false;
    }

    /**
     * 更新进度回调
     */
    public void onProgress(float progress) {
        // Progress is a fraction of the expected length, from 0 up to 1; it is dropped when there
        // is no listener or no current plugin.
        if (sdkUpdateListener != null && mCurrentPluginInfo != null) {
            sdkUpdateListener.onUpdateProgress(progress, mCurrentPluginInfo.getPluginName());
        }
    }

    // 首先进行正常请求，如果请求次数够了，返回对应错误码
    private int downloadWithUrlAndPath(String urlString, String cacheDir, String installDir) {
        // retry_time is decremented as the loop is entered, so with 3 passes the body sees 2, 1
        // and then 0, and 0 marks the last pass. The log shows the attempt number as 1, 2, 3.
        // Earlier passes continue on most failures, and the last pass returns a code.
        int retry_time = DOWNLOAD_TRY_TIME;

        HttpURLConnection conn = null;
        FileOutputStream output = null;
        InputStream input = null;

        // The proxy is chosen once from the URL and reused for every pass.
        Proxy proxy = PluginUtils.getPluginUrlProxy(urlString);
        URL url;

        while (retry_time-- > 0) {
            Log.i(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, retry time : " + (DOWNLOAD_TRY_TIME - retry_time));
            conn = null;
            output = null;
            input = null;
            try {
                // 重新创建本地的升级包文件
                mLocalPLuginZIP = new File(cacheDir, mCurrentPluginInfo.getPluginName() + ".patch");
                PluginUtils.recursionDeleteFile(new File(mLocalPLuginZIP.getAbsolutePath()));
                // The cache directory may not exist yet, because helperInit only builds the path.
                mLocalPLuginZIP.getParentFile().mkdirs();
                mLocalPLuginZIP.createNewFile();

                url = new URL(urlString);
                if (proxy == null) {
                    conn = (HttpURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection(proxy);
                }

                if (conn == null) {
                    Log.e(TAG, "downloadWithUrlAndPath, connection null");
                    if (0 == retry_time) {
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101");
                        return 101;
                    }
                    continue;
                }

                output = new FileOutputStream(mLocalPLuginZIP);
                int responseCode = conn.getResponseCode();
                // Any status other than 200 is retried; on the last pass it returns 102.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (retry_time == 0) {
                        Log.e(TAG, "downloadWithUrlAndPath, connection response code error: " + responseCode);
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_SERVER_RESPONSE 102");
                        return 102;
                    } else {
                        Log.i(TAG, "downloadWithUrlAndPath, response code : " + responseCode);
                    }
                    continue;
                }

                //check length
                long mResponseLength = conn.getContentLength(); // some key is not exist, will be -1
                input = conn.getInputStream();
                if (input == null) {
                    if (retry_time == 0) {
                        Log.e(TAG, "downloadWithUrlAndPath, input stream null");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_FILE 103");
                        return 103;
                    }
                    continue;
                }

                //read net data
                long total = 0;
                byte dataByte[] = new byte[1024];
                int byteOfCount;
                while ((byteOfCount = input.read(dataByte, 0, 1024)) > -1) {
                    output.write(dataByte, 0, byteOfCount);
                    total += byteOfCount;
                    // Example: 512 of 2048 bytes read gives progress 0.25.
                    if (0 < mResponseLength) {
                        float progress = (float) ((double) total / (double) mResponseLength);
                        onProgress(progress);
                    }
                }

                // The file is flushed before the checks read it back.
                output.flush();
                conn.disconnect();

                // The check result goes straight into mErrorCode, so onFinished sees it even after
                // a later pass has been started.
                mErrorCode = checkAndUnzipWithDownloadedFile(cacheDir, installDir);
                Log.i(TAG, "downloadWithUrlAndPath, checkAndUnzipWithDownloadedFile : " + mErrorCode);
                if (mErrorCode == 0) {
                    Log.i(TAG, mCurrentPluginInfo.getPluginName() + " update model success");
                    PluginUtils.report(100, mCurrentPluginInfo, "download succ");
                    return 0;
                } else {
                    // On the last pass any check failure is returned as 101. On earlier passes
                    // codes 103, 106 and 107 return at once without retrying, while other codes
                    // such as 104 and 108 lead to another download.
                    if (retry_time == 0) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101");
                        return 101;
                    } else if (103 == mErrorCode) {
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_FILE 103");
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " checkAndUnzipWithDownloadedFile failed");
                        return 103;
                    } else if (106 == mErrorCode) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " checkAndUnzipWithDownloadedFile shellversion check failed");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_APPVERSION 106");
                        return 106;
                    } else if (107 == mErrorCode) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " checkAndUnzipWithDownloadedFile innerfile checkmd5 failed");
                        PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_INVALID_INNER_FILE 107");
                        return 107;
                    }
                }
            } catch (Exception e) {
                // Exceptions, including I/O errors while creating the file or reading the stream,
                // are retried until the last pass, which returns 101.
                mErrorCode = 101;

                if (retry_time == 0) {
                    Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error" + e.getMessage());
                    PluginUtils.report(1, mCurrentPluginInfo, "download ERROR_NETWORK 101msg:" + e.getMessage());
                    return 101;
                } else {
                    Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, download error, retry" + e.getMessage());
                }
            } finally {
                // Runs after every pass, including passes that end with continue or return, so
                // each attempt's streams and connection are released before the next one.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, InputStream close error "
                                + e.getMessage());
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        Log.e(TAG, mCurrentPluginInfo.getPluginName() + " downloadWithUrlAndPath, FileOutputStream close error "
                                + e.getMessage());
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return 1;
    }

    // 升级包下载完成后，拷贝到模块的目录下
    private int checkAndUnzipWithDownloadedFile(String cacheDir, String installDir) {
        // Starting at 103 makes the early exits (missing file, MD5 mismatch, unreadable package
        // XML) all return 103.
        int errorCode = 103;
        do {
            if (!mLocalPLuginZIP.exists()) {
                break;
            }

            // 文件的md5校验
            if (!checkFileMD5(mLocalPLuginZIP, mUpdatePluginItem.mNewVersionMD5)) {
                Log.e(TAG, "checkAndUnzipWithDownloadedFile, file md5 error, confiMD5: " + mUpdatePluginItem.mNewVersionMD5);
                PluginUtils.report(8, mCurrentPluginInfo, "checkmd5 fail");
                break;
            }

            // 读取升级包里的配置文件
            mUpdatePluginConfig = getUpdateDesc(mLocalPLuginZIP.getAbsolutePath(), mCurrentPluginInfo.getPluginName() + ".xml");
            if (mUpdatePluginConfig == null) { // 读取升级包里的配置文件失败
                PluginUtils.report(11, mCurrentPluginInfo, "get update xml file fail");
                break;
            }

            // 校验shell版本是否在升级包要求的范围内
            if (!checkSDKShellVersionValid(mUpdatePluginConfig)) { // shell的版本不匹配
                Log.e(TAG, "checkAndUnzipWithDownloadedFile, shell version not valid");
                PluginUtils.report(3, mCurrentPluginInfo, "check shellversion fail");
                errorCode = 106;
                break;
            }

            // sdk的版本匹配，开始处理升级包和模块的依赖问题
            boolean hasDepends = mUpdatePluginConfig.mDepends != null && mUpdatePluginConfig.mDepends.size() > 0;
            // With other dependencies, the package is registered with PluginUpdate for a group
            // update and only unpacked and verified in the cache; the install directory and the
            // saved module flags are left for later.
            if (hasDepends) {
                PluginUpdate.getInstance().addToGroupUpdate(mUpdatePluginConfig.mDepends);
                PluginDepend depend = new PluginDepend();
                depend.setPluginName(mCurrentPluginInfo.getPluginName());
                PluginUpdate.getInstance().addToGroupAlreadyUpdated(depend);

                //同时解压到缓存目录里
                boolean unzipResult = unzipFile(mLocalPLuginZIP.getAbsolutePath(), cacheDir + File.separator + mCurrentPluginInfo.getPluginName());
                if (!unzipResult) {
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile, file unzip to cachedir error");
                    errorCode = 104;
                    break;
                }

                // 解压后校验内部文件的md5
                if (!checkInnerFilesMD5(mCurrentPluginInfo, cacheDir + File.separator + mCurrentPluginInfo.getPluginName(), mUpdatePluginConfig.mFilesMD5)) {
                    errorCode = 107;
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile, innerfile checkmd5 fail");
                    break;
                }
            } else {
                // 解压到缓存目录里
                boolean unzipResult = unzipFile(mLocalPLuginZIP.getAbsolutePath(), cacheDir + File.separator + mCurrentPluginInfo.getPluginName());
                if (!unzipResult) {
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile, file unzip to cachedir error");
                    errorCode = 104;
                    break;
                }

                // 解压后校验内部文件的md5
                if (!checkInnerFilesMD5(mCurrentPluginInfo, cacheDir + File.separator + mCurrentPluginInfo.getPluginName(), mUpdatePluginConfig.mFilesMD5)) {
                    errorCode = 107;
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile, innerfile check fail");
                    break;
                }

                //删除插件的最终目录
                PluginUtils.recursionDeleteFile(new File(installDir + File.separator + mCurrentPluginInfo.getPluginName()));

                //拷贝缓存目录数据到插件的安装目录
                if (!copyFile(cacheDir + File.separator + mCurrentPluginInfo.getPluginName(), installDir)) {
                    errorCode = 104;
                    Log.e(TAG, "checkAndUnzipWithDownloadedFile ,copyFile fail,IO error!");
                    PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(), "plugin_last_right_type", 0);
                    break;
                }
            }

            // 获取增量包的版本
            if (-1 != mUpdatePluginConfig.getVersionCode()) {
                // The version recorded for the listener is taken from the package XML, not from
                // the server reply.
                mUpdatePluginItem.mNewVersionCode = mUpdatePluginConfig.getVersionCode();
            } else {
                Log.e(TAG, "checkAndUnzipWithDownloadedFile, can't get update  patch version");
                PluginUtils.report(12, mCurrentPluginInfo, "check plugin version fail");
                errorCode = 108;
                break;
            }

            // 删除下载的升级包文件
            mLocalPLuginZIP.delete();

            errorCode = 0;
            // The saved flags plugin_need_update = 1 and plugin_last_right_type = 0 are written
            // only on the path that copied files into the install directory.
            if (!hasDepends) {
                PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(), "plugin_need_update", 1);
                PluginUtils.saveIntForModule(mContext, mCurrentPluginInfo.getPluginName(), "plugin_last_right_type", 0);
            }
        } while (false);

        return errorCode;
    }
}
