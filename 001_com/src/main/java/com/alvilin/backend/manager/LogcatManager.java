/*
 * Captures the device log by running a shell command on its own thread and writes the output into
 * size-rotated text files in a logcache directory on internal or external storage, then uploads
 * those files on request. Control runs through messages on a dedicated HandlerThread. A begin
 * message stops any earlier capture, wipes both cache directories and starts the reader thread,
 * and a cancel queued one interval later ends the capture unless an upload is under way. While
 * capturing, a check each minute restarts everything once free space is 15 MiB or less, and a
 * one-second tick reports elapsed time. State, file name and upload result are pushed to
 * registered callbacks.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;
import app.account.AccountApi;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.backend.CatchLogcatCallback;
import com.alvilin.backend.ListenerList;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Runnable so the manager itself is the body of catchThread, which shares the stream,
 * process and state fields with the handler thread.
 */
public class LogcatManager extends BaseManager implements Runnable {

	private static final String TAG = "LogcatManager";

	/**
	 * 打开和更新文件，抓取logcat log
	 */
	private static final int MSG_BEGIN_CATCH_LOGCAT = 0x6001;
	/**
	 * 将logcat log上传到服务器
	 */
	private static final int MSG_UPLOAD_LOGCAT_TO_SERVER = 0x6002;
	/**
	 * 取消本次抓取
	 */
	private static final int MSG_CANCEL_CATCH_LOGCAT = 0x6003;
	/**
	 * 检测抓log过程中 磁盘空间是否不足
	 */
	private static final int MSG_CHECK_DISK_SHORTAGE = 0x6004;
	/**
	 * 处理磁盘空间不足逻辑
	 */
	private static final int MSG_DISK_SHORTAGE = 0x6005;
	/**
	 * 将计时的时间通知给回调
	 */
	private static final int MSG_REFRESH_TICK_TIME = 0x6006;

	/**
	 * Values passed unchanged to every callback through notifyState; the handler moves between
	 * them, and run sets CATCHING or DISK_SHORTAGE.
	 */
	private static final int STATE_LOGCAT_IDLE = 1;
	private static final int STATE_LOGCAT_CATCHING = 2;
	private static final int STATE_LOGCAT_UPLOADING = 3;
	private static final int STATE_LOGCAT_UPLOADED = 4;
	private static final int STATE_LOGCAT_FINISHED = 5;
	private static final int STATE_LOGCAT_DISK_SHORTAGE = 6;

	/**
	 * 抓取logcat的时长，到时取消本次抓取
	 */
	static int rotateIntervalMs = 60 * 60 * 1000;

	/**
	 * Run through Runtime.exec; each line of its standard output is written to the current log
	 * file.
	 */
	static String command = "logcat -v time";
	/**
	 * Rotation threshold compared against characters written, 2 * 1024 * 1024 = 2,097,152.
	 */
	static int maxFileSize = 1024 * 1024 * 2;

	/**
	 * Opened by run on catchThread and closed by stopCatchLogcat on the handler thread; the fields
	 * keep their old references after closing.
	 */
	private Process logcatProcess = null;
	private BufferedReader logReader = null;
	private FileOutputStream logOutput = null;
	private String currentFileName;
	private String uploadedFileName;

	private int state = STATE_LOGCAT_IDLE;
	/**
	 * Seconds counter for the tick message, formatted and sent to callbacks once per second and
	 * cleared by resetTickCount.
	 */
	private int tickCount;

	private final ListenerList callbacks = new ListenerList();
	private Handler handler;
	private Thread catchThread;
	private BackendService service;
	/**
	 * Set when a capture starts and sent with every uploaded file of that capture.
	 */
	private long startTime;

	/**
	 * Records the location of the most recent createLogFile attempt; rotation, the disk check and
	 * the upload all read it.
	 */
	private boolean useSdcard = true;

	public LogcatManager(BackendService service) {
		this.service = service;
	}

	@Override
	protected void init() {
		// Starts the worker HandlerThread only once, so repeated init calls reuse the same looper.
		if (handler == null) {
			HandlerThread logcatThread = LogHelper.startHandlerThread("logcat_Task_Thread");
			handler = new LogcatHandler(logcatThread.getLooper());
		}
	}

	@Override
	protected Handler getHandler() {
		if (handler == null) {
			if (handler == null) {
				HandlerThread logcatThread = LogHelper.startHandlerThread("logcat_Task_Thread");
				handler = new LogcatHandler(logcatThread.getLooper());
			}
		}
		return handler;
	}

	public void beginCatchLogcat() {
		// Dropping the pending cancel first restarts the one-hour window, so a second begin call
		// does not inherit the earlier deadline.
		getHandler().removeMessages(MSG_CANCEL_CATCH_LOGCAT);
		sendMessageDelayed(MSG_BEGIN_CATCH_LOGCAT, 0);
		sendMessageDelayed(MSG_CANCEL_CATCH_LOGCAT, rotateIntervalMs);
	}

	public void loadConfig() {
		OnlineParamsLoader.readParamConfig(new LogcatConfigParser(this, "new_logcat_config", true));
		OnlineParamsLoader.readParamConfig(new LogcatCommandParser(this, "logcat_filter", true));
	}

	/**
	 * 执行上传log动作
	 */
	public void uploadLogcat() {
		sendMessageDelayed(MSG_UPLOAD_LOGCAT_TO_SERVER, 0);
	}

	/**
	 * Body of catchThread: picks a storage location, then copies the command output line by line
	 * until the stream ends or an exception occurs.
	 */
	@Override
	public void run() {
		FileOutputStream tempOutput = null;
		try {
			LogUtil.i(TAG, "command :" + command);
			logcatProcess = Runtime.getRuntime().exec(command);
			InputStream logcatInput = logcatProcess.getInputStream();
			startTime = TimeService.getTime();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd_HH:mm");
			String time = timeFormat.format(new Date(startTime));
			int index = 1;
			String modleStr = android.os.Build.MODEL;
			String versionStr = android.os.Build.VERSION.RELEASE;

			// The name ends in a running index, so rotation gives "..._1.txt", "..._2.txt" and so
			// on under the same start minute.
			String fileName = modleStr + "_" + versionStr + "_" + time + "_" + index + ".txt";

			try {
				long internalSize = FileUtil.getUsableSpace(FileUtil.getInternalFileDir());
				File logFile = null;
				if (FileUtil.isSDCardMounted()) {
					long sdcardSize = FileUtil.getUsableSpace(FileUtil.getExternalStorageDirectory());
					// With both stores available and internal free space above 15,728,640 bytes,
					// the larger store wins, and a failed external create falls back to internal.
					// With internal at or below that threshold, only external is tried, and only
					// if it has more than that much free.
					if (internalSize > 15 * 1024 * 1024) {
						if (sdcardSize > internalSize) {
							logFile = createLogFile(true, fileName);
							if (logFile == null) {
								logFile = createLogFile(false, fileName);
							}
						} else {
							logFile = createLogFile(false, fileName);
						}
					} else if (sdcardSize > 15 * 1024 * 1024) {
						logFile = createLogFile(true, fileName);
					}
				} else {
					if (internalSize > 15 * 1024 * 1024) {
						logFile = createLogFile(false, fileName);
					}
				}
				if (logFile == null) {
					tempOutput = null;
				} else {
					tempOutput = new FileOutputStream(logFile, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			logOutput = tempOutput;
			// No usable file: callbacks receive the shortage state, and the process already
			// started is left for the next stop to destroy.
			if (logOutput == null) {
				state = STATE_LOGCAT_DISK_SHORTAGE;
				resetTickCount();
				notifyState(state);
				return;
			}
			logReader = new BufferedReader(new InputStreamReader(logcatInput));

			String line;
			int writeCount = 0;

			// The disk check starts one minute in and reschedules itself; the tick starts at once.
			sendMessageDelayed(MSG_CHECK_DISK_SHORTAGE, 1 * 60 * 1000);
			state = STATE_LOGCAT_CATCHING;
			notifyState(state);
			sendMessageDelayed(MSG_REFRESH_TICK_TIME, 0);

			while ((line = logReader.readLine()) != null) {
				line = line + "\n";
				// After 2,097,152 characters the next line closes the file and opens the next
				// index in the same location, for example "_1.txt" to "_2.txt".
				if (writeCount < maxFileSize) {
					logOutput.write(line.getBytes());
				} else {
					logOutput.flush();
					logOutput.close();
					index++;
					fileName = modleStr + "_" + versionStr + "_" + time + "_" + index + ".txt";
					File newFile = createLogFile(useSdcard, fileName);
					if (newFile != null) {
						logOutput = new FileOutputStream(newFile, true);
						logOutput.write(line.getBytes());
					} else {
						// If the next file cannot be created, an immediate cancel goes to the
						// handler thread, which stops the process and resets the state to idle.
						sendMessageDelayed(MSG_CANCEL_CATCH_LOGCAT, 0);
					}
					writeCount = 0;
				}
				// Counts characters of the line including its newline, not encoded bytes.
				writeCount += line.length();
			}
			logOutput.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (logReader != null) {
					logReader.close();
				}
				if (logOutput != null) {
					logOutput.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void registerCallback(CatchLogcatCallback callback) {
		// When register returns false nothing is replayed; otherwise the new callback at once
		// receives the current state and, if set, the file being uploaded.
		if (!callbacks.register(callback)) {
			return;
		}
		notifyState(state);
		if (!StringUtil.isEmpty(currentFileName)) {
			notifyCurrentFile(currentFileName);
		}
	}

	public void unregisterCallback(CatchLogcatCallback callback) {
		callbacks.unregister(callback);
	}

	private void notifyState(int state) {
		// The try wraps the whole loop, so a listener that throws stops delivery to the listeners
		// after it.
		try {
			for (IInterface listener : callbacks.getListeners()) {
				((CatchLogcatCallback) listener).setLogLevel(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void notifyCurrentFile(String currentFileName) {
		try {
			for (IInterface listener : callbacks.getListeners()) {
				((CatchLogcatCallback) listener).onLogLine(currentFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void notifyUploadResult(String resultFileName, boolean success) {
		try {
			for (IInterface listener : callbacks.getListeners()) {
				((CatchLogcatCallback) listener).setLogEnabled(resultFileName, success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetTickCount() {
		tickCount = 0;
		// Removing the pending message stops the tick loop, because only its own handling
		// reschedules it.
		handler.removeMessages(MSG_REFRESH_TICK_TIME);
	}

	private void stopCatchLogcat() {
		try {
			// The disk check is cancelled first so it cannot restart a capture that is being torn
			// down; destroying the process before closing the reader lets catchThread leave its
			// read.
			handler.removeMessages(MSG_CHECK_DISK_SHORTAGE);
			if (logcatProcess != null) {
				LogUtil.i(TAG, "destory mLogcatProc @@@@@");
				logcatProcess.destroy();
			}

			if (logOutput != null) {
				LogUtil.i(TAG, "close mLogOut @@@@@");
				logOutput.flush();
				logOutput.close();
			}

			if (logReader != null) {
				LogUtil.i(TAG, "close mLogReader @@@@@");
				logReader.close();
			}

			if (catchThread != null) {
				LogUtil.i(TAG, "interrupt mCatchLogcatThread @@@@@");
				catchThread.interrupt();
			}

			LogUtil.i(TAG, "stop catch logcat @@@@@@@@@@@");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearLogCacheFiles() {
		try {
			// Both locations are wiped no matter which one the last capture used.
			clearLogCacheDir(FileUtil.getInternalFileDir().getAbsolutePath());
			clearLogCacheDir(FileUtil.getExternalStorageDirectory().getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearLogCacheDir(String dir) {
		if (!StringUtil.isEmpty(dir)) {
			String filePath = null;
			if (!dir.endsWith("/")) {
				filePath = LogHelper.concat(dir,"/logcache");
			} else {
				filePath = LogHelper.concat(dir,"logcache");
			}
			LogUtil.i(TAG, "deleteLogCacheFile file path :" + filePath);
			File tempFile = new File(filePath);
			if (tempFile.exists()) {
				FileUtil.deleteFilesInDir(tempFile);
			}
		}
	}

	/**
	 * 获取logcat log文件的存放路径
	 */
	private String getLogCacheDir(boolean isExternal) {
		String logCacheDir = null;
		if (isExternal) {
			logCacheDir = FileUtil.getExternalStorageDirectory().getAbsolutePath();
		} else {
			logCacheDir = FileUtil.getInternalFileDir().getAbsolutePath();
		}
		if (StringUtil.isEmpty(logCacheDir)) {
			return null;
		}
		// Either form of the base path gives the same result, for example "/a/b" and "/a/b/" both
		// become "/a/b/logcache".
		if (!logCacheDir.endsWith("/")) {
			return LogHelper.concat(logCacheDir,"/logcache");
		}
		return LogHelper.concat(logCacheDir,"logcache");
	}

	private File createLogFile(boolean isExternal, String fileName) {
		// Sets useSdcard even when creation then fails, so a failed external try followed by an
		// internal one leaves it false.
		useSdcard = isExternal;
		String logCacheDir = getLogCacheDir(isExternal);
		if (logCacheDir == null) {
			return null;
		}
		File tempFile = new File(logCacheDir);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		File logFile = new File(LogHelper.concat3(logCacheDir,"/",fileName));
		// An existing file with the same name is returned as is and later opened in append mode;
		// null comes back only for an empty base path or a failed create.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				logFile = null;
			}
		}
		return logFile;
	}

	@Override
	protected void release() {
		if (handler != null) {
			// Drops every queued message, then quits the worker looper, but never the main looper.
			handler.removeCallbacksAndMessages(null);
			Looper looper = handler.getLooper();
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected String getMessageName(int what) {
		// Maps each message code to its constant name, or MSG_UNKNOW for any other code.
		switch (what) {
		case MSG_BEGIN_CATCH_LOGCAT:
			return "MSG_BEGIN_CATCH_LOGCAT";
		case MSG_UPLOAD_LOGCAT_TO_SERVER:
			return "MSG_UPLOAD_LOGCAT_TO_SERVER";
		case MSG_CANCEL_CATCH_LOGCAT:
			return "MSG_CANCEL_CATCH_LOGCAT";
		case MSG_CHECK_DISK_SHORTAGE:
			return "MSG_CHECK_DISK_SHORTAGE";
		case MSG_DISK_SHORTAGE:
			return "MSG_DISK_SHORTAGE";
		case MSG_REFRESH_TICK_TIME:
			return "MSG_REFRESH_TICK_TIME";
		}
		return "MSG_UNKNOW";
	}

	final class LogcatHandler extends Handler {

		public LogcatHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BEGIN_CATCH_LOGCAT:
				// The previous capture is stopped and its files deleted before the new thread
				// starts, so each capture begins with an empty cache directory.
				stopCatchLogcat();
				clearLogCacheFiles();
				catchThread = new Thread(LogcatManager.this);
				catchThread.start();
				break;

			case MSG_UPLOAD_LOGCAT_TO_SERVER:
				// Capture is stopped before upload, so the files are closed and no longer growing
				// while they are read.
				state = STATE_LOGCAT_UPLOADING;
				resetTickCount();
				notifyState(state);

				stopCatchLogcat();
				state = STATE_LOGCAT_UPLOADED;
				notifyState(state);

				// Only the directory of the last used location is uploaded, and every regular file
				// in it is sent in turn.
				String cacheDir = getLogCacheDir(useSdcard);
				if (!StringUtil.isEmpty(cacheDir)) {
					File dirFile = new File(cacheDir);
					if (dirFile.exists()) {
						File[] files = dirFile.listFiles();
						boolean lastFile = false;
						for (int i = 0; i < files.length; i++) {
							if (files[i] == null || !files[i].exists() || !files[i].isFile()) {
								continue;
							}
							currentFileName = files[i].getName();
							lastFile = i == files.length - 1;
							notifyCurrentFile(currentFileName);
							String currentFilePath = files[i].getAbsolutePath();
							int totalCount = files.length;
							long startTime = LogcatManager.this.startTime;
							// 每个文件最多尝试上传3次
							boolean success = false;
							// A file counts as uploaded once a call returns anything other than
							// -1; after three -1 results it is skipped.
							for (int j = 0; j < 3; j++) {
								int ret = AccountApi.uploadLogFile(currentFilePath, AccountApi.getUuid(service),
										totalCount, startTime);
								LogHelper.logValue("uploadFileToServer response :", ret, TAG);
								if (ret != -1) {
									success = true;
									break;
								}
							}
							if (success) {
								uploadedFileName = currentFileName;
							}
							// After the last directory entry, callbacks get the name of the last
							// successful file with true, or with false when none succeeded; both
							// names are then cleared.
							if (lastFile) {
								if (!StringUtil.isEmpty(uploadedFileName)) {
									notifyUploadResult(uploadedFileName, true);
								} else {
									notifyUploadResult(uploadedFileName, false);
								}
								currentFileName = null;
								uploadedFileName = null;
							}

						}
					}
				}

				// After upload the cache is wiped and the state ends at FINISHED, with no new
				// capture started.
				state = STATE_LOGCAT_FINISHED;
				notifyState(state);
				clearLogCacheFiles();
				break;

			case MSG_CANCEL_CATCH_LOGCAT:
				// A cancel that arrives during an upload is ignored, leaving the upload to finish
				// on its own.
				if (state != STATE_LOGCAT_UPLOADING && state != STATE_LOGCAT_UPLOADED) {
					stopCatchLogcat();
					clearLogCacheFiles();
	
					state = STATE_LOGCAT_IDLE;
					resetTickCount();
					notifyState(state);
				}
				break;

			case MSG_CHECK_DISK_SHORTAGE:
				long size;
				// When external storage is selected but not mounted, size becomes -1, which counts
				// as a shortage.
				if (useSdcard) {
					if (FileUtil.isSDCardMounted()) {
						size = FileUtil.getUsableSpace(FileUtil.getExternalStorageDirectory());
					} else {
						size = -1L;
					}
				} else {
					size = FileUtil.getUsableSpace(FileUtil.getInternalFileDir());
				}

				LogUtil.i(TAG, "use Sdcard :" + useSdcard + " size :" + (size));
				if (size > 15 * 1024 * 1024) {
					sendEmptyMessageDelayed(MSG_CHECK_DISK_SHORTAGE, 1 * 60 * 1000);
				} else {
					sendEmptyMessageDelayed(MSG_DISK_SHORTAGE, 0);
				}
				break;

			case MSG_DISK_SHORTAGE:
				// A shortage restarts capture from scratch: files are wiped, and the old deadline
				// is replaced by a fresh begin and a new one-hour cancel.
				stopCatchLogcat();
				clearLogCacheFiles();
				removeMessages(MSG_CANCEL_CATCH_LOGCAT);
				sendEmptyMessageDelayed(MSG_BEGIN_CATCH_LOGCAT, 0);
				sendEmptyMessageDelayed(MSG_CANCEL_CATCH_LOGCAT, rotateIntervalMs);
				break;

			case MSG_REFRESH_TICK_TIME:
				// The formatted elapsed time goes to each listener's onLogFinished, then the
				// counter moves on one and the message is queued again in 1000 ms.
				String formattedTick = DateTimeUtil.getTimeFormatString(tickCount);

				try {
					for (IInterface listener : callbacks.getListeners()) {
						((CatchLogcatCallback) listener).onLogFinished(formattedTick);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tickCount++;
				sendEmptyMessageDelayed(MSG_REFRESH_TICK_TIME, 1000);
				break;
			}
		}
	}

}
