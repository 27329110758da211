/*
 * Reports page views for list items as they scroll into view, holding each report back until the
 * visible window has stayed unchanged for a configured delay. onProgramListChanged2 runs on the
 * caller's thread. It ignores invalid or repeated windows, asks IntRange for the part not covered
 * by the last recorded range, and posts a delayed message carrying that part. A background
 * HandlerThread, created on first use, handles the message: it lets the listener veto it, fetches
 * the items from the RangeDataSource, builds one event per item through the subclass's
 * buildStatMap and reports the list. visibleRange is read and written by both threads, and reset,
 * onPause(false) and release cancel a pending report.
 */
package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.application.ServiceSyncHelper;
import com.alvilin.livevideo.controller.PvSource.PvListener;
import com.alvilin.livevideo.focus.IntRange;
import com.alvilin.livevideo.widget.RangeDataSource;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 节目列表PV采集：可见范围变化后延时上报新出现的节目。<br>
 * 已记录过的可见范围(基于<code>visibleRange</code>)不会重复上报。<br>
 */
public abstract class AbstractPVCollector {

	private static final String TAG = "AbstractProgramListPVCollector";
	/**
	 * 用于存储当前可见区域的最后一次抛出的range对象
	 */
	private final IntRange visibleRange = new IntRange();
	protected PvListener listener;
	/**
	 * These hold the arguments of the last accepted call, so a repeated notification is skipped;
	 * reset sets firstVisible to -1, so the next valid call always passes the change check.
	 */
	private int firstVisible, visibleCount;
	private Handler handler;
	private final RangeDataSource source;

	public AbstractPVCollector(PvListener listener, RangeDataSource source) {
		this.listener = listener;
		this.source = source;
	}

	/**
	 * 获取上报使用的Handler，首次调用时创建后台线程
	 */
	private Handler getHandler() {
		// The handler is created once and then reused, so every message this class posts goes to
		// the same background looper.
		if (handler != null) {
			return handler;
		}
		final String handlerName = "AbstractProgramListPVCollector";
		HandlerThread ht = new HandlerThread(handlerName);
		ht.start();
		handler = new Handler(ht.getLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1:
						LogUtil.d(TAG, "on get collectPVEvent msg");
						try {
							// 由监听者决定是否上报
							PvEvent pvEvent = (PvEvent) msg.obj;
							// A false from onPreCollect ends handling before visibleRange is
							// updated, so the vetoed window is not recorded as reported.
							if (listener != null
									&& !listener.onPreCollect(msg.arg1,
											msg.arg2, pvEvent.payload)) {
								break;
							}

							// 组装范围内节目的统计数据
							final int first = msg.arg1;
							final int count = msg.arg2;
							Object payload = pvEvent.payload;
							List<VideoInfo> programs = source.getRange(first,
									count);
							List<Map<String, Object>> statMapList = null;
							if (CollectionUtil.isEmpty(programs)) {
								LogUtil.w(TAG,
										"collectPVEvent drop msg as programs invalidate");
							} else {
								statMapList = new ArrayList<Map<String, Object>>();
								for (int i = 0, s = programs.size(); i < s; ++i) {
									final VideoInfo p = programs.get(i);
									// Positions are absolute: with a diff of first 7 and count 3,
									// the three fetched items get positions 7, 8 and 9.
									final int pos = i + first;
									StatisticEvent<String, Object> event = buildStatMap(
											pos, payload);

									// A subclass may return null, and that item is then left out
									// of the report.
									if (event != null) {
										event.put("program_id", p.id);
										event.put("program_title", p.title);
										event.put("program_category_id",
												p.categoryId);
										event.put("position", pos);
										if (p.expand != null) {
											event.put("expand", JsonUtil
													.jsonObject2Map(p.expand));
										}
									}

									if (event != null) {
										statMapList.add(event);
									}
								} // for
							}

							if (statMapList != null) {
								ServiceSyncHelper.reportStatList(statMapList);
							}

							// The whole window current at scheduling time becomes the recorded
							// range, not just the reported part, and this happens even when no
							// programs were found.
							visibleRange.copyFrom(pvEvent.range);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						break;
					default:
						LogUtil.w(TAG, "unknown message: " + msg.what);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return handler;
	}

	/**
	 * 列表变更时响应. 此方法的入参均为列表中绝对位置。
	 * 
	 * @param firstVisibleItem
	 *            首个可见项为第几项
	 * @param visibleItemCount
	 *            本次屏幕内的可见项
	 */
	public final void onProgramListChanged2(int firstVisibleItem,
			int visibleItemCount, Object payload) {

		LogUtil.d(TAG, "onProgramListChanged(" + firstVisibleItem
				+ ", " + visibleItemCount + ")");
		// 参数无效时直接忽略
		if (firstVisibleItem < 0 || visibleItemCount <= 0) {
			return;
		}

		try {
			// Only a changed window cancels and reschedules; an identical repeat leaves any
			// pending report to fire as planned.
			if (firstVisible != firstVisibleItem
					|| visibleCount != visibleItemCount) {

				firstVisible = firstVisibleItem;
				visibleCount = visibleItemCount;

				// 清除尚未发送的上报消息
				getHandler().removeMessages(1);

				LogUtil.t(TAG, "pre-collect range last record:"
						+ visibleRange);

				if (visibleRange.matches(firstVisibleItem, visibleItemCount)) {
					// 如果列表未实质性发生变化，则忽略
					LogUtil.i(TAG, "collect range is the same");
				} else {
					IntRange currentVisible = new IntRange(firstVisibleItem,
							visibleItemCount);
					IntRange lastVisible = new IntRange();
					final IntRange diff = IntRange.calculateRemainder(
							currentVisible, visibleRange, lastVisible);

					// visibleRange takes the lastVisible output of the remainder calculation at
					// once, before any report is sent, and the handler overwrites it again after a
					// report.
					visibleRange.copyFrom(lastVisible);

					LogUtil.t(TAG, "collect range got current visible:"
									+ currentVisible
									+ ". diff:"
									+ diff
									+ ". lastVisible:" + lastVisible);

					if (diff == null) {
						// 范围未发生实质性改变，不触发请求
						LogUtil.i(TAG,
								"collect range has no new elements");
					} else {
						// 只有范围发生实质性改变，才触发请求
						final int startId = diff.first;
						final int startCount = diff.count;

						// The message carries the diff in arg1 and arg2, and the full window plus
						// the payload in obj.
						PvEvent evt = new PvEvent(currentVisible, payload);
						// Cancelling and then posting with this delay in ms means a window is
						// reported only if no other change arrives within that time.
						long time = CollectConfig.getProgramListValidPvTime();
						LogUtil.t(TAG,
								"send collectPVEvent for scroll delay " + time);
						Handler h = getHandler();
						// 为避免重复上报相同信息，先清除未发送的信息消息
						h.removeMessages(1);
						h.sendMessageDelayed(
								h.obtainMessage(1, startId, startCount, evt),
								time);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * 重置采集状态
	 */
	public final void reset() {
		try {
			firstVisible = -1;
			visibleCount = 0;
			visibleRange.reset();
			if (handler != null) {
				handler.removeMessages(1);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 状态变更
	 */
	public final void onPause(boolean isPause) {
		try {
			LogUtil.d(TAG, "onPause:" + isPause);
			// Only resuming, with isPause false, cancels the pending report; pausing just logs.
			if (!isPause && handler != null) {
				handler.removeMessages(1);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 释放监听者并结束后台线程
	 */
	public final void release() {
		try {
			listener = null;
			if (handler != null) {
				// All queued work is dropped, and the background looper is stopped, which ends its
				// thread.
				handler.removeCallbacksAndMessages(null);
				handler.getLooper().quit();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Pairs the window that was visible when the report was scheduled with the caller's payload.
	 */
	private final class PvEvent {

		public IntRange range;
		public Object payload;

		PvEvent(IntRange range, Object payload) {
			this.range = range;
			this.payload = payload;
		}
	}

	/**
	 * Returns the event for one absolute position, or null to skip that item; it is called on the
	 * background thread.
	 */
	protected abstract StatisticEvent<String, Object> buildStatMap(int position,
			Object payload);
}
