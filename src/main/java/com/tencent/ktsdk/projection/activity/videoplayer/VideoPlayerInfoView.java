/*
 * Draws a centred, rounded, translucent panel with a title and a list of strings laid out in a
 * four-column grid, and hides itself when Back is released or focus leaves it.
 * updataVideoPlayerInfoView stores the list and schedules a redraw. onDraw recomputes every column
 * width and the panel size from the measured text on each pass, with all sizes scaled from the
 * screen height against a 1080-pixel baseline. Hiding always reports VIDEO_PLAYER_INFO_VIEW_END to
 * the optional listener.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.ArrayList;

public class VideoPlayerInfoView extends View {

    /**
     * Used only to count rows; the column branches in onDraw use the literal 4.
     */
    private static final int PLAYER_INFO_COLOUMNS = 4;

    /**
     * Operation codes handed to the listener; only VIDEO_PLAYER_INFO_VIEW_END is sent from this
     * class.
     */
    public static final int VIDEO_PLAYER_INFO_VIEW_START = 0;

    public static final int VIDEO_PLAYER_INFO_VIEW_GET_INFO = 1;

    public static final int VIDEO_PLAYER_INFO_VIEW_END = 2;

    public interface OnVideoPlayerInfoChangeListener {
        void onVideoPlayerInfoChange(int operate);
    }

    /**
     * Read as a flat grid: entry i goes to row i / 4 and column i % 4. When null, only the
     * background and title are drawn.
     */
    ArrayList<String> mVideoPlayerInfo;

    OnVideoPlayerInfoChangeListener mOnVideoPlayerInfoChangeListener;

    public VideoPlayerInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPlayerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerInfoView(Context context) {
        super(context);
    }

    /**
     * Back is consumed on press so it does not travel further; the actual hiding waits for the key
     * release in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                break;
        }
        if (ret) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                // Hides the view first, then notifies the listener with END.
                this.setVisibility(View.GONE);
                onVideoPlayerInfoChange(VIDEO_PLAYER_INFO_VIEW_END);
                break;

        }
        if (ret) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Losing focus closes the panel the same way Back does, so moving focus elsewhere
        // dismisses it.
        if (!gainFocus) {
            this.setVisibility(View.GONE);
            onVideoPlayerInfoChange(VIDEO_PLAYER_INFO_VIEW_END);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = 0;
        int viewHeight = 0;
        int viewInfoColumn0Width = 0;
        int viewInfoColumn1Width = 0;
        int viewInfoColumn2Width = 0;
        int viewInfoColumn3Width = 0;
        int titleTextSize = 0;
        int infoTextSize = 0;

        int screenWidth = MtaSdkUtils.getScreenWidth();
        int screenHeight = MtaSdkUtils.getScreenHeight();

        // Worked example: on a 720-pixel-high screen the title is 36000 / 1080 = 33 and the info
        // text is 28800 / 1080 = 26, because integer division truncates.
        titleTextSize = 50 * screenHeight / 1080;
        infoTextSize = 40 * screenHeight / 1080;

        Paint mPaint = new Paint();
        mPaint.setTextSize(infoTextSize);
        // Each column is as wide as its widest measured entry plus padding: one infoTextSize for
        // columns 0 and 2, two for column 1, and none for the last column.
        for (int i = 0; mVideoPlayerInfo != null && i < mVideoPlayerInfo.size(); i++) {
            if (i % 4 == 0) {
                if (mPaint.measureText(mVideoPlayerInfo.get(i)) + infoTextSize > viewInfoColumn0Width) {
                    viewInfoColumn0Width = (int) mPaint.measureText(mVideoPlayerInfo.get(i))
                            + infoTextSize;
                }
            } else if (i % 4 == 1) {
                if (mPaint.measureText(mVideoPlayerInfo.get(i)) + infoTextSize * 2 > viewInfoColumn1Width) {
                    viewInfoColumn1Width = (int) mPaint.measureText(mVideoPlayerInfo.get(i))
                            + infoTextSize * 2;
                }
            } else if (i % 4 == 2) {
                if (mPaint.measureText(mVideoPlayerInfo.get(i)) + infoTextSize > viewInfoColumn2Width) {
                    viewInfoColumn2Width = (int) mPaint.measureText(mVideoPlayerInfo.get(i))
                            + infoTextSize;
                }
            } else if (i % 4 == 3) {
                if (mPaint.measureText(mVideoPlayerInfo.get(i)) > viewInfoColumn3Width) {
                    viewInfoColumn3Width =
                            (int) mPaint.measureText(mVideoPlayerInfo.get(i));
                }
            }
        }

        int lines = 0;
        // Ceiling division, so 9 entries give 3 rows and 8 entries give 2.
        if (mVideoPlayerInfo != null) {
            if (mVideoPlayerInfo.size() % PLAYER_INFO_COLOUMNS == 0) {
                lines = mVideoPlayerInfo.size() / PLAYER_INFO_COLOUMNS;
            } else {
                lines = mVideoPlayerInfo.size() / PLAYER_INFO_COLOUMNS + 1;
            }
        }

        // The extra 2 * infoTextSize is a one-infoTextSize margin on each side; the left margin is
        // applied to xStartPos before the text is drawn.
        viewWidth = viewInfoColumn0Width + infoTextSize * 2
                + viewInfoColumn1Width + viewInfoColumn2Width + viewInfoColumn3Width;
        // Each row takes 2 * infoTextSize, plus the title and 1.5 info heights. For 8 entries on a
        // 1080 screen: 2 * 2 * 40 + 50 + 60 = 270.
        viewHeight = lines * 2 * infoTextSize + titleTextSize + infoTextSize * 3 / 2;

        // Centred using the screen dimensions rather than the view's own width and height.
        int xStartPos = (screenWidth - viewWidth) / 2;
        int yStartPos = (screenHeight - viewHeight) / 2;

        // draw background
        mPaint.setColor(0x9f000000);
        RectF bgRect = new RectF(xStartPos, yStartPos, xStartPos + viewWidth, yStartPos
                + viewHeight);
        canvas.drawRoundRect(bgRect, infoTextSize, infoTextSize, mPaint);
        // draw title
        yStartPos += (titleTextSize + infoTextSize / 2);
        mPaint.setColor(0xffff0000);
        mPaint.setTextSize(titleTextSize);
        // The title is shifted left of the screen centre by twice the title size, not by its
        // measured width.
        canvas.drawText("视频信息", (screenWidth / 2) - titleTextSize * 2, yStartPos, mPaint);

        // draw text
        xStartPos += infoTextSize;
        yStartPos += infoTextSize * 2;

        int xPos = 0;
        int yPos = 0;
        // Because there are 4 columns, i % 2 matches the column parity, so columns 0 and 2 are
        // white and columns 1 and 3 are green.
        for (int i = 0; mVideoPlayerInfo != null && i < mVideoPlayerInfo.size(); i++) {
            if (i % 2 == 0) {
                mPaint.setColor(0xffffffff);
            } else {
                mPaint.setColor(0xff00ff00);
            }
            // Baselines step down by 2 * infoTextSize per row, starting below the title.
            yPos = ((yStartPos + infoTextSize * 2 * (i / 4)));
            if (i % 4 == 0) {
                xPos = xStartPos;
            } else if (i % 4 == 1) {
                xPos = xStartPos + viewInfoColumn0Width;
            } else if (i % 4 == 2) {
                xPos = xStartPos + viewInfoColumn0Width + viewInfoColumn1Width;
            } else if (i % 4 == 3) {
                xPos = xStartPos + viewInfoColumn0Width + viewInfoColumn1Width
                        + viewInfoColumn2Width;
            }
            mPaint.setTextSize(infoTextSize);
            canvas.drawText(mVideoPlayerInfo.get(i), xPos, yPos, mPaint);

        }

    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * only appear after the next redraw.
     */
    public void updataVideoPlayerInfoView(ArrayList<String> list){
    	mVideoPlayerInfo = list;
    	invalidate();
    }

    public void setOnVideoPlayerInfoChangeListener(
            OnVideoPlayerInfoChangeListener onVideoPlayerInfoChangeListener) {
        mOnVideoPlayerInfoChangeListener = onVideoPlayerInfoChangeListener;
    }

    /**
     * Does nothing when no listener is registered.
     */
    private void onVideoPlayerInfoChange(int operation) {
        if (mOnVideoPlayerInfoChangeListener != null) {
            mOnVideoPlayerInfoChangeListener.onVideoPlayerInfoChange(operation);
        }
    }

}
