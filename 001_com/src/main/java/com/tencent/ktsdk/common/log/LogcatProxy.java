/*
 * Captures the device's logcat output into a LogQueue and writes the queued lines to a file.
 * getPreLogQueue runs "logcat -v threadtime -d" and enqueues each output line. saveLogToFile then
 * drains the same queue by dequeuing until it returns null, writing each line followed by the
 * platform line separator. The queue therefore carries the data between the two calls and is empty
 * after a save.
 */
package com.tencent.ktsdk.common.log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatProxy {
    public static final String TAG = LogcatProxy.class.getSimpleName();
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String LOGCAT_FORMAT_SET_OPTION = "-v";
    public static final String LOGCAT_THREADTIME_FORMAT = "threadtime";
    public static final String LOGCAT_ONLY_BEFORE_OPTION = "-d";
    public static final String LOGCAT_CLEAR_BEFORE_OPTION = "-c";

    public static final String LOGCAT_COMMAND = "logcat";

    public static LogQueue getPreLogQueue(LogQueue logQueue) {
        try {
            List<String> cmd = new ArrayList<String>();
            cmd.add(LOGCAT_COMMAND);

            cmd.add(LOGCAT_FORMAT_SET_OPTION);
            cmd.add(LOGCAT_THREADTIME_FORMAT);

            // With -d, logcat dumps the current buffer and exits, so the readLine loop below
            // reaches end of stream instead of waiting for new lines.
            cmd.add(LOGCAT_ONLY_BEFORE_OPTION);

            java.lang.Process process =  Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logQueue.enqueue(line);
            }
        } catch (IOException e) {
            TVCommonLog.e("TAG getLog failed", e.toString());
        }
        return logQueue;
    }

    public static void saveLogToFile(LogQueue logQueue, String filePath) {
        File file = new File(filePath);
        BufferedWriter bufferedWriter = null;
        try {
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
            // FileWriter is opened without append, so an existing file is truncated and ends up
            // holding only this dump.
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            TVCommonLog.i(TAG, "logQueue.getSize()=" + logQueue.getSize() + ", logQueue.getCount()=" + logQueue.getCount());
            String line;
            while ((line = logQueue.dequeue()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.write(LINE_SEPARATOR);
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            // Write failures are only printed; lines already dequeued are not put back, so they
            // are lost from the queue.
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is released even when a write throws.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
