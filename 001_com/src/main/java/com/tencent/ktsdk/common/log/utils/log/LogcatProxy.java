/*
 * Captures the device's logcat output into a LogQueue and writes a queue out to a file.
 * getPreLogQueue fills the queue, keeping only the newest lines that fit its character limit.
 * saveLogToFile then drains it oldest first, so the usual order is fill, then save, and the queue
 * is empty afterwards.
 */
package com.tencent.ktsdk.common.log.utils.log;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatProxy {
    public static final String TAG = "LogcatProxy";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** 保存log到文件 */
    public static void saveLogToFile(LogQueue logQueue, String logFilePath) {
        File file = new File(logFilePath);
        BufferedWriter writer = null;

        try {
            // Missing parent directories are created before the file; an existing file is
            // overwritten rather than appended to, because FileWriter opens it without append
            // mode.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }

            writer = new BufferedWriter(new FileWriter(file));
            TVCommonLog.i(TAG, "logQueue.getSize()=" + logQueue.getSize()
                    + ", logQueue.getCount()=" + logQueue.getCount());
            String str;
            // dequeue returns the oldest line first, so lines land in the order logcat printed
            // them, each followed by the platform line separator.
            while ((str = logQueue.dequeue()) != null) {
                writer.write(str);
                writer.write(LINE_SEPARATOR);
            }

            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static LogQueue getPreLogQueue(LogQueue logQueue) {
        List<String> cmds = null;
        try {
            cmds = new ArrayList<String>();
            cmds.add(LOGCAT_COMMAND);
            cmds.add(LOGCAT_FORMAT_SET_OPTION);
            cmds.add(LOGCAT_THREADTIME_FORMAT);
            cmds.add(LOGCAT_ONLY_BEFORE_OPTION);
            // Runs "logcat -v threadtime -d"; -d makes logcat dump the current buffer and exit, so
            // the read loop ends instead of following the log.
            Process process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                logQueue.enqueue(line);
            }
        } catch (IOException e) {
            // On failure the queue is returned holding whatever lines were read so far.
            TVCommonLog.e(TAG, e.toString());
        }

        return logQueue;
    }

    public static final String LOGCAT_COMMAND = "logcat";
    public static final String LOGCAT_ONLY_BEFORE_OPTION = "-d";
    public static final String LOGCAT_CLEAR_BEFORE_OPTION = "-c";
    public static final String LOGCAT_FORMAT_SET_OPTION = "-v";
    public static final String LOGCAT_THREADTIME_FORMAT = "threadtime";
}
