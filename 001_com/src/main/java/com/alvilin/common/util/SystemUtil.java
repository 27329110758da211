/*
 * Process-level helpers: the create-flag constants used by the intent builders, a heap-size check
 * made once at class load, the app's current time, clearing of cache and preference files, and the
 * decision to exit the process. checkCreateForMainActivity takes a flag of the kind the builders
 * store under ALVILIN_CREATED_INTENT and opens the main page for any launch not marked internal.
 * prepareKillProcess combines sNeedKillProcess, which other code can set, with a stored plugin
 * update value and a memory check to decide whether to exit.
 */
package com.alvilin.common.util;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.d.g;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;

public class SystemUtil {
	public static final int ALVILIN_CREATED_FLAG_COMMON = 1;

	public static final int ALVILIN_CREATED_FLAG_EXTERNAL = 0;

	public static final String ALVILIN_CREATED_INTENT = "alvilin_create_flag";
	/** 96 * 1024 * 1024 */
    private static final int SIZE_96_M = 96 << 20;
    private static boolean sHeapSizeEnough;
    private static final String TAG = "SystemUtil";
    public static boolean sNeedKillProcess = false;

    static {
        // Computed once when the class loads from the heap limit the runtime allows; a 128 MB
        // limit gives true and a 64 MB limit gives false.
        sHeapSizeEnough = Runtime.getRuntime().maxMemory() >= SIZE_96_M;
    }

    /**
     * 系统当前时间
     * 
     * @return 当前时间
     */
    public static long currentTimeMillis() {
        // The time comes from TimeService.getTime(), not System.currentTimeMillis().
        long time = TimeService.getTime();
        return time;

    }

    /**
     * 非内部创建时拉起主页面activity
     * 
     * @param context
     * @param createFlag
     * @return 已拉起主页面时返回true
     */
    public static boolean checkCreateForMainActivity(Context context,
            int createFlag) {
        if (context == null) {
            return false;
        }
        LogHelper.logValue("CreateFlag: ", createFlag, TAG);
        // Any value other than 1, including ALVILIN_CREATED_FLAG_EXTERNAL (0), starts
        // NewUiMainActivity and returns true; 1 starts nothing and returns false.
        if (createFlag != SystemUtil.ALVILIN_CREATED_FLAG_COMMON) {
            context.startActivity(new Intent(context, NewUiMainActivity.class));
            return true;
        }
        return false;
    }
    
    /**
     * 清除缓存文件
     * <p>
     *        shared_prefs/metro_pref.xml <br>
     *        shared_prefs/plugin_info.xml <br>
     *        cache 目录 <br>
     * 
     */
    public static void clearCacheFiles(){
    	// All steps run in order inside one try block, so a failure in any deletion is printed and
    	// skips every step after it.
    	try{
	    	LogUtil.d(TAG, "clearCacheFiles: start");

	    	LogUtil.d(TAG, "clearCacheFiles: delete metro_pref.xml");
	    	FileUtil.deleteDirsAndFiles(FileUtil.getDefaultDataDirPath()+"/shared_prefs/metro_pref.xml");

	    	LogUtil.d(TAG, "clearCacheFiles: delete plugin_info.xml");
	    	FileUtil.deleteDirsAndFiles(FileUtil.getDefaultDataDirPath()+"/shared_prefs/plugin_info.xml");
	    	
	    	//缓存目录
	    	LogUtil.d(TAG, "clearCacheFiles: delete cache dir");
		    FileUtil.deleteDirsAndFiles(FileUtil.getDefaultCacheDataDir());
	    	
	    	//清空URL参数配置信息
	    	LogUtil.d(TAG, "clearCacheFiles: url config file");
	    	FileUtil.deleteDirsAndFiles(FileUtil.getInternalFileName(UrlParamsModel.KEY_CACHED_PARAMETERS_FILE));
	    	LogUtil.d(TAG, "clearCacheFiles: online-parameters config file");
	    	FileUtil.deleteDirsAndFiles(FileUtil.getInternalFileName("paramters.json"));
	    	
            //数据目录下的 app_* 目录
            File dataDir = FileUtil.getInternalFileDir().getParentFile();
            // Matches only names beginning with app_ in the parent of the internal files
            // directory, and each match is passed to FileUtil.deleteDirsAndFiles.
            File[] files = dataDir.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File dir, String filename) {
                    boolean result = filename.startsWith("app_");
                    return result;
                }});
            
            for(File file : files){
            	LogUtil.d(TAG, "clearCacheFiles: delete " + file.getName());
            	FileUtil.deleteDirsAndFiles(file);
            }
            
    	}catch(Throwable e){
    		e.printStackTrace();
    	}
    }

    /**
     * 堆栈空间是否足够
     * 
     * @return
     */
    public static boolean heapSizeEnough() {
        return sHeapSizeEnough;
    }

    /**
     * 适时kill process
     */
	public static void prepareKillProcess(Context context) {

        //插件 so 文件更新或需要时直接关闭进程
        int pluginSoFileUpdate = g.readInt("plugin_so_file_update", 0);

        // When the plugin_so_file_update value is 1 or either sNeedKillProcess flag is set, 0 is
        // written back under that key and the process exits at once, skipping the device and
        // memory checks below.
        if (pluginSoFileUpdate == 1 || sNeedKillProcess || com.alvilin.base.util.SystemUtil.sNeedKillProcess) {
            LogUtil.i("SystemUtil",
                    LogHelper.newBuilder("Has So FileUpdate kill process : ").append(ApplicationInfo.getProcessName()).toString());
            g.writeInt("plugin_so_file_update", 0);
            MobclickAgent.onKillProcess(context);
            System.exit(0);
            return;
        }

		// Devices not reported as safe to keep alive at exit always terminate here.
		if (!DeviceCompatibilitySetting.isNotKillProcessAtExitDevice()) {
			// 对缺省会kill进程问题的版本直接kill进程
			LogUtil.i("SystemUtil", LogHelper.newBuilder("always kill process: ").append(ApplicationInfo.getProcessName()).toString());
			MobclickAgent.onKillProcess(context);
			System.exit(0);
		} else {
			// A collection is requested first so that reclaimable garbage is less likely to be
			// counted as used memory in the check below.
			System.gc();
			Runtime runtime = Runtime.getRuntime();
			// Exits when the used heap (total minus free) reaches 80% of maxMemory. With a 128 MB
			// limit the threshold is 102.4 MB, so 110 MB in use exits and 90 MB keeps the process
			// alive.
			boolean kill = runtime.totalMemory() - runtime.freeMemory() >= runtime
					.maxMemory() * 0.8F;
			LogUtil.d("SystemUtil", "prepare kill:" + kill + " total = " + runtime.totalMemory()
					+ ", free = " + runtime.freeMemory() + ", + 0.8*max = " + runtime.maxMemory()
					* 0.8F);
			if (kill) {			
			    LogUtil.i("SystemUtil", LogHelper.newBuilder("kill process: ").append(ApplicationInfo.getProcessName()).toString());
				MobclickAgent.onKillProcess(context);
				System.exit(0);
			}
		}
	}
}
