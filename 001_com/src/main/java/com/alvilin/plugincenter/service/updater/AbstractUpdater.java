/*
 * Shared base for plug-in updaters. It holds the context and the downloaders. It loads the two
 * ignore lists from PluginManager.localConfig when constructed, and passes itself as the callback
 * when it requests configs through PluginUpdateApi. Subclasses supply the start, pause, resume and
 * destory lifecycle. The static helpers pass work to platform, file and MD5 utilities. Update
 * notices go through a PluginController that is set after construction; until then onPluginUpdate
 * does nothing.
 */
package com.alvilin.plugincenter.service.updater;

import app.brand.zone.PluginUpdateApi;
import app.plugin.PluginManager;

import android.content.Context;
import android.os.Environment;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.pluginservice.PluginController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class AbstractUpdater implements PluginUpdateApi.Callback {
    public static final String PLUGIN_SP_NAME = "plugin_info";

    /**
     * The http downloader for all kinds of update infos.
     */
    protected AbstractDownloader mHttpDownloader;

    protected AbstractDownloader mBtDownloader;

    protected Context mContext;

    /**
     * Both lists stay null when PluginManager.localConfig was null at construction time, so
     * readers must handle null.
     */
    protected List<String> mConfigFileIgnoreList = null;
    protected List<String> mSingleFileIgnoreList = null;

    // loop interval of checking plugin updates
    protected static int sDurationCheckUpdateLoop = 1800000;

    public AbstractUpdater(Context context, AbstractDownloader httpDownloader) {
        mContext = context;
        mHttpDownloader = httpDownloader;
        // This runs inside the constructor, so any subclass override of readLocalConfig runs
        // before that subclass's field initializers.
        readLocalConfig();
    }

    public AbstractUpdater(Context context, AbstractDownloader httpDownloader, AbstractDownloader btDownloader) {
        // Chaining to the two-argument constructor means readLocalConfig runs once, before the bt
        // downloader is assigned.
        this(context, httpDownloader);
        mBtDownloader = btDownloader;
    }

    public abstract void start() throws Throwable;

    public abstract void start(String resName) throws Throwable;

    public abstract void pause() throws Throwable;

    public abstract void resume() throws Throwable;

    public abstract void destory() throws Throwable;

    /**
     * The field is static, so a new duration applies to every updater instance, not only the
     * caller.
     */
    public static void setDuration(int duration) {
        sDurationCheckUpdateLoop = duration;
    }

    protected boolean requestConfig(int configType, String url, boolean download) {
        PluginUpdateApi api = PluginUpdateApi.getInstance();
        // Passing this registers the updater as the callback; onResponse below is empty, so only
        // subclasses that override it react to responses.
        return api.requestUrlWithType(configType, url, download, this);
    }

    protected void readLocalConfig() {
        if (PluginManager.localConfig != null) {
            mConfigFileIgnoreList = PluginManager.localConfig.getConfigFileIgnoreList();
            mSingleFileIgnoreList = PluginManager.localConfig.getSingleFileIgnoreList();
        }
    }

    protected String getDefaultPluginResName(String pluginName) {
        return PluginManager.getResourceName(pluginName);
    }

    protected void checkLocalFile() {
        PluginManager.cleanStalePrefs(mContext);
    }

    protected boolean isEmptyString(String string) {
        return StringUtil.isEmpty(string);
    }

    public static boolean isX86Platform() {
        return DeviceCompatibilitySetting.isX86Platform();
    }

    public static boolean hasNEON() {
        return DeviceCompatibilitySetting.hasNEON();
    }

    /**
     * True when path lies inside one of the two folders the plug-in files give bt downloads:
     * bts under this package's folder on external storage, or the private bts directory.
     */
    public static boolean isInsideBtsFolder(Context context, String path) throws IOException {
        // Canonical paths resolve ".." segments and links, so a path such as bts/../other is
        // compared by where it really points. getCanonicalPath may throw IOException, and the
        // caller gets that exception.
        String canonical = new File(path).getCanonicalPath();
        File extBts = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName(), "bts");
        // Adding the separator means only entries inside a folder match: a path under a sibling
        // such as btsold, or the bts folder itself, returns false.
        return canonical.startsWith(extBts.getCanonicalPath() + File.separator)
                || canonical.startsWith(context.getDir("bts", Context.MODE_PRIVATE).getCanonicalPath() + File.separator);
    }

    public static boolean isSDCardAvailable(int maxAvailableSize) {
        return FileUtil.isSDCardAvailable(maxAvailableSize);
    }

    public static boolean isArmPlatform() {
        return DeviceCompatibilitySetting.isArmPlatform();
    }

    public static boolean copy(InputStream inputStream, OutputStream outputStream) {
        return FileUtil.copy(inputStream, outputStream);
    }

    public static String getMD5StringOfFile(final File file) {
        return Md5Util.getMD5StringOfFile(file);
    }

    /**
     * Deletes a copied plug-in file whose own MD5 is not md5. The copy, not the download on shared
     * storage that was checked before it, is what gets deployed. Returns whether the file matched.
     */
    public static boolean deleteUnlessMd5(File file, String md5) {
        // md5 must not be null. The compare ignores case, so upper- and lower-case hex digests
        // match. If the file's digest comes back null, the check fails and the file is deleted.
        boolean matches = md5.equalsIgnoreCase(getMD5StringOfFile(file));
        if (!matches) {
            file.delete();
        }
        return matches;
    }

    public static String getMD5StringOfInputStream(final InputStream inputStream) {
        return Md5Util.getMD5StringOfInputStream(inputStream);
    }

    public static int getClientVersionCode() {
        return ApplicationInfo.getsVersionCodeInt();
    }

    protected void onPluginUpdate(String name) {
        // The controller is only set through setPluginController after construction, so this check
        // is needed.
        if (mPluginController != null) {
            mPluginController.notifyListeners(name);
        }
    }
    
    /**
     * The default response handler does nothing; subclasses override it to act on config
     * responses.
     */
    @Override
    public void onResponse(int configType, String url) {
    }

    private PluginController mPluginController;

    /**
     * The controller whose listeners onPluginUpdate notifies.
     */
    public void setPluginController(PluginController controller) {
        mPluginController = controller;
    }
}
