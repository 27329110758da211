/*
 * Hosts a program grid under a row of recommended items and moves D-pad focus between them. After
 * inflation it finds both children, scales their sizes and installs two key listeners: up from the
 * grid focuses a recommendation, down from a recommendation selects a grid position, and down from
 * the grid hides the row and replays the key on the grid. The mappings agree both ways, so
 * recommendation 1 pairs with grid position 2 and recommendation 2 with position 4.
 */
package com.alvilin.livevideo.program;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;

public class ProgramScorllView extends RelativeLayout {

    private final String tag = "ProgramScorllView";
    private ProgramTopRecommendView recommendView = null;

    private Handler handler = new Handler();

    public ProgramScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramScorllView(Context context) {
        super(context);
    }

    private SlideGridView programList = null;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(tag, "onFinishInflate~~~~~~~~~~");
        // The inflated layout must contain program_list and fetcher of these types; the listeners
        // below rely on both fields being set here.
        programList = (SlideGridView) findViewById(R.id.program_list);
        programList.setKeyListener(gridListener);
        recommendView = (ProgramTopRecommendView) findViewById(R.id.fetcher);
        recommendView.setOnDownKeyListener(recommendListener);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recommendView
                .getLayoutParams();
        // The row height becomes 315 scaled pixels whether or not the layout supplied params.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ViewScaler.scaleHeightPx(315));
        } else {
            params.height = ViewScaler.scaleHeightPx(315);
        }
        recommendView.setLayoutParams(params);

        LayoutParams lp = (LayoutParams) programList.getLayoutParams();
        if (lp != null) {
            lp.width = ViewScaler.scaleWidthPx(1019);
            lp.height = ViewScaler.scaleHeightPx(631);
            programList.setLayoutParams(lp);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Maps a recommendation index to a grid position (0 stays 0, 1 becomes 2, 2 becomes 4) and
     * returns false so the key still goes through normal handling.
     */
    private ProgramTopRecommendView.DownKeyListener recommendListener = new ProgramTopRecommendView.DownKeyListener() {
        @Override
        public boolean onDownKey(int selection) {
            if (programList.getChildCount() > 0) {
                if (selection == 1) {
                    selection = 2;
                } else if (selection == 2) {
                    selection = 4;
                }
                programList.setSelection(selection);
            }
            return false;
        }
    };

    private SlideGridView.SlideKeyListener gridListener = new SlideGridView.SlideKeyListener() {
        @Override
        public boolean handleUpKey(int selectedPosition) {
            if (isInTouchMode()) {
                return false;
            }
            // Consuming the key keeps focus in the grid when recommendations are suppressed or
            // empty.
            if (suppressRecommend || (recommendView != null && !recommendView.hasItems())) {
                return true;
            }

            // Grid positions 0 and 1 map to recommendation 0, position 2 to 1 and anything above 2
            // to 2; position 5 gives 2.
            int selection = 0;
            if (selectedPosition >= 2) {
                if (selectedPosition > 2) {
                    selection = 2;
                } else {
                    selection = 1;
                }
            }
            if (recommendView.getVisibility() == View.GONE) {
                recommendView.setItemsVisible(true);
                recommendView.focusItem(selection);
            } else {
                recommendView.focusItem(selection);
            }

            return true;
        }

        @Override
        public boolean handleDownKey(final KeyEvent event) {
            if (recommendView.getVisibility() == View.VISIBLE) {
                recommendView.setItemsVisible(false);
                // The grid is forced into touch mode while the row hides; the posted task undoes
                // that and replays the down key on the grid after this event returns.
                programList.setTouchModeForced(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        programList.setTouchModeForced(false);
                        programList.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, event);
                    }
                });
                return true;
            }
            return false;
        }

    };

    /**
     * When true, up from the grid is swallowed instead of opening the recommendation row.
     */
    private boolean suppressRecommend = false;

    public final void setSuppressRecommend(boolean suppress) {
        suppressRecommend = suppress;
    }
}
