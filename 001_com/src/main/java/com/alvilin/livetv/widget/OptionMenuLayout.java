/*
 * Builds a LinearLayout menu with a ratio selector, a video-source selector and a favorite button,
 * and forwards each user choice to a MenuOperator. Child views are looked up in onFinishInflate,
 * so the refresh methods need an inflated layout. Every key or touch that reaches normal dispatch
 * restarts the operator's hide delay, while volume, mute and menu keys go wholly to the operator
 * when one is set. Favorite and source changes arrive through post, which defers the work to the
 * view's UI-thread queue.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilin.base.R;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.widget.ArrowView;

import java.util.Arrays;
import java.util.List;

public class OptionMenuLayout extends LinearLayout implements ArrowView.OnIndexChangedListener, View.OnClickListener {
	public static final String TAG = "OptionMenuLayout";

	private ArrowView mRatioView;
	private ArrowView mVideoSourceView;
	private ImageView mFavView;
	private MenuOperator mMenuOperator;
	private List<String> mRatios;

	private Context mContext;


	public OptionMenuLayout(Context context) {
		super(context);
		mContext = context;
	}

	public OptionMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private void initView() {
		// Ratio labels come from a string array, and the ratio index passed to refreshRatio
		// selects one of them.
		mRatios = Arrays.asList(mContext.getResources().getStringArray(R.array.SettingTvRatioNames));
		mRatioView = (ArrowView) findViewById(R.id.ratio);
		mRatioView.setListener(this);
		mVideoSourceView = (ArrowView) findViewById(R.id.video_source);
		mVideoSourceView.setListener(this);
		mFavView = (ImageView) findViewById(R.id.favorite_img);
		mFavView.setOnClickListener(this);
	}

	final void refreshFavButton(boolean isFav) {
		if (isFav) {
			mFavView.setImageResource(R.drawable.icon_faved);
		} else {
			mFavView.setImageResource(R.drawable.icon_unfav);
		}
	}

	/**
	 * Fills the source selector with labels numbered from 1 and selects the channel's preferred
	 * URL. A null priorUrl is first set to the first URL, which changes the channel. Example: urls
	 * [a, b, c] with priorUrl b give three labels, and index 1 is selected. The last matching
	 * index wins, and 0 is used when nothing matches.
	 */
	final void refreshPriorUrl(Channel channel) {
		if (channel != null && !channel.isEmpty()) {
			int priorLine = 0;
			String[] sources = new String[channel.urls.size()];
			if (channel.priorUrl == null) {
				// 如果频道的priorUrl为空，则选取urls中第一个为频道priorUrl
				channel.priorUrl = channel.urls.get(0);
			}
			for (int i = 0; i < channel.urls.size(); i++) {
				sources[i] = mContext.getResources().getString(R.string.switch_source_item,
                        (i + 1));
				if (channel.priorUrl.equals(channel.urls.get(i))) {
					priorLine = i;
				}
			}
			mVideoSourceView.setItems(Arrays.asList(sources), priorLine);
		}
	}

	private void refreshRatio(int videoRatio) {
		mRatioView.setItems(mRatios, videoRatio);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// These keys are consumed only when an operator is set. They then skip delayHideMenu and
		// normal dispatch; without an operator they fall through like any other key.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
		        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
		        keyCode == KeyEvent.KEYCODE_MENU ||
		        keyCode == KeyEvent.KEYCODE_MUTE || 
		        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			if (mMenuOperator != null) {
				mMenuOperator.onKeyEvent(event);
				return true;
			}
		}
		if (mMenuOperator != null) {
			mMenuOperator.delayHideMenu();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mMenuOperator != null) {
			mMenuOperator.delayHideMenu();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (mMenuOperator == null) {
			return;
		}
		if (mFavView.equals(v)) {
			mMenuOperator.changeFavorite();
		}
	}

	public void onFavChanged(boolean isFav) {
		post(new FavChangedRunnable(this, isFav));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	@Override
	public void onIndexChanged(ArrowView view, int index) {
		if (mMenuOperator != null) {
			if (mRatioView.equals(view)) {
				mMenuOperator.changeRatio(index);
			} else if (mVideoSourceView.equals(view)) {
				mMenuOperator.changeSource(index);
			}
		}
	}

	public void onVideoSourceChanged(Channel channel) {
		if (null == channel) {			
			return;
		}
		post(new ChannelChangedRunnable(this, channel));
	}

	/**
	 * The ratio is always refreshed, but the source list and favorite icon change only for a
	 * non-null channel.
	 */
	public void refreshState(Channel channel, int videoRatio) {
		refreshRatio(videoRatio);
		if (channel != null) {
			refreshPriorUrl(channel);
			refreshFavButton(channel.favorite);
		}
	}

	public void setIMenuOperator(MenuOperator operator) {
		mMenuOperator = operator;
	}

	public interface MenuOperator {
		/**
		 * 切换收藏
		 */
		void changeFavorite();

		/**
		 * 改变视频比率
		 */
		void changeRatio(int ratioIndex);
	
		/**
		 * 播放指定位置的url
		 */
		void changeSource(int index);

		/**
		 * 延迟隐藏Menu
		 */
		void delayHideMenu();
	
		/**
		 * 在Menu里面处理按键事件，包括音量键，MENU键
		 */
		void onKeyEvent(KeyEvent event);
	}
}
