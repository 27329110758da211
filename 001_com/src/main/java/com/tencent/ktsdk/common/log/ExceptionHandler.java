/*
 * Catches uncaught exceptions and writes a crash report file before passing control on to the
 * handler that was the default when this class loaded. The report holds app and device details, a
 * timestamp, the stack trace, and the tail of a logcat dump. Construction records package details,
 * sets the shared log directory and tag, and queues removal of files older than five days on the
 * SDK's background executor. Every report goes into that one static directory.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static String TAG = "ExceptionHandler";
    /**
     * Used when joining logcat output lines.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Cap, in characters, on the logcat text copied into one report.
     */
    private static final int MAX_LOG_MESSAGE_LENGTH = 200000;
    /**
     * Static and replaced by each constructor call, so the last instance built decides where every
     * report is written.
     */
    private static String LOG_DIR = Environment.getRootDirectory().getAbsolutePath();
    /**
     * Five days in milliseconds: 5 × 86,400,000 = 432,000,000.
     */
    private static final long LOG_OUT_TIME = 5 * 24 * 60 * 60 * 1000L;

    /**
     * One file per second, for example "20240101-120000.txt"; two crashes within the same second
     * share a name.
     */
    private static final SimpleDateFormat FILENAME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.CHINESE);
    /**
     * Captured at class load, before any instance is installed, so uncaughtException forwards to
     * the earlier handler rather than to itself.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    private String mAppName;
    private String verName;
    private int verCode;
    private String phone_model;
    private String phone_sdk;

    /**
     * If getPackageInfo throws, the version, device fields, TAG and LOG_DIR stay unset, and no
     * cleanup is queued.
     */
    public ExceptionHandler(Context ctx, String log_dir, String tag) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            mAppName = ctx.getPackageName();
            verName = pi.versionName;
            verCode = pi.versionCode;
            phone_model = Build.MODEL;
            phone_sdk = Build.VERSION.SDK;
            TAG = tag;
            LOG_DIR = log_dir;
            TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    deleteOutLogs();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            TVCommonLog.e(TAG, "Exception ", e);
        }
    }

    /**
     * Deletes every file in LOG_DIR last modified more than LOG_OUT_TIME ago. listFiles returns
     * null for a missing or unreadable directory, and the method then does nothing.
     */
    private void deleteOutLogs() {
        File dir = new File(LOG_DIR);

        try {
            final long currTime = System.currentTimeMillis();
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir.getAbsolutePath() + "/" + filename);
                    long lastModified = file.lastModified();

                    return currTime - lastModified > LOG_OUT_TIME;
                }
            });

            if (files == null) {
                return;
            }
            for (File file : files) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            TVCommonLog.e(TAG, "Exception ", e);
        }
    }

    /**
     * Runs "logcat -d", which dumps the current buffer and exits, and reads its output line by
     * line. On an IOException it returns whatever was read before the failure.
     */
    public StringBuilder getLog() {
        StringBuilder log = new StringBuilder();
        try {
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");

            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[0]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(LINE_SEPARATOR);
            }
            return log;
        } catch (IOException e) {
            TVCommonLog.e(TAG, e.toString());
        }

        return log;
    }

    /**
     * Writes the header, stack trace and separator, then flushes before the potentially slow
     * logcat read. The trace is on disk even if that read fails.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        final Writer info = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        File dir;
        try {
            dir = new File(LOG_DIR);
            // Creates the directory only when nothing exists at that path.
            if (!dir.isDirectory() && !dir.exists()) {
                dir.mkdirs();
            }

            Time time = new Time();
            time.setToNow();
            String timeString = time.format("%Y-%m-%d %H:%M:%S");

            File file = new File(LOG_DIR
                    + "/"
                    + FILENAME_FORMAT.format(new Date(System.currentTimeMillis()))
                    + ".txt");
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write("\t\r\n==================LOG=================\t\r\n");
            bw.write("APP_NAME:" + mAppName + "|APP_VERSION:" + verName + "|"
                    + String.valueOf(verCode) + "\t\r\n");
            bw.write("PHONE_MODEL:" + phone_model + "\t\r\n");
            bw.write("ANDROID_SDK:" + phone_sdk + "\t\r\n");

            bw.write(timeString + "\t\r\n");

            bw.write(info.toString());
            bw.write("\t\r\n--------------------------------------\t\r\n");
            bw.flush();
            StringBuilder log = getLog();

            // Keeps only the newest MAX_LOG_MESSAGE_LENGTH characters. Example: a
            // 250,000-character dump loses its first 50,000.
            int excessiveLen = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
            if (excessiveLen > 0) {
                log.delete(0, excessiveLen);
            }

            bw.write(log.toString());
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
            TVCommonLog.e(TAG, e);
        }

        // Runs whether or not the report was written, so the earlier handler still sees every
        // crash.
        defaultHandler.uncaughtException(thread, ex);
    }
}
