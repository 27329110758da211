/*
 * Shows a tab-filtered horizontal list of World Cup items for the project id passed in the
 * launching intent. LoadHandler fetches the program detail on a background HandlerThread. It posts
 * the result to the UI thread, which stores it in programData, rebuilds the tabs and, when the
 * detail gives a positive update duration, schedules a timed refresh. Changing tabs fills the
 * adapter with that tab's items, and the first fill after each successful load also moves focus
 * into the list. Clicking an item opens the live TV screen, opens the match's videos screen or
 * shows a toast, depending on its status fields.
 */
package com.alvilin.worldcup;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.DataApi;
import com.alvilin.worldcup.model.ProgramDetail;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.image.ImageLoader;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.ui.widget.ScaleTextView;
import app.display.scale.ScaleUtils;
import com.bumptech.glide.d.g;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.TabLayout;
import com.alvilin.worldcup.model.WorldCupItem;

public class WorldCupActivity extends AlvilinActivity implements
		View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, TabLayout.TabChangeListener {

	private static final String TAG = "WorldCupActivity";

	/**
	 * Used as the message's what for every load, and as arg1 for the first load.
	 */
	private static final int MSG_LOAD_WORLDCUP = 1;

	/**
	 * Only ever passed as arg1, to mark a timed refresh. Its failures show nothing.
	 */
	private static final int MSG_LOAD_WORLDCUP_CYCLE = 2;

	/**
	 * Each successful load sets this to true. onTabChange then clears it after focusing the list
	 * once, so every reload takes focus back to the list.
	 */
	private boolean needsFocus = true;

	/**
	 * Passed as arg1 for the first load, so a failure on that load replaces the loading prompt
	 * with the failure text.
	 */
	private final int loadType = MSG_LOAD_WORLDCUP;

	private HorizontalListView listView;

	private TextView selectText;

	private int spacing;

	/**
	 * Holds the last valid detail and is written only on the UI thread. While it is null,
	 * onTabChange does nothing.
	 */
	private ProgramDetail programData;

	/**
	 * The handler and its thread are created lazily by the first loadWorldCup call and reused
	 * after that.
	 */
	private LoadHandler loadHandler;

	private HandlerThread loadThread;

	private LoadIcon loadIcon;

	private WorldCupAdapter adapter;

	private TabLayout tabLayout;

	private String projectId;

	/**
	 * Built once by showToast and reused, so a later message replaces the text of the same toast.
	 */
	private Toast toast;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.worldcup_main_layout);

		projectId = getIntent().getStringExtra("intent.project.id");
		if ((StringUtil.isEmpty(projectId))) {
			Logger.d(TAG, "the id is null, return#########");
			finish();
		}
		imageLoader = ImageLoader.getInstance(this);

		// The spacing is a dimension scaled horizontally by ScaleUtils. It becomes the gap between
		// list items.
		spacing = ScaleUtils.scaleX(getResources().getDimensionPixelSize(R.dimen.hlv_spacing));
		listView = (HorizontalListView) findViewById(R.id.worldcup_list_view);
		selectText = (TextView) findViewById(R.id.select_text);

		listView.setDividerWidth(spacing);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		listView.setOnFocusChangeListener(this);

		loadIcon = (LoadIcon) findViewById(R.id.progressBar2);

		adapter = new WorldCupAdapter(this, imageLoader);
		listView.setAdapter(adapter);

		tabLayout = (TabLayout) findViewById(R.id.tab);
		tabLayout.setOnTabChangedListener(this);

		// The prompt stays until a load succeeds (hideLoading) or fails on the first attempt
		// (failure text).
		loadIcon.showLoading(getString(R.string.program_list_load_prompt));

		// The first load is sent with no delay.
		loadWorldCup(loadType, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadThread != null) {
			loadHandler.removeCallbacks(null);
		}

		if (loadThread != null) {
			// Quitting the looper stops any further loads, including pending refreshes.
			loadThread.quit();
		}
		imageLoader.release();
		System.gc();
	}

	// type is passed as arg1: MSG_LOAD_WORLDCUP for the first load, MSG_LOAD_WORLDCUP_CYCLE for refreshes
	private void loadWorldCup(int type, long delay) {
		// The thread starts only once, and later calls post to the same looper.
		if (loadHandler == null) {
			loadThread = new HandlerThread("WorldCupThread");
			loadThread.start();
			loadHandler = new LoadHandler(loadThread.getLooper());
		}
		Logger.d(TAG, "handle task MSG_LOAD_WORLDCUP delay:" + delay);
		// At most one load stays pending. Scheduling a refresh drops any load still waiting, and a
		// delay of 60000 runs the next fetch 60 s later.
		loadHandler.removeMessages(MSG_LOAD_WORLDCUP);
		Message msg = loadHandler.obtainMessage(MSG_LOAD_WORLDCUP, type, 0);
		loadHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Runs on loadThread's looper, so the getProgramDetail call stays off the UI thread.
	 */
	public final class LoadHandler extends Handler {

		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_WORLDCUP:
				DataApi api = DataApi.getInstance();
				ProgramDetail result = null;
				// If no DataApi instance is available, result stays null and the load is handled
				// as a failure.
				if (null != api) {
					result = api.getProgramDetail(WorldCupActivity.this, projectId);
				}
				final ProgramDetail loaded = result;
				// the looper recycles msg once this returns, before the UI thread reads its type
				final int type = msg.arg1;
				runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						// A failed refresh keeps showing the old data. It returns before
						// loadWorldCup, so it also ends the refresh cycle.
						if (null == loaded || !loaded.isValid()) {
							if (type == MSG_LOAD_WORLDCUP) {
								loadIcon.showLoading(getString(R.string.loading_program_failed));
							}
							return;
						}

						// programData and needsFocus are set before the tabs change because
						// onTabChange reads both.
						programData = loaded;
						needsFocus = true;
						tabLayout.setTabs(programData.getTabs());
						tabLayout.setCurrentTab(0);
						loadIcon.hideLoading();

						long duration = programData.getUpdateDuration();
						Logger.d(TAG, "update duration :" + duration);
						// A duration of zero or less stops the cycle. A positive one is a delay in
						// milliseconds before the next refresh.
						if (duration > 0) {
							loadWorldCup(MSG_LOAD_WORLDCUP_CYCLE, duration);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void onTabChange(TabLayout layout, View view, int index) {
		if (adapter != null && programData != null) {
			// The tab view's tag holds the type string that selects the items for that tab.
			String type = (String) view.getTag();

			List<WorldCupItem> data = programData.getItemsByType(type);
			adapter.setData(data);
			if (needsFocus) {
				listView.requestFocus();
				listView.setSelection(adapter.getDefaultPosition());
				needsFocus = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			WorldCupItem item = adapter.getItem(arg2);
			if (item.channels != null && !item.channels.isEmpty()) {
				if (item.status == 1) {
					Channel channel = item.channels.get(0);
					if (!StringUtil.isEmpty(channel.id)) {
						// the live screen starts on the channel stored under this key
						g.writeString("last_channel_id", channel.id);
						Logger.d("video", "channel id:" + channel.id
								+ " channel title:" + channel.title);
						Intent intent = new Intent(this, TvUiActivity.class);
						intent.putExtra(
								"intent.extra.is_entrance_actvitiy",
								false);
						SystemUtil.startActivity(this, intent);
					} else {
						showToast(R.string.worldCup_no_channel);
					}
				} else if (item.status == 4) {
					showToast(R.string.worldCup_game_play_over);
				} else if (item.status == 2 || item.status == 3) {
					showToast(R.string.worldCup_game_cannot_play);
				}
			} else if (!StringUtil.isEmpty(item.id) && item.videoStatus == 0) {
				Intent intent = new Intent(this, WorldCupVideosActivity.class);
				intent.putExtra("id", item.id);
				// The title has no spaces: teams "A" and "B" give "AvsB", and a null team name
				// appears as "null".
				intent.putExtra("title", new StringBuilder(String.valueOf(item.homeTeam)).append("vs").append(item.guestTeam).toString());
				SystemUtil.startActivity(this, intent);
			} else if (item.videoStatus == 1) {
				showToast(R.string.worldCup_no_video);
			} else if (item.status == 4) {
				showToast(R.string.worldCup_game_play_over);
			} else {
				showToast(R.string.worldCup_no_channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the custom toast view the first time it is called, with its background, text size,
	 * colour and a bottom offset scaled by ScaleUtils.scaleY. Later calls only change the text.
	 */
	private void showToast(final int resId) {
		try {
			if (null == toast) {
				ScaleTextView textView = new ScaleTextView(this);
				textView.setBackgroundResource(R.drawable.bg_toast);
				textView.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.toast_text_size));
				textView.setTextColor(getResources().getColor(R.color.toast));
				toast = new Toast(this);
				toast.setView(textView);

				int bottomOffset = getResources().getDimensionPixelSize(
						R.dimen.toast_bottom_offsect);
				bottomOffset = ScaleUtils.scaleY(bottomOffset);
				toast.setGravity(Gravity.BOTTOM, 0, bottomOffset);
			}

			TextView textView = (TextView) toast.getView();
			textView.setText(resId);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// In key navigation the counter is 1-based: position 2 in an 8-item list shows arguments 3
		// and 8. In touch mode it is cleared.
		if (!listView.isInTouchMode()) {
			selectText.setText(getString(R.string.worldCup_select_text,
					position + 1, adapter.getCount()));
		} else {
			selectText.setText("");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the same counter for the current selection when the list gains focus, and clears
		// it when focus leaves.
		if (hasFocus) {
			selectText.setText(getString(R.string.worldCup_select_text,
					listView.getSelectedItemPosition() + 1, adapter.getCount()));
		} else {
			selectText.setText("");
		}
	}

}
