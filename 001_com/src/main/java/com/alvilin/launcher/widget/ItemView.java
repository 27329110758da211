/*
 * Drives one cell of a home page: it chooses what content to show, builds a matching content view,
 * swaps it into a fixed layout, and reports page views and clicks to statistics. Content comes
 * from the page item's basic content or from a task fetched from the server using the item id as
 * URL, and getCurrContent decides between them. refreshInnerView builds a new view only when that
 * choice changes. A single main-looper handler, holding the item only weakly, schedules task
 * requests, periodic refreshes, notification show and hide, delayed pv reporting and app liveness
 * checks. Callers drive it through resume, pause, onPageSelect and destroy; after destroy, pending
 * messages and listeners are cleared and responses are ignored.
 */
package com.alvilin.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.widget.RelativeLayout;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.VipInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoadListener;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.common.notification.NotificationListener;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.critical.api.MetroApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.manager.LauncherManager;
import com.alvilin.launcher.model.ItemIntentInfo;
import com.alvilin.launcher.model.ItemTask;
import com.alvilin.launcher.model.PageItem;
import com.alvilin.launcher.util.AppUtil;
import com.alvilin.launcher.util.ItemUtil;
import com.alvilin.livevideo.R;
import com.alvilin.plugincenter.misc.statistic.StatisticConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticHelper;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view listeners for its own ItemLayout and the request callback for the task
 * fetch, so one instance handles input, focus and network results for its cell.
 */
public class ItemView implements OnClickListener, OnFocusChangeListener,
		OnKeyListener, OnLongClickListener, OnRequestListener, IItemView {

	private static final String TAG = "ItemView";

	/**
	 * Matched ignoring case when choosing the view in getInnerView and the click path, but matched
	 * exactly in getLabel.
	 */
	public static final String TYPE_LOCAL_APP = "local_app";

	private static final String TYPE_LIVE = "live";

	private static final String TYPE_RECOMMEND = "recommend";

	private static final String TYPE_CAROUSEL = "carousel";
	/**
	 * 我的账户
	 */
	private static final String TYPE_USER = "user_info";

	/**
	 * app 绑定（下载）
	 */
	public static final String TYPE_APP_BIND = "app_bind";

	/**
	 * Task content of this type carries event_name and event_id params, which are joined into
	 * mVipPresenteKey.
	 */
	private static final String TYPE_VIP_PRESENT_EVENT = "event_vip_present";

	private static final String TYPE_ZONE = "zone";

	private final static String TYPE_HISTORY = "history";

	private final static String TYPE_UPGRADE = "upgrade";

	private final static String TYPE_WEIXIN_ALBUM = "weixin_album";

	private static final String FLAG_LIVE = "live";
	/**
	 * qi e ying yuan
	 */
	public static final String FLAG_QEYY = "qeyy";

	public static final String FLAG_DJJC = "djjc";
	/**
	 * 推荐
	 */
	private static final String FLAG_RECOMMEND = "recommend";

	/**
	 * Values of ItemIntentInfo.getLabelStatus(); showLabel maps each one to an argument for
	 * ContentView.showLabel, and any other value leaves the label as it is.
	 */
	private static final int LABEL_STATUS_NEVER = -1;
	private static final int LABEL_STATUS_FOCUS = 0;
	private static final int LABEL_STATUS_ALWAYS = 1;

	/**
	 * Shared by all instances. When false, task re-requests use the longer background interval and
	 * pv events are neither scheduled nor reported.
	 */
	public static boolean sIsInMetroVisible = true;

	/**
	 * Grid position of the cell, passed on to app start, unbind and click statistics.
	 */
	private final int mX, mY;

	/**
	 * Message codes handled by ItemHandler.
	 */
	private static final int MSG_REQUEST_TASK = 1;
	private static final int MSG_REFRESH_VIEW = 2;
	private static final int MSG_SHOW_NOTIFICATION = 3;
	private static final int MSG_HIDE_NOTIFICATION = 4;
	private static final int MSG_COLLECT_PV_EVENT = 5;
	private static final int MSG_CHECK_APP_ALIVE = 6;
	private static final int MSG_UPDATE_ITEM_VIEW = 7;
	private static final int MSG_REFRESH_VIEW_AFTER_LOAD_IMAGE = 8;

	/**
	 * Defaults in milliseconds: 30 s, 30 min, 120 min and 30 s. readItemParams may overwrite all
	 * four from the online config.
	 */
	private int DURATION_BETWEEN_VIEW_REFRESH = 30 * 1000;

	private int DURATION_BETWEEN_REQUEST_TASK = 30 * 60 * 1000;

	private int DURATION_BACKEND_BETWEEN_REQUEST_TASK = 120 * 60 * 1000;

	private long REPLACE_DELAY = 30 * 1000;

	/**
	 * Equals REPLACE_DELAY while focused and zero when not. refreshViewAfterLoadImage holds back a
	 * new task until the cell has been focused this long.
	 */
	private long mFocusDelay = REPLACE_DELAY;
	private long mFocusedTime;

	/**
	 * Set by destroy; onResponse drops results once it is true.
	 */
	private boolean mDestroyed;

	/**
	 * 通知回调对应的action及回调
	 */
	private String mNotificationAction;
	/**
	 * Non-null only while registered with NotificationDispatcher under mNotificationAction.
	 */
	private NotificationListener mNotificationCallback;

	/**
	 * Bound to the main looper, so every scheduled step runs on the UI thread.
	 */
	private Handler mUIHandler = new ItemHandler(Looper.getMainLooper(), this);

	private ItemLayout mItemLayout;
	private ContentView mInnerView;
	private Context mContext;

	/**
	 * 基础内容(填充所需信息,以及启动参数)
	 */
	private ItemIntentInfo mBasicContent;

	/**
	 * 当前显示的内容(来自实时任务或基础内容)
	 */
	private ItemIntentInfo mCurrContent;

	/**
	 * Sent with click and pv statistics and added to the launch params.
	 */
	private String mLocationId;

	/**
	 * 实时任务json配置
	 */
	private ItemTask mTask;

	/**
	 * 是否获得焦点
	 */
	private boolean mHasFocus;

	/**
	 * 实时任务请求地址
	 */
	private String mUrl;

	/**
	 * 会员赠送活动的key(event_name:event_id)
	 */
	private String mVipPresenteKey;

	/**
	 * Ids of the last clicked and last pv-reported content, sent back in the task request body.
	 */
	private String mLastClickId;
	private String mLastPVId;

	private IPageView mPageView;

	/**
	 * Created the first time a user_info view is built and kept until destroy; it is pointed at
	 * null while another type is shown.
	 */
	private AccountStateListener mAccountListener;

	/**
	 * A null context, page item or content throws NullPointerException; pageView may be null. The
	 * VIP key and online params are set before the first task request is queued, and the layout
	 * exists before refreshInnerView adds the first content view.
	 */
	public ItemView(Context context, IPageView pageView, PageItem pageItem) {

		if (context == null || pageItem == null || pageItem.getContent() == null) {
			throw new NullPointerException(
					"Context or content can't be null!");
		}

		this.mContext = context;
		mPageView = pageView;

		mX = pageItem.getPosition().getX();
		mY = pageItem.getPosition().getY();

		String itemId = pageItem.getItemId();
		// Any task the manager holds for this item id is used from the start, before the network
		// answers.
		mTask = LauncherManager.getInstance().getTask(itemId);
		mBasicContent = pageItem.getContent();
		mLocationId = pageItem.getLocationId();

		if (mTask != null && mTask.getContent() != null) {
			ItemIntentInfo content = mTask.getContent();
			String type = content.getType();
			// Same key building as in refreshViewAfterLoadImage. Both params must be non-empty;
			// name "a" and id "7" give "a:7".
			if (TYPE_VIP_PRESENT_EVENT.equals(type)) {
				String eventName = content.getStringParam("event_name");
				String eventId = content.getStringParam("event_id");
				if (StringUtil.isNotEmpty(eventName)
						&& StringUtil.isNotEmpty(eventId)) {
					mVipPresenteKey = eventName + ":" + eventId;
				}

			}

		}

		readItemParams();
		// The item id doubles as the task request URL. With an empty id the cell shows its basic
		// content unless replaceUrl later supplies a URL.
		if (StringUtil.isNotEmpty(itemId)) {
			mUrl = itemId;
			mUIHandler.removeMessages(MSG_REQUEST_TASK);
			mUIHandler.sendEmptyMessage(MSG_REQUEST_TASK);
		}

		// Created once; it outlives every content view swapped into it.
		mItemLayout = new ItemLayout(this.mContext);
		mItemLayout.addOnFocusChangeListener(this);
		mItemLayout.setOnClickListener(this);
		mItemLayout.setOnKeyListener(this);
		mItemLayout.setOnLongClickListener(this);

		refreshInnerView();
	}

	/**
	 * 内容变化的时候刷新内容视图, 并且发送pv,用于页面访问量统计
	 */
	private void refreshInnerView() {

		// Called from the constructor, on every MSG_REFRESH_VIEW and from replaceContent. It
		// reschedules itself, so while the item lives the content is re-evaluated every
		// DURATION_BETWEEN_VIEW_REFRESH.
		ItemIntentInfo content = getCurrContent();
		// A new view is built only when the chosen content differs by equals; otherwise the
		// existing view stays and only the progress and the timer are updated.
		if (mCurrContent == null || !mCurrContent.equals(content)) {
			ContentView contentView = getInnerView(content);

			// On the first call mInnerView is null, so the new view is simply added without a
			// fade.
			replaceInnerViewWithAnimation((View) mInnerView, (View) contentView);

			// 条目内容变化,采集pv事件
			if (isCollectContentChange(mCurrContent, content)) {
				// A pv is scheduled only when the program id or label changed between two non-null
				// contents; the first content sets the field without reporting.
				mCurrContent = content;
				LogUtil.d(TAG, "content changed report new pv event");
				reportPVEvent();
			} else {
				mCurrContent = content;
			}
			mInnerView = contentView;
		}

		// Live items update progress on every tick even when content is unchanged, because the
		// flag follows the content's progress.
		if (TYPE_LIVE.equals(mCurrContent.getType())) {
			refreshProgress();
		}

		// Removing first keeps exactly one pending refresh.
		mUIHandler.removeMessages(MSG_REFRESH_VIEW);
		mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIEW,
				DURATION_BETWEEN_VIEW_REFRESH);

	}

	/**
	 * Returns false if either content is null. With both extras maps present it compares the
	 * PROGRAM_ID extra and the label, otherwise only the label. Same label with program id "1"
	 * then "2" gives true.
	 */
	private boolean isCollectContentChange(ItemIntentInfo oldContent,
			ItemIntentInfo newContent) {
		boolean isChange = false;
		if (newContent != null && oldContent != null) {
			Map<String, String> newMap = newContent.getIntentExtras();
			Map<String, String> oldMap = oldContent.getIntentExtras();

			if (newMap != null && oldMap != null) {

				String newProgramId = newMap
						.get("intent.extra.PROGRAM_ID");
				String oldProgramId = oldMap
						.get("intent.extra.PROGRAM_ID");
				isChange = StringUtil.isNotEquals(newProgramId, oldProgramId)
						|| StringUtil.isNotEquals(oldContent.getLabel(),
								newContent.getLabel());
			} else {
				isChange = StringUtil
						.isNotEquals(oldContent.getLabel(), newContent.getLabel());
			}
		}
		return isChange;
	}

	/**
	 * The task's content is used only when the task exists, reports available, has content, and
	 * its VIP present key, if set, has not been presented yet. Every other case falls back to
	 * mBasicContent.
	 */
	private ItemIntentInfo getCurrContent() {
		ItemIntentInfo content = null;
		if (mTask == null) {
			content = mBasicContent;
		} else {
			content = mTask.getContent();
			if (StringUtil.isNotEmpty(mVipPresenteKey)
					&& LauncherManager.getInstance().isPresented(mVipPresenteKey)) {
				content = mBasicContent;
			} else if (!mTask.isAvailable() || content == null) {
				content = mBasicContent;
			}
		}
		return content;
	}

	/**
	 * Inflates a layout chosen by content type, then applies flag, background, label and listener
	 * registrations. The account listener and the notification callback are re-aimed on each call,
	 * so they follow the view now shown.
	 */
	private ContentView getInnerView(ItemIntentInfo content) {
		ContentView innerView = null;

		String type = content.getType();
		String flag = content.getFlag();

		if (TYPE_USER.equals(type)) {
			innerView = (ContentView) LayoutInflater.from(this.mContext)
					.inflate(R.layout.metro_userinfo_layout, null);

			// 用户信息view注册用户登录状态变化回调
			if (mAccountListener == null) {
				mAccountListener = new AccountStateListener(innerView);
				VideoAccountCenter.addAccountObserver(mAccountListener);
			} else {
				mAccountListener.setView(innerView);
			}
		} else if (TYPE_RECOMMEND.equals(type) || TYPE_LIVE.equals(type)) {
			innerView = (ContentView) LayoutInflater.from(this.mContext)
					.inflate(R.layout.metro_recommend_layout, null);
		}
		// 轮播区域
		else if (TYPE_CAROUSEL.equals(type)) {
			LogUtil.d(TAG, "TYPE_CAROUSEL");
			innerView = (ContentView) LayoutInflater.from(this.mContext)
					.inflate(R.layout.metro_carousel_layout, null);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("images", content.getParam("images"));
			// Passes the images param to the carousel view through notify.
			innerView.notify(7, params);
		} else if (TYPE_LOCAL_APP.equalsIgnoreCase(type)) {
			innerView = (AppView) LayoutInflater.from(this.mContext).inflate(
					R.layout.metro_app_view_layout, null);
			((AppView) innerView).setContent(content);
		} else {
			innerView = (ContentView) LayoutInflater.from(this.mContext)
					.inflate(R.layout.metro_item_content, null);
		}

		// Leaving a user_info view detaches the account listener from it without unregistering it,
		// so it can be reused if that type comes back.
		if (!TYPE_USER.equals(type) && mAccountListener != null) {
			mAccountListener.setView(null);
		}

		// 注册相关类型的notification callback
		registerOrUnRegisterNotificationCallback(type);

		// Progress 0 is passed here, so a live flag first shows the ready_start_live_tv text until
		// refreshProgress supplies the real value.
		showFlag(innerView, flag, 0);

		// Without a page view, images are not preloaded.
		boolean preloadImg = (mPageView == null ? false : mPageView.isPreloadImage());

		innerView.setBackground(content.getBackgroundUrl(), content.getLeftImage(),
				content.getRightImage(), preloadImg, content.hasFocusImage(),
				content.getFocusImage());
		innerView.setLabel(content.getLabel());
		
		// 非app icon 显示flag
		if (!TYPE_LOCAL_APP.equalsIgnoreCase(type)) {
			// Local app views skip label handling entirely.
			showLabel(innerView, content.getLabelStatus(), mHasFocus);
		}

		return innerView;
	}

	/**
	 * Keeps at most one callback registered. A different non-empty action drops the old
	 * registration before adding the new one. An empty action, from any type other than history,
	 * upgrade or weixin_album, or from null in destroy, removes it. The same action again leaves
	 * the existing callback as it is.
	 */
	private void registerOrUnRegisterNotificationCallback(String type) {
		String action = getNotificationAction(type);
		if (StringUtil.isNotEmpty(action)) {
			if (StringUtil.isNotEquals(action, mNotificationAction)) {
				unregisterNotificationCallback();
			}

			if (mNotificationCallback == null) {
				registerNotificationCallback(action);
			}
		} else {
			unregisterNotificationCallback();
		}
	}

	private void registerNotificationCallback(String action) {
		mNotificationAction = action;
		// The callbacks only queue handler messages, so view changes run on the main looper, and
		// removing first collapses a burst into one message.
		mNotificationCallback = new NotificationListener() {

			@Override
			public void onReceived(String action, Bundle bundle) {
				if (StringUtil.isEquals(action, mNotificationAction)) {
					mUIHandler.removeMessages(MSG_SHOW_NOTIFICATION);
					mUIHandler.sendEmptyMessage(MSG_SHOW_NOTIFICATION);
				}

			}

			@Override
			public void onRemoved(String action) {
				if (StringUtil.isEquals(action, mNotificationAction)) {
					mUIHandler.removeMessages(MSG_HIDE_NOTIFICATION);
					mUIHandler.sendEmptyMessage(MSG_HIDE_NOTIFICATION);
				}

			}

		};
		NotificationDispatcher.addListener(mNotificationAction, mNotificationCallback);
	}

	private void unregisterNotificationCallback() {
		if (!StringUtil.isEmpty(mNotificationAction)
				&& mNotificationCallback != null) {

			NotificationDispatcher
					.removeListener(mNotificationAction, mNotificationCallback);

			// Resetting to an empty action makes the next registration see a change.
			mNotificationAction = "";
			mNotificationCallback = null;
		}
	}

	/**
	 * 获取notification action
	 * 
	 * @param type
	 *            条目类型
	 */
	private String getNotificationAction(String type) {
		String action = "";

		if (TYPE_HISTORY.equals(type)) {
			action = "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
		} else if (TYPE_UPGRADE.equals(type)) {
			action = "alvilin.intent.action.UPGRADE_NOTIFICATION";
		} else if (TYPE_WEIXIN_ALBUM.equals(type)) {
			action = "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
		}
		return action;
	}

	/**
	 * Progress 1..100 is sent to the view; anything else resets the progress icon. The live flag
	 * then follows: -1 hides it, 0 shows ready, 101 shows ended, 1..100 shows started, and any
	 * other value leaves it unchanged.
	 */
	private void refreshProgress() {
		int progress = mCurrContent.getProgress();
		if (progress > 0 && progress <= 100) {
			Map<String, Integer> params = new HashMap<String, Integer>();
			params.put("progress", progress);
			mInnerView.notify(5, params);
		} else {
			// 重置progress对应icon
			mInnerView.notify(6, null);
		}
		showFlag(mInnerView, FLAG_LIVE, progress);
	}

	/**
	 * @param innerView
	 *            流标记控件
	 * @param flag
	 *            标记内容
	 */
	private void showFlag(ContentView innerView, String flag, int progress) {
		// qeyy and djjc share the vip tag drawable. A null or unknown flag leaves the view's flag
		// untouched.
		if (FLAG_QEYY.equals(flag) || FLAG_DJJC.equals(flag)) {
			innerView.showFlag(R.drawable.vip_tag_big);
		} else if (FLAG_RECOMMEND.equals(flag)) {
			innerView.showFlag(R.string.metro_recommend);
		} else if (FLAG_LIVE.equals(flag)) {
			switch (progress) {
			case -1: {
				// 不显示
				innerView.showFlag(-1);
				break;
			}
			case 0: {
				// 即将直播
				innerView.showFlag(R.string.ready_start_live_tv);
				break;
			}
			case 101: {
				// 直播已经结束
				innerView.showFlag(R.string.end_live_tv);
				break;
			}
			default: {
				if (progress > 0 && progress <= 100) {
					innerView.showFlag(R.string.start_live_tv);
				}
				break;
			}
			}
		}
	}

	/**
	 * 根据设置的不同显示状态处理不同的显示逻辑(文字和背景部分)
	 */
	private void showLabel(ContentView innerView, int labelStatus,
			boolean hasFocus) {
		// With FOCUS status, a focused cell gets showLabel(0) and an unfocused one -1. With
		// ALWAYS, a focused cell gets 0 and an unfocused one 1.
		if (null != innerView) {
			switch (labelStatus) {
			case LABEL_STATUS_NEVER: {
				// 不显示详细描述
				innerView.showLabel(-1);
				break;
			}
			case LABEL_STATUS_FOCUS: {
				// 获取焦点显示详细描述，否则不显示
				innerView.showLabel(hasFocus ? 0 : -1);
				break;
			}
			case LABEL_STATUS_ALWAYS: {
				// 总是显示详细描述
				innerView.showLabel(hasFocus ? 0 : 1);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	/**
	 * Cross-fades over 1000 ms. The new view is added bottom-aligned at alpha 0 and both alphas
	 * animate together. The old view is removed and its bitmap recycled only when the fade ends,
	 * so both are children during the fade.
	 */
	private void replaceInnerViewWithAnimation(final View oldView, final View newView) {
		if (oldView != null && newView != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			newView.setLayoutParams(lp);

			newView.setAlpha(0);
			mItemLayout.addView(newView);

			ObjectAnimator new_animator = ObjectAnimator.ofFloat(
					newView, "alpha", 0F, 1f);

			ObjectAnimator old_animator = ObjectAnimator.ofFloat(
					oldView, "alpha", 1f, 0F);

			final AnimatorSet set = new AnimatorSet();
			set.play(old_animator).with(new_animator);
			set.setDuration(1000);
			set.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					mItemLayout.removeView(oldView);
					if (oldView instanceof ContentView) {
						((ContentView) oldView).recycleBitmap();
					}

					// A carousel that fades in starts rotating about 5 s after the fade ends.
					if (newView instanceof CarouselView) {
						// 差不多5s 启动轮播图
						mUIHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								((CarouselView) newView).notify(8, null);
							}

						}, 5 * 1000);
					}
				}

			});

			// An outgoing carousel is notified first, and the fade itself starts 5 s later.
			if (oldView instanceof CarouselView) {
				LogUtil.d(TAG, "CarouselView");
				((CarouselView) oldView).notify(9, null);
				// 差不多5s等待动画执行切换时间
				mUIHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						set.start();
					}

				}, 5 * 1000);
			} else {
				set.start();
			}
		} else if (newView != null) {
			mItemLayout.addView(newView);
			if (newView instanceof CarouselView) {
				((CarouselView) newView).notify(8, null);
			}
		}
	}

	/**
	 * Posts the last pv and click ids as a JSON body to mUrl. If the VIP present event has already
	 * been presented, its name and id are added as one extra pair: key "a:7" gives ("a","7"), and
	 * a key with another colon in it is sent without the pair. When postCellUpdate returns false
	 * the next attempt is scheduled here; on success onResponse schedules it.
	 */
	private void requestTask() {
		if (!StringUtil.isEmpty(mUrl)) {
			// Cleared first so a direct call, as from resume, does not leave a second timed
			// request queued.
			mUIHandler.removeMessages(MSG_REQUEST_TASK);

			BasicNameValuePair params = null;
			if (StringUtil.isNotEmpty(mVipPresenteKey)
					&& LauncherManager.getInstance().isPresented(mVipPresenteKey)) {
				String[] array = mVipPresenteKey.split(":");
				if (array.length == 2) {
					params = new BasicNameValuePair(array[0], array[1]);
				}
			}

			JSONObject json = new JSONObject();
			try {
				// Empty ids are omitted, so a request before any pv or click sends {}.
				if (StringUtil.isNotEmpty(mLastPVId)) {
					json.put("pv_id", mLastPVId);
				}
				if (StringUtil.isNotEmpty(mLastClickId)) {
					json.put("click_id", mLastClickId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String body = json.toString();
			LogUtil.d(TAG, "entity = " + body);
			if (!MetroApi.postCellUpdate(body, mUrl, params, this)) {
				if (sIsInMetroVisible) {
					mUIHandler.sendEmptyMessageDelayed(MSG_REQUEST_TASK,
							DURATION_BETWEEN_REQUEST_TASK);
				} else {
					mUIHandler.sendEmptyMessageDelayed(MSG_REQUEST_TASK,
							DURATION_BACKEND_BETWEEN_REQUEST_TASK);
				}

				LogUtil.d(TAG, "request item config failed, item id:" + mUrl);
			}
		}
	}

	/**
	 * True when the current content's target name ends with InfoActivity. The pattern is compiled
	 * on each call.
	 */
	public boolean isProgramItem() {
		boolean isProgramItem = false;
		if (mCurrContent != null) {
			Pattern pattern = Pattern.compile(".*InfoActivity$");
			Matcher matcher = pattern.matcher(mCurrContent.getTargetName());
			isProgramItem = matcher.matches();
		}
		return isProgramItem;
	}

	public String getPageTitle() {
		return mPageView != null ? mPageView.getTitle() : "";
	}

	/**
	 * 获取内容标签
	 */
	public String getLabel() {
		String label = null;

		if (mCurrContent != null) {
			if (TYPE_LOCAL_APP.equals(mCurrContent.getType())) {
				label = mCurrContent.getAppName();
			} else {
				label = mCurrContent.getLabel();
			}

		}
		return label;
	}

	/**
	 * 获取电影分类id
	 */
	public int getCategoryId() {
		// Stays 0 when there is no content, no extras or no CATEGORY_ID extra, or when the extra
		// does not parse as an int, as with "12a".
		int categoryId = 0;
		try {
			if (mCurrContent != null && mCurrContent.getIntentExtras() != null) {
				String id = mCurrContent.getIntentExtras().get("intent.extra.CATEGORY_ID");
				if (StringUtil.isNotEmpty(id)) {
					categoryId = Integer.parseInt(id);
				}
			}

		} catch (Exception e) {// NumberFormatException
			e.printStackTrace();
		}

		return categoryId;
	}

	@Override
	public void focus() {
		if (mInnerView != null) {
			mInnerView.focus();
		}

	}

	/**
	 * A new non-empty URL triggers an immediate request. An empty one drops the task and forces a
	 * refresh so the basic content shows. Setting the same URL again does nothing.
	 */
	@Override
	public void replaceUrl(String newUrl) {
		String oldUrl = mUrl;
		mUrl = newUrl;
		if (StringUtil.isNotEmpty(newUrl) && !newUrl.equals(oldUrl)) {
			mUIHandler.removeMessages(MSG_REQUEST_TASK);
			mUIHandler.sendEmptyMessage(MSG_REQUEST_TASK);

		}
		if (StringUtil.isEmpty(mUrl)) {
			mTask = null;

			mUIHandler.removeMessages(MSG_REFRESH_VIEW);
			mUIHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
		}
	}

	@Override
	public boolean replaceContent(ItemIntentInfo content) {
		boolean replaceContent = false;
		ItemIntentInfo oldContent = mBasicContent;
		if (!ItemUtil.isSameContent(oldContent, content)) {
			mBasicContent = content;
			refreshInnerView();
			replaceContent = true;

			// 替换条目内容后重新上报pv
			reportPVEvent();
		}

		return replaceContent;
	}

	@Override
	public void pause() {
		// Dropping the pending pv means leaving before the valid pv time reports nothing.
		recycleImage();
		removePVCollectMessage();
	}

	@Override
	public void recycleImage() {
		// Bitmaps are released only for items on a page that is not selected.
		if (mPageView != null && !mPageView.isSelected() && mInnerView != null) {
			mInnerView.recycleBitmap();
		}
	}

	@Override
	public void preloadImage() {
		if (mInnerView != null && mCurrContent != null) {
			mInnerView.refreshBackground(mCurrContent.hasFocusImage(),
					mCurrContent.getFocusImage());
		}
	}

	@Override
	public boolean hasNotice() {
		return mInnerView != null ? mInnerView.hasNotice() : false;
	}

	@Override
	public ItemLayout getView() {
		return mItemLayout;
	}

	@Override
	public void onClick(View v) {
		com.networkbench.agent.impl.l.b_2.a(v);

		// A click in delete mode only deletes. Otherwise the click event is reported, the content
		// launched, the last click id recorded, a pending pv sent at once, and entrance statistics
		// pushed. Notice clearing and page forwarding below run even when there is no content.
		if (mCurrContent != null) {
			// 如果是删除模式,则点击删除,返回
			if (deleteItem()) {
				com.networkbench.agent.impl.l.b_2.a();
				return;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			if (CollectionUtil.isNotEmpty(mCurrContent.getIntentExtras())) {
				paramsMap.putAll(mCurrContent.getIntentExtras());
			}
			// 当前选中位置
			if (TYPE_CAROUSEL.equals(mCurrContent.getType())) {
				// The carousel's current index, from inquiry(), tells the launched screen which
				// entry was showing.
				paramsMap.put("intent.extra.RECOMMEND_LIST_INDEX", ""
						+ mInnerView.inquiry());
			}

			String pageTitle = mPageView != null ? mPageView.getTitle() : "";

			if (StringUtil.isNotEmpty(mLocationId)) {
				paramsMap.put("location_id", mLocationId);
			}

			StatisticEvent<String, Object> event = StatisticHelper
					.createClickEvent(mLocationId, mCurrContent, pageTitle);

			ServiceBindHelper.reportStat(event);

			// App cells start or install the target package; every other cell goes through
			// ItemUtil.startItem with the collected extras.
			if (mInnerView instanceof AppView) {
				// 绑定app 先检测是app 是否已经安装
				if (!AppUtil.isInstalled(mContext, mCurrContent.getTargetName())) {
					// For a missing app, a positive bind type only logs; otherwise the market is
					// opened for the content id.
					if (mCurrContent.getBindType() > 0) {
						Log.d(TAG, "onClick: start bind app failed !!!!!");
					} else {
						// 打开应用市场搜索详情页
						AppUtil.openMarket(mContext, mCurrContent.getId());
					}
				} else {
					// app 已经安装
					AppUtil.startApp(mCurrContent.getAppName(),
							mCurrContent.getTargetName(), mX, mY);
					// Starts the liveness check loop of MSG_CHECK_APP_ALIVE 30 s after launch.
					mUIHandler.sendEmptyMessageDelayed(MSG_CHECK_APP_ALIVE,
							30 * 1000);
				}
			} else {
				ItemUtil.startItem(mContext, mCurrContent, paramsMap, event.buildEventPath());
			}

			mLastClickId = mCurrContent.getId();

			// A pv still waiting on its timer is sent now and its timer removed, so it is counted
			// once.
			if (mUIHandler.hasMessages(MSG_COLLECT_PV_EVENT)) {
				removePVCollectMessage();
				ServiceBindHelper.reportStat(StatisticHelper.createPvEvent(
						mLocationId, mCurrContent, pageTitle));
			}

			HomePageStatistics.getInstance().onClick(pageTitle, mCurrContent.getAppName(),
					getLabel(), mX, mY, mCurrContent.getTargetName());

			if (isProgramItem()) {
				PathStatistics.getInstance().pushEntrance(
						"\u5355\u7247\u63a8\u8350");
			} else {
				String label = getLabel();
				PathStatistics.getInstance().pushEntrance(label);
			}

		}

		if (mInnerView != null && mInnerView.hasNotice()) {
			mInnerView.notify(2, null);
		}

		// The page flag is cleared only when the page reports no notice.
		if (mPageView != null && !mPageView.hasNotice()) {
			mPageView.showFlag(false);
		}

		if (mPageView != null) {
			mPageView.onClick(v);
		}

		com.networkbench.agent.impl.l.b_2.a();
	}

	@Override
	public boolean onLongClick(View v) {
		com.networkbench.agent.impl.l.b_2.b(v);

		// Long press is consumed only on app cells, where it opens the unbind dialog.
		boolean ret = true;
		if (mInnerView instanceof AppView) {
			showUnbindDialog();
		} else {
			ret = false;
		}

		com.networkbench.agent.impl.l.b_2.b();
		return ret;
	}

	/**
	 * Created lazily and reused; its title and listeners are set again each time it is shown.
	 */
	private LogoutDialog mUnbindDialog;

	private void showUnbindDialog() {
		try {
			if (mUnbindDialog == null) {
				mUnbindDialog = new LogoutDialog(mContext);
			}
			mUnbindDialog.setBackgroundColor(R.color.black_50);
			mUnbindDialog.setOkeyAndCancelButtonTitle(
					mContext.getString(R.string.oKey),
					mContext.getString(R.string.cancel));

			mUnbindDialog.setTitle(mContext.getString(
					R.string.unbind_app_title, mCurrContent.getAppName()));
			// OK unbinds and then dismisses, cancel only dismisses. Exceptions from either are
			// printed and swallowed.
			mUnbindDialog.setOkeyAndCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					com.networkbench.agent.impl.l.b_2.a(v);

					try {
						unbindApp();
						mUnbindDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					com.networkbench.agent.impl.l.b_2.a();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					com.networkbench.agent.impl.l.b_2.a(v);

					try {
						// 取消按钮
						mUnbindDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					com.networkbench.agent.impl.l.b_2.a();
				}
			});

			mUnbindDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for an app view in delete mode, after unbinding; onClick then returns
	 * without launching.
	 */
	private boolean deleteItem() {
		boolean ret = false;
		if (mInnerView instanceof AppView) {
			AppView internalView = (AppView) mInnerView;
			boolean isDeleteMode = internalView.isDeleteMode();
			if (isDeleteMode) {
				// 1.删除app信息 2.应用大厅取消app的绑定
				unbindApp();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 取消与app的绑定
	 */
	private void unbindApp() {
		// Looks the item up by package name. If no item matches, nothing is removed or unbound.
		PageItem pageItem = LauncherManager.getInstance().findItemByPackage(
				mCurrContent.getTargetName());
		if (pageItem != null) {
			// 1.删除app信息
			AppItemInfo info = new AppItemInfo();
			info.locationId = pageItem.getLocationId();
			info.packageName = pageItem.getContent().getTargetName();

			AppUtil.removeAppInfo(info);

			// 2.应用大厅取消app的绑定
			AppUtil.unbindApp(mCurrContent.getAppName(),
					mCurrContent.getTargetName(), mX, mY);

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mHasFocus = hasFocus;
		// Gaining focus starts the replace-delay window from now. Losing focus sets the delay to
		// zero, so a waiting new task shows at once.
		if (hasFocus) {
			mFocusDelay = REPLACE_DELAY;
			mFocusedTime = TimeUtil.now();
		} else {
			mFocusDelay = 0;
		}

		if (mInnerView != null && mCurrContent != null) {
			showLabel(mInnerView, mCurrContent.getLabelStatus(), hasFocus);

			// 小图按钮焦点变化
			if (mCurrContent.hasFocusImage()) {
				mInnerView.changeFocus(mCurrContent.getFocusImage(), hasFocus);
			}

		}

		// For app views, losing focus leaves delete mode.
		if (!hasFocus && mInnerView instanceof AppView) {
			((AppView) mInnerView).setIsDeleteMode(false);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only app views react: MENU down enters delete mode, and BACK up while in delete mode
		// resets the selection. Returning true consumes the key; all other keys pass through.
		boolean ret = false;
		if (mInnerView instanceof AppView && event != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {// menu
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					((AppView) mInnerView).setIsDeleteMode(true);
					ret = true;
				}
				break;
			}
			case KeyEvent.KEYCODE_BACK: {// back
				if (event.getAction() == KeyEvent.ACTION_UP
						&& ((AppView) mInnerView).isDeleteMode()) {
					((AppView) mInnerView).resetSelectState();
					ret = true;
				}
				break;
			}
			default:
				break;
			}
		}

		return ret;
	}

	@Override
	public void onResponse(Request request, int sessionId, Response response) {
		// Null, content-less or unchanged tasks are applied at once. A new task with content goes
		// to refreshViewAfterLoadImage through the handler so its background loads before it
		// shows. In both cases the next request is scheduled at the foreground or background
		// interval.
		if (response != null && !mDestroyed) {
			ItemTask task = ItemTask.parse((String) response.getResultData());
			// A response that parses to null sets mTask to null, so getCurrContent falls back to
			// the basic content.
			if (task == null || task.getContent() == null || task.equals(mTask)) {
				mTask = task;
				mUIHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
			} else {
				Message message = Message.obtain(mUIHandler,
						MSG_REFRESH_VIEW_AFTER_LOAD_IMAGE, task);
				mUIHandler.sendMessage(message);
			}
			// 定时重新请求任务
			mUIHandler.removeMessages(MSG_REQUEST_TASK);
			if (sIsInMetroVisible) {
				mUIHandler.sendEmptyMessageDelayed(MSG_REQUEST_TASK,
						DURATION_BETWEEN_REQUEST_TASK);
			} else {
				mUIHandler.sendEmptyMessageDelayed(MSG_REQUEST_TASK,
						DURATION_BACKEND_BETWEEN_REQUEST_TASK);
			}

		}
	}

	/**
	 * The task is adopted only once its background image has loaded. With an empty background URL,
	 * or if the load fails, mTask stays as it was.
	 */
	private void refreshViewAfterLoadImage(final ItemTask task) {
		String url = task.getContent().getBackgroundUrl();
		if (StringUtil.isNotEmpty(url)) {
			ImageLoader.getInstance().loadImage(mContext, url, new ImageLoadListener() {

				@Override
				public void onLoadFailed() {
				}

				@Override
				public void onLoadComplete(Drawable drawable) {

					mTask = task;

					if (mTask.getContent() != null) {
						ItemIntentInfo content = mTask.getContent();
						String type = content.getType();
						if (TYPE_VIP_PRESENT_EVENT.equals(type)) {
							String eventName = content.getStringParam("event_name");
							String eventId = content.getStringParam("event_id");
							if (StringUtil.isNotEmpty(eventName)
									&& StringUtil.isNotEmpty(eventId)) {
								mVipPresenteKey = eventName + ":" + eventId;
							}

						}

						LauncherManager.getInstance().saveTask(mUrl, mTask);
					}

					// Delays the refresh so a focused cell keeps its content for at least
					// mFocusDelay. With a delay of 30000 and focus 12000 ms ago the refresh comes
					// in 18000 ms; when unfocused (delay 0) or focused for longer, it comes now.
					long focusedDuration = TimeUtil.now() - mFocusedTime;
					LauncherManager.getInstance().saveTask(mUrl, mTask);
					if (focusedDuration > 0 && focusedDuration < mFocusDelay) {
						mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIEW, mFocusDelay
								- focusedDuration);
					} else {
						mUIHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
					}

				}
			});
		}
	}

	@Override
	public void resume() {
		// Requests the task at once, refreshes the background when the page preloads images, and
		// schedules a pv.
		requestTask();

		if (mInnerView != null && mPageView != null && mPageView.isPreloadImage()
				&& mCurrContent != null) {
			mInnerView.refreshBackground(mCurrContent.hasFocusImage(),
					mCurrContent.getFocusImage());
		}

		// 重新激活上报pv
		reportPVEvent();
	}

	@Override
	public void destroy() {
		// Clearing the handler first stops further requests, refreshes and posted runnables;
		// mDestroyed then turns late responses into no-ops.
		mUIHandler.removeCallbacksAndMessages(null);
		if (mInnerView != null) {
			mInnerView.destroy();
		}
		mDestroyed = true;

		if (mAccountListener != null) {
			VideoAccountCenter.removeAccountObserver(mAccountListener);
			mAccountListener = null;
		}

		// Null maps to an empty action, which unregisters the notification callback.
		registerOrUnRegisterNotificationCallback(null);
	}

	@Override
	public void onPageSelect() {
		// Schedules a pv without checking isSelected, unlike reportPVEvent.
		if (mInnerView != null && mCurrContent != null) {
			mInnerView.refreshBackground(mCurrContent.hasFocusImage(),
					mCurrContent.getFocusImage());
		}

		if (sIsInMetroVisible) {
			messageCollectPVEvent();
		}
	}

	public void reportPVEvent() {
		if (mPageView != null && mPageView.isSelected() && sIsInMetroVisible) {
			messageCollectPVEvent();
		}
	}

	private void removePVCollectMessage() {
		mUIHandler.removeMessages(MSG_COLLECT_PV_EVENT);
	}

	/**
	 * Rescheduling replaces any pending pv. A pv is reported only if pause() or a click does not
	 * consume it within StatisticConfig.getValidPvTime().
	 */
	private void messageCollectPVEvent() {
		mUIHandler.removeMessages(MSG_COLLECT_PV_EVENT);
		mUIHandler.sendEmptyMessageDelayed(MSG_COLLECT_PV_EVENT,
				StatisticConfig.getValidPvTime());
	}

	private void collectPVEvent() {
		// Checks selection and visibility again when the timer fires, because either may have
		// changed during the wait. The content id becomes mLastPVId for the next task request.
		removePVCollectMessage();
		if (mPageView != null && mPageView.isSelected() && sIsInMetroVisible) {
			String pageTitle = mPageView.getTitle();

			mLastPVId = mCurrContent.getId();

			StatisticEvent<String, Object> event = StatisticHelper
					.createPvEvent(mLocationId, mCurrContent, pageTitle);

			ServiceBindHelper.reportStat(event);
		}

	}

	/**
	 * 读取条目配置参数
	 */
	private void readItemParams() {
		// All four values come from one JSON object through getInt and getLong. A missing key
		// throws, so the keys before it are applied and later ones keep their previous values.
		OnlineParamsLoader.readParamConfig(new ParamParser("metro_item_config") {

			@Override
			public void parse(String value) {
				if (!StringUtil.isEmpty(value)) {
					try {
						JSONObject json = new JSONObject(value);

						DURATION_BETWEEN_VIEW_REFRESH = json
								.getInt("duration_between_refresh");
						DURATION_BETWEEN_REQUEST_TASK = json
								.getInt("duration_between_request");

						DURATION_BACKEND_BETWEEN_REQUEST_TASK = json
								.getInt("duration_backend_between_request");

						REPLACE_DELAY = json.getLong("replace_delay");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 刷新item视图
	 * 
	 * @param task
	 *            新的实时任务
	 */
	private void updateItemView(ItemTask task) {
		// Same split as onResponse, but calls refreshViewAfterLoadImage directly instead of
		// through the handler.
		if (task == null || task.getContent() == null || task.equals(mTask)) {
			LogUtil.d(TAG, "task is invalid, update item view failed");
			mTask = task;
			mUIHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
		} else {
			LogUtil.d(TAG, "update item view right now");
			refreshViewAfterLoadImage(task);
		}
	}

	/**
	 * Sends each message code to the item; once the item has been garbage collected, messages are
	 * dropped.
	 */
	static final class ItemHandler extends Handler {

		private WeakReference<ItemView> viewRef;

		public ItemHandler(Looper looper, ItemView view) {
			super(looper);
			viewRef = new WeakReference<ItemView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			ItemView view = viewRef.get();
			if (view != null) {
				switch (msg.what) {
				case MSG_REQUEST_TASK: {
					view.requestTask();
					break;
				}
				case MSG_REFRESH_VIEW: {
					view.refreshInnerView();
					break;
				}
				case MSG_SHOW_NOTIFICATION: {
					if (view.mInnerView != null) {
						view.mInnerView.notify(1, null);
					}

					if (view.mPageView != null) {
						view.mPageView.showFlag(true);
					}
					break;
				}
				case MSG_HIDE_NOTIFICATION: {
					if (view.mInnerView != null) {
						view.mInnerView.notify(2, null);
					}

					if (view.mPageView != null && !view.mPageView.hasNotice()) {
						view.mPageView.showFlag(false);
					}
					break;
				}
				case MSG_COLLECT_PV_EVENT: {
					view.collectPVEvent();
					break;
				}
				case MSG_CHECK_APP_ALIVE: {
					// While the launched package stays in the foreground and checkAlive returns
					// true, the check repeats every 30 s. Once the package leaves the foreground
					// it is killed and the loop ends.
					removeMessages(MSG_CHECK_APP_ALIVE);
					if (SystemUtil.isPackageForeground(view.mContext,
							view.mCurrContent.getTargetName())) {
						LogUtil.d(TAG, view.mCurrContent.getTargetName()
								+ " in foreground.");
						boolean ret = AppUtil.checkAlive(false);
						if (ret) {
							sendEmptyMessageDelayed(MSG_CHECK_APP_ALIVE, 30 * 1000);
						}
					} else {
						LogUtil.d(TAG, view.mCurrContent.getTargetName()
								+ " is not in foreground now.");
						AppUtil.killApp(view.mCurrContent.getTargetName());

					}
					break;
				}
				case MSG_UPDATE_ITEM_VIEW: {
					view.updateItemView((ItemTask) msg.obj);
					break;
				}
				case MSG_REFRESH_VIEW_AFTER_LOAD_IMAGE: {
					view.refreshViewAfterLoadImage((ItemTask) msg.obj);
					break;
				}
				default: {
					break;
				}
				}
			}
		}

	}

	/**
	 * Mirrors login state into the current user_info view. Logged-in users get name, avatar and a
	 * VIP icon id, which is 0 for non-VIP users; other users get a reset. Every callback and
	 * setView re-renders, and a null view makes it a no-op.
	 */
	private static final class AccountStateListener
			implements
				UserInfoChangeListener {
		private ContentView innerView;

		public AccountStateListener(ContentView view) {
			this.innerView = view;
			updateUserInfo();
		}

		@Override
		public void onLoginResult(boolean success, int errorCode) {
			updateUserInfo();
		}

		@Override
		public void onVipInfoChanged(VipInfo vipState) {
			updateUserInfo();
		}

		private void setView(ContentView view) {
			this.innerView = view;
			updateUserInfo();
		}

		private void updateUserInfo() {
			if (innerView == null) {
				return;
			}
			UserInfo2 info = VideoAccountCenter.getUserInfo();
			if (VideoAccountCenter.isLoggedIn() && info != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_name", info.nickName);
				params.put("user_face", info.avatar);

				int icon = 0;
				if (VideoAccountCenter.isVip()) {
					icon = R.drawable.vip_metal_qi_e_ying_yuan;
				}
				params.put("icon_id", icon);

				innerView.notify(3, params);
			} else {
				innerView.notify(4, null);
			}
		}
	}
}
