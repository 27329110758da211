/*
 * Loads the unisdk plugin jar, and in one mode also the unisdk_player jar, into the app's class
 * loader through DexClassHelper.injectDexLoader. For each plugin it first tries the copy in the
 * plugin's current dir and falls back to a base copy unpacked from assets/plugin_install_base.
 * getInstance builds the singleton and runs initParam, which picks the working dirs and builds one
 * PluginInfo per plugin from stored preferences. loadPlugin reads the model flag and re-unpacks
 * the base assets when the shell version or base jar MD5 changed, then loads the plugins. Each
 * load ends in the synchronized loadFinishCallback, which calls the caller's callback once both
 * per-plugin result codes are no longer -1.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.shellmodule.ThreadPoolMng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态加载插件dex
 */
public class DynamicLoadDex {
    private static final String TAG = "DynamicLoadDex";
    /**
     * Created lazily under the class lock in getInstance and then reused for the life of the
     * process.
     */
    private static DynamicLoadDex instance;

    private Context mContext = null;
    private PluginLoadCallback pluginLoadCallback = null;

    private PluginInfo unisdkInfo = null;
    private PluginInfo playerInfo = null;
    private File mPluginInstallDir = null;
    private File mPluginBaseDir = null;
    private File mPluginCacheDir = null;
    /**
     * Replaced in init by the stored preference map; read here for the plugin local paths and the
     * shell version recorded at the last unpack.
     */
    private Map<String, Object> mLocalValues = null;

    /**
     * 1 means unisdk only and 3 means unisdk plus player; set by loadPlugin and read by
     * checkBasePlugNeedDepress.
     */
    public static int mPluginModelType = 0;

    // 是否需要加载
    boolean mIsNeedLoadUnisdk = false;
    boolean mIsNeedLoadPlayer = false;
    /**
     * -1 means no result yet; loadFinishCallback reports only when neither code is -1.
     */
    int mLoadCodeUnisdk = -1;
    int mLoadCodePlayer = -1;

    //加载结果
    public static int mDexLoadRst = 0;
    public static int DEX_LOAD_SUCCESS  = 0;
    public static int DEX_LOAD_FAIL  = 1;
    public static int DEX_LOAD_CHECK_FAIL  = 2;
    //加载动态库开始时间
    public static long mDexStartLoadTime = 0L;
    //加载动态库结束时间
    public static long mDexEndLoadTime = 0L;
    /**
     * Holds the initParam result from the first getInstance call; loadPlugin refuses with code 110
     * while it is false.
     */
    private static boolean isInit = false;

    private DynamicLoadDex() {
        mLocalValues = new HashMap<String, Object>();
    }

    //检测基础库是否需要解压
    private boolean checkBasePlugNeedDepress() {
        // Asks for a re-unpack only while the plugin runs from its base copy (dir type 0) and its
        // assets MD5 differs; in mode 3 both plugins must be on type 0, otherwise no check is
        // made.
        Log.e(TAG, "### checkBasePlugNeedDepress mPluginModelType: " + mPluginModelType);
        if (mPluginModelType == 1) { // 单独使用unisdk模块
            if (unisdkInfo != null && unisdkInfo.getPluginCurrentDirType() == 0 && isAssetsPlugMd5NotEqualWithBase(unisdkInfo.getPluginCurrentDir(), "unisdk", "unisdk.xml", "unisdk.jar")) {
                return true;
            }
        } else if (mPluginModelType == 3) { // unisdk + player模块
            if (unisdkInfo != null && unisdkInfo.getPluginCurrentDirType() == 0
                    && playerInfo != null && playerInfo.getPluginCurrentDirType() == 0) {
                if (isAssetsPlugMd5NotEqualWithBase(unisdkInfo.getPluginCurrentDir(), "unisdk", "unisdk.xml", "unisdk.jar") ||
                        isAssetsPlugMd5NotEqualWithBase(playerInfo.getPluginCurrentDir(), "unisdk_player", "unisdk_player.xml", "unisdk_player.jar")) {
                    return true;
                }
            }
        }
        return false;
    }

    //检测版本及base插件md5, 不一致则删除对应文件夹, 重新解压
    private boolean checkNeedDepressBase() {
        PluginUtils.getShellVersCode();
        int shellVersCode = ShellVersionMng.Shell_Version_Code;
        String shellVersName = PluginUtils.getShellVersName();
        // The map must hold an Integer under this key and a String under the next, since both are
        // cast and then used directly.
        int vnCode = (Integer) mLocalValues.get("plugin_last_depress_shell_vncode");
        String lastBuild = (String) mLocalValues.get("plugin_last_depress_shell_vnname");
        Log.i(TAG, "vnCode: " + vnCode + ", shellVersCode: " + shellVersCode + ", lastBuild: " + lastBuild + ", shellVerName: " + shellVersName);

        // Re-unpack when the shell version code or name changed since the last unpack, or the base
        // MD5 check fails; e.g. stored code 100 and current 101 wipes both plugin dirs and copies
        // the assets again.
        if(shellVersCode != vnCode || !(lastBuild.equals(shellVersName)) || checkBasePlugNeedDepress()) {  // 校验版本
            try {
                if (mPluginBaseDir != null ) {
                    PluginUtils.recursionDeleteFile(mPluginBaseDir);
                }
                if (mPluginInstallDir != null) {
                    PluginUtils.recursionDeleteFile(mPluginInstallDir);
                }

                // Optimized dex files are deleted together with the two plugin dirs before the new
                // assets are copied in.
                PluginUtils.deleteOptDexInOptPath(mContext);
                String dest = mContext.getFilesDir().getAbsolutePath();
                PluginUtils.copyAssetDirToFiles(mContext, "plugin_install_base", dest);

                //记录解压的当前vnCode
                PluginUtils.saveString(mContext, "plugin_last_depress_shell_vnname", shellVersName);
                PluginUtils.saveInt(mContext, "plugin_last_depress_shell_vncode", shellVersCode);
                Log.i(TAG, "plugin first depress success");
            } catch (Exception e) {
                // Reports type 6 and returns false; loadPlugin ignores the result and still goes
                // on to load.
                Log.e(TAG, "plugin first depress exception msg = " + e.getMessage());
                String errMsg = "depress assets_base exception" + e.getMessage();
                PluginReportMng.getInstance().addToReportList(6, null, errMsg);
                return false;
            }
        }
        return true;
    }

    //获取assets/plugin_install_base/目录下的unisdk.xml或unisdk_player.xml, 从xml中获取md5
    private PluginDescValue getAssetsPluginDescValue(String xmlPath) {
        // Returns null when the asset cannot be opened or parsed; the stream is closed in finally
        // either way.
        Log.i(TAG, "### getAssetsPluginDescValue path: " + xmlPath);
        PluginDescValue value = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(xmlPath);
            value = PluginUtils.getDescXML(is);
        } catch (Exception e) {
            Log.e(TAG, "### getAssetsPluginDescValue Exception: " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "### getAssetsPluginDescValue close Exception: " + e.toString());
                }
            }
        }
        return value;
    }

    //获取/data/data/包名/files/plugin_install_base/目录下的unisdk或unisdk_player.xml解析出md5
    private  PluginDescValue getBasePluginDescValue(String path) {
        PluginDescValue descValue = null;
        Log.i(TAG, "### getInstallBasePluginDescValue path: " + path);
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            // A missing file yields null without opening anything, which leaves the base MD5 unset
            // in the caller.
            if (!file.exists()) { //文件不存在
                return null;
            }
            inputStream =  new FileInputStream(file);
            descValue = PluginUtils.getDescXML(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "### getBasePluginDescValue Exception: " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "### getBasePluginDescValue close Exception: " + e.toString());
                }
            }
        }

        return descValue;
    }

    //判断assets/plugin_install_base下xml内unisdk或unisdk_player的md5是否与解压到/data/data/包名/files/plugin_install_base下面对应目录的xml内md5时候相等
    //安装目录: /data/data/包名/files/plugin_install_base
    private boolean isAssetsPlugMd5NotEqualWithBase(String baseDir, String assetsUnisdkDir, String assetsXmlName, String plugJarXmlName) {
        // Any empty argument gives false, meaning no reset.
        boolean isNeedReset = false;
        String md5AssetsJar = "", md5BaseJar = "";
        if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(assetsUnisdkDir) || TextUtils.isEmpty(assetsXmlName) || TextUtils.isEmpty(plugJarXmlName)) {
            return isNeedReset;
        }

        String baseXml = baseDir + File.separator + assetsXmlName; // /data/data/包名/files/plugin_install_base/unisdk/unisdk.xml
        String assetsXml = "plugin_install_base" + File.separator + assetsUnisdkDir + File.separator + assetsXmlName;// assets/plugin_install_base/unisdk/unisdk.xml

        PluginDescValue descValueBase = getBasePluginDescValue(baseXml); // 获取unisdk或unisdk_player的md5值
        //获取安装目录下插件的MD5值
        if (descValueBase != null) {
            Map<String, String> baseMap = descValueBase.mFilesMD5;
            if (baseMap != null) {
                md5BaseJar = baseMap.get(plugJarXmlName);
                Log.i(TAG, "### checkBasePlugNeedDepress md5BaseJar: " + md5BaseJar);
            }
        }
        //获取assets目录下插件的MD5值
        PluginDescValue descValueAssets = getAssetsPluginDescValue(assetsXml); // 获取unisdk或unisdk_player的md5值
        if(descValueAssets != null) {
            Map<String, String> assetsMap = descValueAssets.mFilesMD5;
            if (assetsMap != null) {
                md5AssetsJar = assetsMap.get(plugJarXmlName);
                Log.i(TAG, "### checkBasePlugNeedDepress md5AssetsJar: " + md5AssetsJar);
            }
        }

        //比较插件安装目录下的md5值与assets中插件md5的值
        if (!TextUtils.isEmpty(md5AssetsJar) && !md5AssetsJar.equalsIgnoreCase(md5BaseJar)) { // assets与解压出来的base的md5不同
            Log.i(TAG, "### checkBasePlugNeedDepress need reset plugInfo");
            isNeedReset = true;
        }
        return isNeedReset;
    }

    public static synchronized DynamicLoadDex getInstance() {
        if (instance == null) {
            instance = new DynamicLoadDex();
            // Runs once, on first creation; if initParam fails, isInit stays false for this
            // instance and every loadPlugin call answers 110.
            isInit = instance.initParam(UniSDKShell.getContext());
        }
        return instance;
    }

    /**
     * Must run after initPath, because the plugin paths are built from the dir fields it sets.
     */
    private boolean init() {
        // 获取参数
        mLocalValues = PluginUtils.getSharepreferenceMap(UniSDKShell.getContext());

        //构建unisdk插件信息
        String unisdkPath = getPluginInstallDir() + File.separator
                + "unisdk";
        String baseUnisdkPath = getPluginBaseDir() + File.separator
                + "unisdk";
        // The value stored under the plugin name is passed to PluginInfo as its last argument.
        String localUnisdkPath = (String) mLocalValues.get("unisdk");

        unisdkInfo = new PluginInfo("unisdk", "unisdk.jar", null, baseUnisdkPath, unisdkPath, PluginInfo.type_dex, localUnisdkPath);
        if(unisdkInfo == null) {
            return false;
        }

        //构建unisdk_player插件信息
        String playerPath = getPluginInstallDir() + File.separator + "unisdk_player";
        String basePlayerPath = getPluginBaseDir() + File.separator + "unisdk_player";
        String localPlayerPath = (String) mLocalValues.get("unisdk_player");

        playerInfo = new PluginInfo("unisdk_player", "unisdk_player.jar", null, basePlayerPath, playerPath, PluginInfo.type_dex, localPlayerPath);
        if(playerInfo == null) {
            return false;
        }
        return true;
    }

    private boolean initPath() {
        try {
            // Prefers the internal files dir when it exists and is readable and writable,
            // otherwise the external downloads dir if storage is mounted; returns false if neither
            // applies or an exception occurs.
            if (mContext.getFilesDir().exists() && mContext.getFilesDir().canRead() && mContext.getFilesDir().canWrite()) {
                mPluginInstallDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_install");
                mPluginBaseDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_install_base");
                mPluginCacheDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "plugin_cache");
                Log.i(TAG, "initPath succeed");
                return true;
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File extDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (extDir != null) {
                    mPluginInstallDir = new File(extDir.getAbsolutePath() + File.separator + "plugin_install");
                    mPluginBaseDir = new File(extDir.getAbsolutePath() + File.separator + "plugin_install_base");
                    mPluginCacheDir = new File(extDir.getAbsolutePath() + File.separator + "plugin_cache");
                    Log.i(TAG, "initPath succeed on sdcard");
                    return true;
                }
            } else {
                Log.e(TAG, "initPath failed, dir error");
            }
        } catch (Exception e) {
            Log.e(TAG, "initPath failed, " + e.toString());
        }
        return false;
    }

    /**
     * Returns an empty string until initPath has set the dir.
     */
    public String getPluginInstallDir() {
        if(mPluginInstallDir == null) {
            return "";
        }
        return mPluginInstallDir.getAbsolutePath();
    }

    public String getPluginBaseDir() {
        if(mPluginBaseDir == null) {
            return "";
        }
        return mPluginBaseDir.getAbsolutePath();
    }

    public String getPluginCacheDir() {
        if(mPluginCacheDir == null) {
            return "";
        }
        return mPluginCacheDir.getAbsolutePath();
    }

    public interface PluginLoadCallback {
        public void loadFinish(int loadCode);
    }

    /**
     * initPath runs first and init only if it succeeded; true only when both succeed.
     */
    public boolean initParam(Context context) {
        mContext = context;
        if (initPath() && init()) {
            return true;
        }
        return false;
    }

    /**
     * Must be called after getInstance; the callback is kept for loadFinishCallback and in mode 3
     * may be invoked from a pool thread.
     */
    public void loadPlugin(PluginLoadCallback callback) {
        if (!isInit) {
            Log.e(TAG, "init failed.");
            if (callback != null) {
                callback.loadFinish(110);
            }
            return;
        }

        pluginLoadCallback = callback;

        // 检测插件类型
        mPluginModelType = PluginUtils.getPluginModelFlag();
        if (1 == mPluginModelType) { // 单独使用unisdk模块
            mIsNeedLoadUnisdk = true;
            mIsNeedLoadPlayer = false;
            // The player code is preset to 0 so that the unisdk result alone completes the load
            // and its code decides success.
            mLoadCodePlayer = 0;
        } else if (3 == mPluginModelType) { // unisdk + player模块
            mIsNeedLoadUnisdk = true;
            mIsNeedLoadPlayer = true;
        } else { // 非单独使用unisdk模块 或 unisdk + player模块
            Log.e(TAG, "load plugin stop: not has assets/plugin_base.");
            if (callback != null) {
                callback.loadFinish(109);
            }
            return;
        }

        //检查是否有新的库需要拷贝
        checkNeedDepressBase();

        Log.i(TAG, "### load dex begin");
        mDexStartLoadTime = System.currentTimeMillis();

        // In mode 3 unisdk loads on a pooled thread while player loads on the calling thread, so
        // the two can finish in either order.
        if (3 == mPluginModelType) { // unisdk + player模块
            // 加载unisdk.jar并写入ClassLoader
            ThreadPoolMng.getInstance().getCommonExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    loadPlugins(unisdkInfo);
                }
            });
            // 加载unisdk_player.jar并写入ClassLoader
            loadPlugins(playerInfo);
        } else {
            loadPlugins(unisdkInfo);
        }
    }

    /**
     * Synchronized because in mode 3 both plugins report from different threads; e.g. unisdk 0 and
     * player 103 gives loadFinish(103), while unisdk 104 and player 0 gives 104. The install type
     * used is saved per plugin.
     */
    private synchronized void loadFinishCallback(String pluginName, int installType, int errorCode) {
        Log.i(TAG, "###loadFinishCallback :" + pluginName + ", installType:" + installType + ", code:" + errorCode);
        if ("unisdk".equalsIgnoreCase(pluginName)) {
            mLoadCodeUnisdk = errorCode;
        }

        if ("unisdk_player".equalsIgnoreCase(pluginName)) {
            mLoadCodePlayer = errorCode;
        }

        PluginUtils.saveIntForModule(mContext, pluginName, "plugin_last_right_type", installType);

        // 得到unisdk + player结果后
        if (pluginLoadCallback != null && mLoadCodeUnisdk != -1 && mLoadCodePlayer != -1) {
            mDexEndLoadTime = System.currentTimeMillis();
            Log.i(TAG, "### load dex end cost:" + (mDexEndLoadTime - mDexStartLoadTime));
            if (mLoadCodeUnisdk == 0 && mLoadCodePlayer == 0) { // 加载所有插件成功
                pluginLoadCallback.loadFinish(0);
            } else { // 单个插件(unisdk 或 unisdk_player)加载失败
                pluginLoadCallback.loadFinish(mLoadCodeUnisdk != 0 ? mLoadCodeUnisdk : mLoadCodePlayer);
            }
        }
    }

    //按照不同的优先级加载不同版本的dex
    private void loadPlugins(PluginInfo pluginInfo) {
        // The need-update flag is cleared both in memory and in stored preferences before any load
        // attempt.
        if (pluginInfo.isNeedUpdate()) {
            pluginInfo.setNeedUpdate(false);
            PluginUtils.saveIntForModule(mContext, pluginInfo.getPluginName(), "plugin_need_update", 0);
        }

        Log.i(TAG, "loadPlugins path: " + pluginInfo.getPluginCurrentDir() + File.separator
                + pluginInfo.getPluginJarName());
        //获得各自插件的jar包路径
        File jarFile = new File(pluginInfo.getPluginCurrentDir(), pluginInfo.getPluginJarName());
        //检测jar包是否存在，存在就尝试加载
        if (jarFile.exists())   {
            try {
                Log.i(TAG, "loadPlugins:" + pluginInfo.getPluginName() + ", size:" + jarFile.length());
                //获得jar包绝对路径
                String jarPath = jarFile.getAbsolutePath();
                Log.i(TAG,"loadPlugins mediaPath: " + jarPath);
                //注入当前加载器
                DexClassHelper.injectDexLoader(jarPath,null,mContext);
                Log.i(TAG,"plugin load successs type = " + pluginInfo.getPluginCurrentDirType());
                loadFinishCallback(pluginInfo.getPluginName(), pluginInfo.getPluginCurrentDirType(), 0);
                PluginReportMng.getInstance().addToReportList(102, pluginInfo, "load success type=" + pluginInfo.getPluginCurrentDirType());
                return;
            } catch (Exception e) {
                Log.e(TAG, "plugin update dir exception msg = " + e.getMessage());
            }
        }

        //读取base目录下的jar包
        String baseTimeJarPath = mPluginBaseDir + File.separator + pluginInfo.getPluginName();
        File baseTimeJarFile = new File(baseTimeJarPath, pluginInfo.getPluginJarName());
        Log.i(TAG, "loadPlugins base path: " + mPluginBaseDir + File.separator + pluginInfo.getPluginName() + File.separator
                + pluginInfo.getPluginJarName());
        // Reached only when the current jar is missing or failed to load; if the base jar is
        // missing, or the plugin was already on its base copy (type 0), this plugin's base and
        // install dirs are wiped and only its assets folder is copied again.
        if (!baseTimeJarFile.exists() || pluginInfo.getPluginCurrentDirType() == 0) {
            try {
                //删除原来base目录下的插件
                PluginUtils.recursionDeleteFile(new File(baseTimeJarPath));
                //删除原来install目录下的插件
                String updateTimeJarPath = mPluginInstallDir + File.separator + pluginInfo.getPluginName();
                PluginUtils.recursionDeleteFile(new File(updateTimeJarPath));
                //assets/plugin_install_base/
                String baseJarPath = "plugin_install_base" + File.separator + pluginInfo.getPluginName();
                String destBaseTimeJarPath = mContext.getFilesDir().getAbsolutePath();
                PluginUtils.copyAssetDirToFiles(mContext, baseJarPath, destBaseTimeJarPath);
            } catch (Exception e) {
                Log.e(TAG, "plugin update dir first depress exception msg = " + e.getMessage());
            }
        }

        //使用base目录下的dex
        if (baseTimeJarFile.exists()) {
            try {
                String filePath = baseTimeJarFile.getAbsolutePath();
                DexClassHelper.injectDexLoader(filePath,null,mContext);
                Log.i(TAG,"plugin load successs type = 0");
                loadFinishCallback(pluginInfo.getPluginName(), 0, 0);
                // 之前使用的是动态加载的版本, 使用固定的base版本就上报统计一下
                if (pluginInfo.getPluginCurrentDirType() == 1) {
                    pluginInfo.setPluginCurrentDirType(0);
                    pluginInfo.setPluginBaseDir(pluginInfo.getPluginBaseDir());
                    PluginReportMng.getInstance().addToReportList(4, pluginInfo, "load update fail and base success!");
                } else {
                    PluginReportMng.getInstance().addToReportList(102, pluginInfo, "load base success!");
                }
            } catch (Exception e) {
                Log.e(TAG, "plugin base dir exception msg = " + e.getMessage());
                PluginReportMng.getInstance().addToReportList(5, pluginInfo, "load base fail msg:" + e.getMessage());
                // IOException maps to code 104, any other exception to 105.
                if (e instanceof IOException) {
                    loadFinishCallback(pluginInfo.getPluginName(), 0, 104);
                } else {
                    loadFinishCallback(pluginInfo.getPluginName(), 0, 105);
                }
            }
        } else {
            Log.i(TAG,"base file isn't exist");
            PluginReportMng.getInstance().addToReportList(5, pluginInfo, "file not exist filename = " + baseTimeJarFile.getAbsolutePath());
            // Code 103 means no base jar exists even after the unpack attempt.
            loadFinishCallback(pluginInfo.getPluginName(), pluginInfo.getPluginCurrentDirType(), 103);
        }
    }
}
