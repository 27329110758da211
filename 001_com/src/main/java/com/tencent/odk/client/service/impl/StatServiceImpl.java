/*
 * Collects analytics calls and runs their work on one background handler thread. The constructor
 * queues a setup task first. That task loads user, device and id state, reports the stored-record
 * count, prunes old rows and starts the stored-event sender, then sets the init flag. The tracking
 * methods check their arguments on the caller's thread and post a task that does nothing unless
 * that flag is set. Those tasks build an event JSON string and pass it to sendEvent; several drop
 * it with a report when it exceeds the configured byte limit. Failures are logged and reported,
 * not thrown.
 */
package com.tencent.odk.client.service.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.odk.StatAccount;
import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.dao.SqliteDao;
import com.tencent.odk.client.repository.CustomEventRepository;
import com.tencent.odk.client.repository.DeviceRepository;
import com.tencent.odk.client.repository.PageRepository;
import com.tencent.odk.client.repository.SystemConfigRepository;
import com.tencent.odk.client.repository.UserRepository;
import com.tencent.odk.client.service.event.AdditionEvent;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.GameUserEvent;
import com.tencent.odk.client.service.event.MonitorStatEvent;
import com.tencent.odk.client.service.event.PageView;
import com.tencent.odk.client.service.exception.OdkErrorReportHelper;
import com.tencent.odk.client.utils.ODKLog;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ODK 的外部调用服务对象.
 * 
 */
public class StatServiceImpl {
	/**
	 * Holds the application context, or the caller's context when that is null. It is set once by
	 * the constructor and used by every queued task in place of their context arguments, so it is
	 * null until the first getInstance call.
	 */
	private static Context sAppContext;

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile StatServiceImpl sInstance = null;

	/**
	 * Written on the handler thread by GetOmgidRunnable and read on caller threads, hence
	 * volatile. It stays empty until a non-empty stored id is loaded.
	 */
	private volatile String mOmgId = "";
	/**
	 * Updated only when the stored id for mOmgId is also non-empty, so it can keep an older value
	 * or stay empty.
	 */
	private volatile String mOmgBizId = "";
	/**
	 * The single worker thread. Queued tasks run on it one at a time in post order, which
	 * serializes all repository and database work.
	 */
	private HandlerThread mHandlerThread = new HandlerThread("odk_handler_thread");

	/**
	 * Bound to mHandlerThread's looper in the constructor, so the thread must be started before
	 * this is created.
	 */
	private Handler mHandler;

	/**
	 * Setup is the first task posted, so later tasks see its final value. It stays false after a
	 * failed setup, and every tracking task then does nothing.
	 */
	private AtomicBoolean mInitCompleted = new AtomicBoolean(false);

	/**
	 * Kept as one instance so that getOmgId can remove a queued copy before posting it again.
	 */
	private Runnable mGetOmgidRunnable = new GetOmgidRunnable();

	// sdk的整体初始化在子线程中，失败的时候需要发boss包
	private class DelayedLoadRunnable implements Runnable {

		/**
		 * Runs first on the handler thread. An exception at any step skips the remaining steps,
		 * reports code 1001 and leaves the flag false, so the service stays off.
		 */
		@Override
		public void run() {
			try {
				SqliteDao dao = SqliteDao.getInstance(sAppContext);
				// 先初始化user
				UserRepository.init(sAppContext);
				// 再初始化device
				DeviceRepository.init(sAppContext);
				// 然后同步初始化omgid
				mGetOmgidRunnable.run();

				// 发送数据库保存的数据量统计
				long count = dao.queryEventCount(sAppContext);
				// Reports how many events the database holds at start, counted before
				// clearOverData prunes rows.
				sendRecordNumber(sAppContext, count);

				// 删除超时数据
				SqliteDao.getInstance(sAppContext).clearOverData(sAppContext);

				// 尝试发送一次SQLite中存储的消息
				Thread t = StoredEventThread.getInstance(sAppContext);
				// A Thread can be started only once, so it is started only when it is not already
				// running.
				if (t != null && !t.isAlive()) {
					t.start();
				}

				ODKLog.i("init completed, appkey is " + UserRepository.getKy(sAppContext) + " channel is " + UserRepository.getCh(sAppContext) + " , sdk version is 3.1.0");
				// Set last, so tasks see true only after every step above has succeeded.
				mInitCompleted.set(true);
			} catch (Exception e) {
				ODKLog.e("init", e);
				ODKLog.e("init failed, odk will be disabled");
				OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 1001, "init " + e.toString());
				// 初始化失败
				mInitCompleted.set(false);
			}
		}

	}

	// 获取omgid
	private class GetOmgidRunnable implements Runnable {

		@Override
		public void run() {
			// Copies the stored ids into the volatile fields; an empty stored id leaves both
			// fields unchanged. Setup calls it directly and getOmgId posts it later. Errors are
			// reported with code 8001 and not thrown.
			try {
				// 获取本地存储的omgid

				String omgidString = UserRepository.getOmgId(sAppContext);
				String omgBizId = UserRepository.getOmgBizId(sAppContext);

				if (!TextUtils.isEmpty(omgidString)) {
					mOmgId = omgidString;
					if(!(TextUtils.isEmpty(omgBizId))){
						mOmgBizId = omgBizId ;
					}
				}

				} catch (Exception e) {
					OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "get local omgid " + e.toString());
					ODKLog.e("get omgid", e);
				}
			} // run()
	}  // GetOmgid

		/**
		 * A null context throws before any thread starts. Otherwise the worker thread is started
		 * before the Handler is built, because the Handler needs its looper. Later errors are
		 * logged and reported rather than thrown.
		 */
		private StatServiceImpl(Context context) {
			if (context == null) {
				ODKLog.e("ODK init The Context can not be null!");
				throw new IllegalArgumentException("init context is null");
			}
			mHandlerThread.start();

			mHandler = new Handler(mHandlerThread.getLooper());

			try {
				Context app = context.getApplicationContext();
				if (app == null) {
					ODKLog.w("ODK init The application is null, use customer context");
					sAppContext = context;
				} else {
					sAppContext = app;
				}

				// 开始延迟加载
				mHandler.post(new DelayedLoadRunnable());

				// 设置自定义的UncaughtExceptionHandler
				final Thread.UncaughtExceptionHandler oriHandler = Thread.getDefaultUncaughtExceptionHandler();
				ODKUncaughtExceptionHandler eh = new ODKUncaughtExceptionHandler(sAppContext, oriHandler);
				Thread.setDefaultUncaughtExceptionHandler(eh);
			} catch (Exception e) {
				OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 1001, "init " + e.toString());
				ODKLog.e("odk init", e);
				ODKLog.e("init failed, odk will be disabled");
			}

		}

		/**
		 * StatService 的单例模式函数，用户获取和初始化StatService
		 * 
		 * @param context
		 *            上下文对象
		 * @return StatServiceImpl单例对象
		 * @exception IllegalArgumentException 当Context为空时，抛出异常
		 */
		public static StatServiceImpl getInstance(Context context) {

			// Uses double-checked locking. The context matters only on the call that creates the
			// instance; later calls ignore it.
			if (sInstance == null) {
				synchronized (StatServiceImpl.class) {
					if (sInstance == null) {
						sInstance = new StatServiceImpl(context);
					}
				}
			}
			return sInstance;
		}

		/**
		 * True only after setup has finished without error.
		 */
		public boolean inited() {
			return mInitCompleted.get();
		}

		/**
		 * Returns the current value at once, possibly empty. When it is empty a reload is queued,
		 * and the result shows up on a later call. Removing callbacks before posting keeps at most
		 * one reload queued.
		 */
		public String getOmgId() {
			if (TextUtils.isEmpty(mOmgId)) {
				mHandler.removeCallbacks(mGetOmgidRunnable);
				mHandler.post(mGetOmgidRunnable);
			}

			return mOmgId;
		}

		/**
		 * Never triggers a reload; the value only changes when the id is reloaded.
		 */
		public String getOmgBizId(){
			return mOmgBizId ;
		}
		/**
		 * The context argument is unused, and the page is recorded against sAppContext. An empty
		 * name is rejected on the caller's thread.
		 */
		public void trackBeginPage(final Context context, final String pageName) {

			if (TextUtils.isEmpty(pageName)) {
				ODKLog.e("trackBeginPage page name can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							PageRepository.accessPage(sAppContext, pageName);
							UserRepository.beginPage(sAppContext);
						} catch (Throwable e) {
							// 不向外抛异常，仅仅在内部处理
							ODKLog.e("trackBeginPage", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "trackBeginPage " + pageName + " " + e.toString());
						}
					}
				}
			});

		}

		/**
		 * Gets its value from PageRepository.exitPage for the same page name. A non-negative
		 * result becomes the PageView, and a negative result sends no event.
		 */
		public void trackEndPage(final Context context, final String pageName) {

			if (TextUtils.isEmpty(pageName)) {
				ODKLog.e("trackEndPage page name can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							long du = PageRepository.exitPage(sAppContext, pageName);
							if (du >= 0) {
								PageView e = new PageView(sAppContext, pageName, du);
								String strEvent = e.toJSONString();
								sendEvent(sAppContext, strEvent);
							}

						} catch (Throwable e) {
							// 不向外抛异常，仅仅在内部处理
							ODKLog.e("trackEndPage", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "trackEndPage " + pageName + " " + e.toString());
						}

					}
				}
			});

		}

		/**
		 * Builds a user-exception event from the throwable and its message. If the JSON exceeds
		 * getMaxEventLength in bytes, the event is dropped and code 3001 is reported instead. For
		 * example, with a limit of 4096, a 5000-byte string is not queued.
		 */
		public void reportException(final Context context, final Throwable ex) {
			if (ex == null) {
				ODKLog.e("reportException exception can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							ErrorEvent e = new ErrorEvent(sAppContext, ErrorType.USER_EXCEPTION, ex.getMessage(), ex, null);
							String strEvent = e.toJSONString();
							// getBytes uses the platform default charset, so a multi-byte
							// character counts as more than one byte.
							if (strEvent.getBytes().length > SystemConfigRepository.getMaxEventLength(sAppContext)) {
								ODKLog.e("reportException exception is too long " + ex.toString());
								OdkErrorReportHelper.reportErrorToBoss(sAppContext, null, 3001, "reportException too long " + ex.toString()
										+ " msg:" + ex.getMessage());
							} else {
								sendEvent(sAppContext, strEvent);
							}
						} catch (Throwable e) {
							ODKLog.e("reportException", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportException " + e.toString());

						}
					}
				}
			});

		}

		/**
		 * Applies the same size check as reportException, but the event carries only the text and
		 * no throwable.
		 */
		public void reportError(final Context context, final String err) {
			if (TextUtils.isEmpty(err)) {
				ODKLog.e("reportError err can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							ErrorEvent e = new ErrorEvent(sAppContext, ErrorType.USER_MSG, err, null, null);
							String strEvent = e.toJSONString();
							if (strEvent.getBytes().length > SystemConfigRepository.getMaxEventLength(sAppContext)) {
								ODKLog.e("reportError error is too long " + err);
								OdkErrorReportHelper.reportErrorToBoss(sAppContext, null, 3001, "reportError too long " + err.substring(0, 100));
							} else {
								sendEvent(sAppContext, strEvent);
							}
						} catch (Throwable e) {
							ODKLog.e("reportError", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportError " + err + " " + e.toString());

						}
					}
				}
			});

		}

		/**
		 * Sends a custom event at once with no argument array, storing intervalSeconds through
		 * setDu instead of timing a begin and end call.
		 */
		public void trackCustomKVTimeIntervalEvent(final Context context, final int intervalSeconds, final String event_id, final Properties prop) {
			if (TextUtils.isEmpty(event_id)) {
				ODKLog.e("trackCustomKVTimeIntervalEvent event_id can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							CustomEvent event = new CustomEvent(sAppContext, event_id, null, prop);
							event.setDu(intervalSeconds);
							String strEvent = event.toJSONString();
							byte[] bytes = strEvent.getBytes();
							if (bytes.length > SystemConfigRepository.getMaxEventLength(sAppContext)) {
								ODKLog.e("trackCustomKVTimeIntervalEvent " + event_id + " too long can not report");
								OdkErrorReportHelper.reportErrorToBoss(sAppContext, null, 3001, "trackCustomKVTimeIntervalEvent " + event_id
										+ " too long, length = " + bytes.length);
							} else {
								sendEvent(sAppContext, strEvent);
							}
						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "trackCustomKVTimeIntervalEvent " + event_id + " " + e.toString());
						}
					}
				}
			});

		}

		/**
		 * Only records a begin entry under a key built from the id, arguments and properties; this
		 * method sends nothing.
		 */
		public void trackCustomBeginEvent(final Context context, final String event_id, final String[] argArray, final Properties prop) {
			if (TextUtils.isEmpty(event_id)) {
				ODKLog.e("trackCustomBeginEvent event_id can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							String key = CustomEvent.generateEventKey(event_id, argArray, prop);
							CustomEventRepository.eventBegin(sAppContext, key);
						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "trackCustomBeginEvent " + event_id + " " + e.toString());
						}
					}
				}
			});

		}

		/**
		 * Builds the event from the id, arguments and properties and sends it, subject to the same
		 * byte limit as the other custom event.
		 */
		public void trackCustomEndEvent(final Context context, final String event_id, final String[] argArray, final Properties prop) {
			if (TextUtils.isEmpty(event_id)) {
				ODKLog.e("trackCustomEndEvent event_id can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							CustomEvent event = new CustomEvent(sAppContext, event_id, argArray, prop);
							String strEvent = event.toJSONString();
							byte[] bytes = strEvent.getBytes();
							if (bytes.length > SystemConfigRepository.getMaxEventLength(sAppContext)) {
								ODKLog.e("trackCustomEndEvent " + event_id + " too long can not report");
								OdkErrorReportHelper.reportErrorToBoss(sAppContext, null, 3001, "trackCustomEndEvent " + event_id
										+ " too long , length = " + bytes.length);
							} else {
								sendEvent(sAppContext, strEvent);
							}
						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "trackCustomEndEvent " + event_id + " " + e.toString());
						}
					}
				}
			});

		}

		/**
		 * Stores the number through UserRepository.setQq, then sends an AdditionEvent built from
		 * sAppContext.
		 */
		public void reportQQ(final Context context, final String qq) {
			if (TextUtils.isEmpty(qq)) {
				ODKLog.w("qq num is null or empty.");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							UserRepository.setQq(qq);
							AdditionEvent e = new AdditionEvent(sAppContext);
							String strEvent = e.toJSONString();
							sendEvent(sAppContext, strEvent);
						} catch (Throwable e) {
							ODKLog.e("reportQQ", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportQQ " + e.toString());

						}
					}
				}
			});
		}

		/**
		 * Rejects a null account or an empty account string up front, then stores the string with
		 * the same setQq call as reportQQ. Here the init check sits inside the try, and the event
		 * is sent with sAppContext's application context.
		 */
		public void reportAccount(final Context context, final StatAccount account) {
			if (null == account || null == account.getAccount() || account.getAccount().length() <= 0) {
				ODKLog.w("account is null or empty.");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (mInitCompleted.get()) {
							UserRepository.setQq(account.getAccount());
							AdditionEvent e = new AdditionEvent(sAppContext);
							String strEvent = e.toJSONString();
							sendEvent(sAppContext.getApplicationContext(), strEvent);
						}
					} catch (Throwable e) {
						ODKLog.e("reportAccount", e);
						OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportAccount " + account.getAccount() + " " + e.toString());

					}
				}
			});
		}

		/**
		 * Only the monitor and its interface name are checked for null on the caller's thread.
		 */
		public void reportAppMonitorStat(final Context context, final StatAppMonitor appMonitor) {
			if (appMonitor == null) {
				ODKLog.e("The StatAppMonitor of StatService.reportAppMonitorStat() can not be null!");
				return;
			}

			if (appMonitor.getInterfaceName() == null) {
				ODKLog.e("The interfaceName of StatAppMonitor on StatService.reportAppMonitorStat() can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							MonitorStatEvent e = new MonitorStatEvent(sAppContext, appMonitor);
							String strEvent = e.toJSONString();
							sendEvent(sAppContext, strEvent);
						} catch (Throwable e) {
							ODKLog.e("reportAppMonitorStat", e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportAppMonitorStat " + appMonitor.getInterfaceName() + e.toString());

						}
					}
				}
			});
		}
		/**
		 * Has no arguments to check. The reset runs in queue order, after any tracking work posted
		 * earlier.
		 */
		public void startNewSession(final Context context) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							UserRepository.resetSi(sAppContext);
						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "startNewSession " + e.toString());
						}
					}
				}
			});
		}

		/**
		 * Uses the context's class name as the page name. The queued task calls trackBeginPage,
		 * which posts again, so the page work runs after everything queued by then. The init flag
		 * is checked on both hops.
		 */
		public void onResume(final Context context) {
			if (context == null) {
				ODKLog.e("onResume context can not be null!");
				return;
			}

			final String name = context.getClass().getName();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (mInitCompleted.get()) {
							trackBeginPage(sAppContext, name);
						}
					} catch (Throwable e) {
						ODKLog.e(e.getMessage(), e);
						OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "onResume " + e.toString());
					}
				}
			});

		}

		/**
		 * Only null is checked on the caller's thread. A null or empty account is found on the
		 * worker thread, where it is logged and no report is sent.
		 */
		public void reportGameUser(final Context context, final StatGameUser gameUser) {
			if (gameUser == null) {
				ODKLog.e("The gameUser of StatService.reportGameUser() can not be null!");
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							if (gameUser.getAccount() != null && gameUser.getAccount().length() > 0) {
								GameUserEvent e = new GameUserEvent(sAppContext, gameUser);
								String strEvent = e.toJSONString();
								sendEvent(sAppContext, strEvent);
							} else {
								ODKLog.e("The account of gameUser on StatService.reportGameUser() can not be null or empty!");
							}

						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "reportGameUser " + e.toString());
						}
					}
				}
			});
		}

		/**
		 * Mirrors onResume: the class name goes to trackEndPage, which posts a second task.
		 * Because both hops are FIFO, a pause is handled after a resume that was called before it.
		 */
		public void onPause(Context context) {
			if (context == null) {
				ODKLog.e("onPause context can not be null");
				return;
			}

			final String name = context.getClass().getName();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mInitCompleted.get()) {
						try {
							trackEndPage(sAppContext, name);
						} catch (Throwable e) {
							ODKLog.e(e.getMessage(), e);
							OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "onPause " + name + " " + e.toString());
						}
					}
				}
			});

		}

		/**
		 * Called from worker-thread tasks. Creates a new OdpInserEventTask for each event and
		 * reports failures with code 8001 instead of throwing.
		 */
		public void sendEvent(Context context, String strEvent) {
			try {
				OdpInserEventTask insertTask = new OdpInserEventTask(context);
				insertTask.execute(strEvent);
			} catch (Throwable e) {
				ODKLog.e("sendEvent", e);
				OdkErrorReportHelper.reportErrorToBoss(sAppContext, e, 8001, "sendEvent " + e.toString());
			}
		}

		/**
		 * Called only during setup. Having no catch of its own, its failures reach
		 * DelayedLoadRunnable's handler and disable the service.
		 */
		private void sendRecordNumber(Context context, long count) {
			OdpSendRecordNumberTask tastNumber = new OdpSendRecordNumberTask(context, count);
			tastNumber.execute("");
		}

		/**
		 * Returns null until the first getInstance call has created the instance.
		 */
		public static Context getContext() {
			return sAppContext;
		}

	}
