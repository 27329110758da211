/*
 * Overlay shown while the picture quality is being switched. It holds a program title, a network
 * speed readout, a scrolling loading indicator and a DefinitionLayout row. A selection made with
 * left/right keys or by clicking a child ends in onItemSelect, which passes the index to the
 * OnDefinitionSelectListener. setSources binds the row, records the start time and starts the
 * speed readout. hide uses that start time to keep the overlay up for at least MIN_SHOW_TIME,
 * while hideIgnoreShowTime hides it at once. Every child is looked up in onFinishInflate, which
 * must run before the other methods.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.time.TimeService;
import app.parameter.ParameterAgent;

import com.alvilin.base.R;
import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.widget.NetworkSpeedView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.List;

/**
 * 画质选择视图
 *
 */
public class DefinitionSelectView extends ScaleLayoutParamsRelativeLayout implements View.OnClickListener, DefinitionLayout.OnItemSelectListener {

    private static final String TAG = "DefinitionSelectView";

    private static final float PART_SCREEN_SCALE_RATIO = 20.0f / 28.0f; // 小窗口模式下，缩放为原始尺寸的0.71
    private static final long MIN_SHOW_TIME = 2500; // 控件展示的最小时间为2500ms

    private NetworkSpeedView mSpeedView;
    private TextView mProgramTitleView;
    private HighLightLoadingView mHighLightLoadingView;
    private View mCenterView;

    private ImageView mBackground;
    private View mLogoView;

    private OnDefinitionSelectListener mDefinitionListener;
    private long mStartShowTime; // 记录控件开始展示的时间

    private DefinitionLayout mDefinitionLayout;

    public DefinitionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinitionSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefinitionSelectView(Context context) {
        super(context);
    }

    /**
     * Stops the speed readout, shows the switch message formatted with the definition name, then
     * starts the readout again.
     */
    private void notifySwitchDefinitionTo(String definitionName) {
        mSpeedView.stopCalculateNetworkSpeed();
        mSpeedView.setText(getResources().getString(R.string.networkSpeedDefinitionChange, definitionName));
         mSpeedView.startCalculateNetworkSpeed();
    }

    /**
     * Does nothing if the overlay is already hidden. If it has been shown for less than
     * MIN_SHOW_TIME, a HistoryClickListener is posted to run after the remaining time. Example:
     * sources set 800 ms ago give a delay of 1700 ms. Longer showings hide at once.
     */
    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        long now = TimeService.getTime();
        long showTime = now - mStartShowTime;
        if (showTime < MIN_SHOW_TIME) {
            postDelayed(new HistoryClickListener(this), MIN_SHOW_TIME - showTime);
        } else {
            hideIgnoreShowTime();
        }
    }

    /**
     * Hides at once, regardless of how long the overlay has been shown, and stops both the speed
     * readout and the loading animation.
     */
    public void hideIgnoreShowTime() {
        setVisibility(GONE);
        mSpeedView.stopCalculateNetworkSpeed();
        mHighLightLoadingView.stopScroll();
    }

    /**
     * Reacts only to a DefinitionView in the row that is not already selected. It selects the view
     * through setSelection(int), which does not notify, so it then reports the selection itself.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof DefinitionView) {
            int index = mDefinitionLayout.indexOfChild(v);
            if (index >= 0 && index != mDefinitionLayout.getCurrentSelectPosition()) {
                mDefinitionLayout.setSelection(index);
                onItemSelect(v, index);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mProgramTitleView = (TextView) findViewById(R.id.program_title);
        mSpeedView = (NetworkSpeedView) findViewById(R.id.networkSpeed);
        mBackground = (ImageView) findViewById(R.id.background);
        mCenterView = findViewById(R.id.center);
        mLogoView = findViewById(R.id.logo);

        mDefinitionLayout = (DefinitionLayout) findViewById(R.id.definition_layout);
        // This view serves as both the key-selection listener and the click listener. Because the
        // row attaches the click listener inside its setSources, this wiring must happen before
        // sources are bound.
        mDefinitionLayout.setOnItemSelectListener(this);
        mDefinitionLayout.setClickListener(this);
        mDefinitionLayout.setFocusable(true);

        mHighLightLoadingView = (HighLightLoadingView) findViewById(R.id.loading_view);
        mHighLightLoadingView.startScroll();
        ImageLoaderManager.getInstance().displayResourceImage(
                getContext(), mBackground, R.drawable.background_over_large);
    }

    @Override
    public void onItemSelect(View view, int position) {
        if (mDefinitionListener != null) {
            mDefinitionListener.onDefinitionSelect(position);
        }
    }

    /**
     * Full screen shows the row, restores natural scale and offset, and requests focus only when
     * not in touch mode. The small-window mode hides the row, scales the center and logo views by
     * PART_SCREEN_SCALE_RATIO (about 0.714) and moves them down by 45 and 93 pixels.
     */
    public void onScreenModelChange(boolean isFullScrean) {
        if (isFullScrean) {
            mDefinitionLayout.setVisibility(VISIBLE);
            mCenterView.setScaleX(1);
            mCenterView.setScaleY(1);
            mCenterView.setTranslationY(0);
            mLogoView.setScaleX(1);
            mLogoView.setScaleY(1);
            mLogoView.setTranslationY(0);
            if (!mDefinitionLayout.isInTouchMode()) {
                mDefinitionLayout.requestFocus();
            }
        } else {
            mDefinitionLayout.setVisibility(GONE);

            mCenterView.setScaleX(PART_SCREEN_SCALE_RATIO);
            mCenterView.setScaleY(PART_SCREEN_SCALE_RATIO);
            mCenterView.setTranslationY(45);

            mLogoView.setScaleX(PART_SCREEN_SCALE_RATIO);
            mLogoView.setScaleY(PART_SCREEN_SCALE_RATIO);
            mLogoView.setTranslationY(93);
        }
    }

    /**
     * Updates the speed message and the row highlight without calling the listener. Before sources
     * are bound, getSourcesSize is -1, so nothing happens.
     */
    public void setCurrentDefinition(int index) {
        int size = mDefinitionLayout.getSourcesSize();
        if (index >= 0 && index < size) {
            Source source = mDefinitionLayout.getSources(index);
            notifySwitchDefinitionTo(ParameterAgent.getDefinitionName(getContext(), source.definition));
            if (mDefinitionLayout.getCurrentSelectPosition() != index) {
               mDefinitionLayout.setSelection(index);
            }
        }
    }

    public void setOnDefinitionSelectListener(OnDefinitionSelectListener listener) {
        mDefinitionListener = listener;
    }

    public void setSources(List<Source> sources, int selectPosition) {
        mDefinitionLayout.setSources(sources, selectPosition);
        mStartShowTime = TimeService.getTime();
        mSpeedView.startCalculateNetworkSpeed();
    }

    public void setWillPlayProgramInfo(String name) {
        mProgramTitleView.setText(name);
    }

    /**
     * Shows the overlay and clears the speed text. Unlike setSources, it does not reset
     * mStartShowTime.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        mSpeedView.setText("");
        mHighLightLoadingView.startScroll();
    }

    public interface OnDefinitionSelectListener {

        /**
         * 某个清晰度被选中时的回调
         */
        void onDefinitionSelect(int index);
    }
}
