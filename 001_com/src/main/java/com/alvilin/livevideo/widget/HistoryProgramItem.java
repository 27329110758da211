/*
 * Program tile for a watch-history record: it shows the cover, the name and detail text, a
 * played-to time and a percent progress bar. onFinishInflate must have found the two extra views
 * before bindHistory is called, and a null record leaves the tile unchanged.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.model.HistoryRecord;

public class HistoryProgramItem extends ProgramItem {

	private TextView positionText;
	private ProgressBar progressBar;
	
	public HistoryProgramItem(Context context) {
		this(context, null);
	}
	
	public HistoryProgramItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HistoryProgramItem(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		positionText = (TextView) findViewById(R.id.histandfav_position);
		progressBar = (ProgressBar) findViewById(R.id.histandfav_progress);
	}
	
	@Override
	protected final void setSelected(ProgramItem item, boolean isSelected) {
	}
	
	public final void bindHistory(final HistoryRecord history) {
		if(history!=null){
			String detail = null;
			String time = null;
			if(history.detail != null) {
				// For a detail of the form a;b, a fills the detail slot and b fills the time slot,
				// and any further parts are ignored. Without a semicolon, time stays null and is
				// passed to the format string as null.
				String[] details = history.detail.split(";");
				if(details.length > 1) {
					detail = details[0];
					time = details[1];
				} else {
					detail = history.detail;
				}
			}
			
			updateView(history.cover, history.name, detail, null);
			
			// position is in milliseconds: 3725000 gives 3725 s, which is shown as 01:02:05.
			long seconds = history.position / 1000L;
			String position = String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
			positionText.setText(getContext().getString(R.string.string_movie_position, time, position));
			
			// The percent is computed as a long before the cast; a zero duration or a position
			// past the duration shows 0. For example, 30000 of 120000 gives 25.
			progressBar.setProgress(history.position <= history.duration && history.duration != 0 ? (int)(history.position * 100L / history.duration) : 0);
		}
	}

}
