/*
 * Scrolls one line of text sideways inside the view while it is focused or selected, drawing two
 * copies one gap apart so the loop looks continuous. init() measures the text and the view into
 * the cached lengths that onDraw and onMove share. A background ScrollThread advances mStep one
 * pixel every 20 ms, and onDraw paints at an x derived from mStep and then invalidates itself so
 * it repaints continuously. A keyword range can be highlighted both as a color span for normal
 * drawing and as a second Paint for the scrolling path. Attach state and window focus pause and
 * resume scrolling.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public class MarqueeTextView extends ScaleTextView {
	public static final String TAG = "MarqueeTextView";
	// 文共之间的空间，根据textSize来，最大间隔，太大则会显示很多空字符
	private float 					mSpacing				= 0;
	private float					mTextLength				= 0;
	private float 					mViewWidth 				= 0, mViewHeight = 0;
	float 							mLeftPadding 			= 0;
	private float					mRightPadding			= 0;
	float 							mStep					= 0;
	private float 					mLocationY 				= 0;
	float 							mTempPlusTextLength 	= 0;	// 一份文本加一份View的宽度
	private float					mTempPlusTwoTextLength	= 0;
	private float					mHighStartOffset		= 0;
	private float					mHighEndOffset			= 0;
	private final static float		SPEED 					= 1;
	private final static int 		SPEED_TIME 				= 20;
	private int						mGravity				= -1;
	private int						mHighStart				= -1;
	private int						mHighEnd				= -1;
	private int						mHighColor;
	private float 					mMaxLength; // 刚好滚完所有内容后需要的长度，大于这个长度后需要开始循环
	private float					mDrawWidth;
	
	private boolean 				mIsStarting 			= false;
	private boolean 				mIsDraw 				= false;
	boolean 						mIsWait 				= false;
	private boolean 				mIsInit					= false;
	private boolean					mIsRefreshRootView		= false;
	private boolean					mSaveStateIsScroll 		= false;
	private boolean					mIsThreadRun			= false;
	
	private Paint 					mPaint 					= null;
	private Paint					mHighPaint				= null;
	private CharSequence			mText 					= "";
	private Handler					mHandler				= new MarqueeHandler(this);
	
	private static final int 		CHANGE_DELAY 			= 0;
	private static final int 		RESTART_DELAY 			= 500;	// 每次播放的等待时间
	private static final int		MSG_RESTART				= 1;
	private static final int 		MSG_CHANGE				= 2;
	
	public MarqueeTextView(Context context) {
		this(context, null);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	final void init() {
		mIsWait = false;
		mPaint = getPaint();
		mText = getText();
		mTextLength = mPaint.measureText(mText.toString());
		// The gap is twice the average character width: a 500 px text of 20 characters gives a 50
		// px gap.
		mSpacing = mTextLength/mText.length()*2;
		mViewWidth = getWidth();
		mViewHeight = getHeight();
		mLeftPadding = getCompoundPaddingLeft();
		mRightPadding = getCompoundPaddingRight();
		mTempPlusTextLength = mViewWidth + mTextLength;
		mTempPlusTwoTextLength = mViewWidth + mTextLength*2;
		// mStep starts where onDraw's x (mTempPlusTextLength - mStep) equals mLeftPadding, so the
		// first copy begins at the left content edge.
		mStep = mTempPlusTextLength - mLeftPadding;
		mLocationY = this.getBaseline();
		// At mMaxLength the second copy lands exactly where the first one started. With a width of
		// 300, text of 500, a gap of 50 and a left padding of 10, mStep runs from 790 to 1340. At
		// that point x = 800 - 1340 = -540, and the second copy sits at -540 + 550 = 10.
		mMaxLength = mTempPlusTwoTextLength + mSpacing - mLeftPadding;
		mDrawWidth = mViewWidth - mRightPadding;
		initHighText();
	}
	
	private void initHighText() {
		// A value of -1 in either index means no highlight. The offsets are the pixel x positions
		// of the highlighted run from the text start, and onDrawText uses them.
		if (mHighStart != -1 && mHighEnd != -1) {
			mHighPaint = new Paint(mPaint);
			mHighPaint.setColor(mHighColor);
			mHighStartOffset = mPaint.measureText(mText, 0, mHighStart);
			mHighEndOffset = mHighStartOffset + mHighPaint.measureText(mText, mHighStart, mHighEnd);
		}
	}
	
	private boolean isScroll() {
		// Scrolling needs both the started flag and focus or selection; the thread loop exits as
		// soon as this turns false.
		if (mIsStarting && (isFocused() || isSelected())) 
			return true;
		return false;
	}
	
	/** Starts scrolling the text if it is wider than the view. */
	@Override
	public void startMarquee() {
		checkScroll();
	}

	final void checkScroll() {
		// Only text wider than the content area (view width minus both compound paddings) scrolls;
		// shorter text keeps normal TextView drawing.
		if (mTextLength > (mViewWidth - mLeftPadding - mRightPadding)) {
			startScroll();
		}
	}
	
	private void startScroll() {
		mIsStarting = true;
		mStep = mTempPlusTextLength - mLeftPadding;
		// The thread does not advance mStep until onDraw has painted once at the reset position.
		mIsDraw = false;
		
		// mGravity == -1 means no gravity is saved. The original gravity is stored once and forced
		// to LEFT while scrolling, and stopScroll restores it.
		if (mGravity == -1) {
			mGravity = getGravity();
			setGravity(Gravity.LEFT);
		}
		
		// mIsThreadRun keeps a second ScrollThread from starting while one is still looping.
		if (!mIsThreadRun) {
			ScrollThread thread = new ScrollThread();
			thread.start();
		}
		
		setHorizontalFadingEdgeEnabled(true);
		invalidate();
	}
	
	private void stopScroll() {
		mIsStarting = false;
		if (mGravity != -1) {
			setGravity(mGravity);
			mGravity = -1;
		}
		invalidate();
	}
	
	/**
	 * Runs on ScrollThread, and each call moves the text one pixel left. Past mMaxLength the step
	 * is held at mMaxLength and mIsWait freezes motion. MSG_RESTART is then queued 500 ms later,
	 * replacing any pending one. The fading edge is turned off over the last steps.
	 */
	private void onMove() {
		if (!mIsWait) {
			mStep += 1;
			if (mStep > mMaxLength) {
				mIsWait = true;
				mStep -= 1;
				mHandler.removeMessages(MSG_RESTART);
				mHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY);
			} else if (mStep > mMaxLength - 2 && isHorizontalFadingEdgeEnabled()) {
				setHorizontalFadingEdgeEnabled(false);
			}
		}
	}
	
	private void onDrawText(Canvas canvas, float x, float y) {
		// With a highlight, the text is drawn as three runs, the middle one with mHighPaint. Each
		// run is shifted by the precomputed pixel offsets so the three line up as one string.
		if (mHighStart != -1 && mHighEnd != -1 && mHighPaint != null) {
			canvas.drawText(mText, 0, mHighStart, x, y, mPaint);
			canvas.drawText(mText, mHighStart, mHighEnd, x + mHighStartOffset, y, mHighPaint);
			canvas.drawText(mText, mHighEnd, mText.length(), x + mHighEndOffset, y, mPaint);
		} else {
			canvas.drawText(mText, 0, mText.length(), x, y, mPaint);
		}
	}
	
	private class ScrollThread extends Thread {
		@Override
		public void run() {
			super.run();
			mIsThreadRun = true;
			// One tick per 20 ms sleep gives at most about 50 pixels per second. mStep only
			// advances once onDraw has set mIsDraw.
			while(isScroll()) {
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mIsDraw) {
					onMove();
				}
			}
			mIsThreadRun = false;
		}
	}
	
	private void onRestoreState() {
		// Resumes scrolling if it was active when state was saved; the saved flag is cleared after
		// use.
		mIsStarting = mSaveStateIsScroll;
		if (mIsStarting) {
			mSaveStateIsScroll = false;
			if (!mIsThreadRun) {
				ScrollThread thread = new ScrollThread();
				thread.start();
			}
		}
	}
	
	private void onSaveState() {
		mHandler.removeMessages(MSG_CHANGE);
		// Clearing mIsStarting makes isScroll() false, so a running ScrollThread leaves its loop;
		// the previous value is kept for onRestoreState.
		mSaveStateIsScroll = mIsStarting;
		mIsStarting = false;
	}
	
	private void onTextContentChange() {
		// The null check covers calls made before field initializers have run, such as from the
		// superclass constructor.
		if (mHandler != null) {
			// Clearing mIsInit makes the next onDraw use normal TextView drawing before scrolled
			// drawing resumes.
			mIsInit = false;
			mHandler.removeMessages(MSG_CHANGE);
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE, CHANGE_DELAY);
		}
	}
	
	@Override
	public void setTextSize(float size) {
		float ts = getTextSize();
		super.setTextSize(size);
		// Only a real change of size re-queues the change message.
		if (ts != size) {
			onTextContentChange();
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Any plain setText drops the previous highlight range and paint.
		mHighStart = -1;
		mHighEnd = -1;
		mHighPaint = null;
	}
	
	public void setTextString(String text) {
		setText(text);
		// A restart is queued only when the view is selected and the new text differs from the
		// text last captured by init().
		if (this.isSelected() 
				&& ((text != null && !text.equals(mText)) || (text == null && mText != null))) {
			onTextContentChange();
		}
	}
	
	public void setTextHighLight(String text, int hs, int he) {
		super.setText(getHighLightString(text, hs, he));
		// The range is stored after the call because super.setText(CharSequence) passes through
		// setText(CharSequence, BufferType) above, which resets it.
		mHighStart = hs;
		mHighEnd = he;
	}
	
	public void highLightKeyword(String text, int hs, int he) {
		highLightKeyword(this, text, hs, he);
	}
	
	/**
	 * hs and he count only letters and digits, skipping spaces and punctuation, and are then
	 * mapped to character indices. For "a b-c" with hs 1 and he 3, 'a' lowers them to 0 and 2. 'b'
	 * at index 2 sets start 2 and lowers he to 1. 'c' at index 4 then sets end 5, highlighting
	 * "b-c". If the count runs out, end stays 0 and the text is set plainly.
	 */
	public static void highLightKeyword(MarqueeTextView tv, String text, int hs, int he) {
		if (StringUtil.isEmpty(text)) {
			return;
		}
		// Negative, empty or too-long ranges fall back to plain text.
		if (hs < 0 || he > text.length() || hs >= he) {
			tv.setText(text);
			return;
		}
		int start = 0, end = 0;
		char[] texts = text.toCharArray();
		for (int i = 0; i < texts.length; i++) {
			if ((Character.isUnicodeIdentifierStart(texts[i])
					|| Character.isDigit(texts[i]))) {
				if (hs == 0) {
					start = i;
				}
				if (he == 1) {
					end = i + 1;
					break;
				} else {
					hs--;
					he--;
				}
			}
		}
		
		if (end > 0) {
			tv.setTextHighLight(text, start, end);
		} else {
			tv.setText(text);
		}
	}
	
	private SpannableString getHighLightString(String text, int hs, int he) {
		SpannableString sp = new SpannableString(text);
		ForegroundColorSpan sps = new ForegroundColorSpan(mHighColor);
		sp.setSpan(sps, hs, he, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	public void setHighColor(int color) {
		mHighColor = color;
		if (mHighPaint != null) {
			mHighPaint.setColor(color);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			onTextContentChange();
		} else {
			mHandler.removeMessages(MSG_CHANGE);
			stopScroll();
		}
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// A color value of 0 counts as unset and is replaced by the resource default.
		if (mHighColor == 0) {
			mHighColor = getContext().getResources().getColor(R.color.marquee_text_view_high_color);
		}
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		onRestoreState();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onSaveState();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing window focus pauses scrolling as detaching does, and regaining it resumes.
		if (hasWindowFocus) {
			onRestoreState();
		} else {
			onSaveState();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The first draw after a text change goes through normal TextView drawing and only sets
		// mIsInit, so scrolled drawing starts from the next frame.
		if (isScroll() && mIsInit) {
			float dx = mTempPlusTextLength - mStep;
			// Clipping to the padded content area keeps both copies off the compound paddings.
			canvas.clipRect(mLeftPadding, 0, mDrawWidth, mViewHeight);
			onDrawText(canvas, dx, mLocationY);
			dx += (mTextLength + mSpacing);
			onDrawText(canvas, dx, mLocationY);
			mIsDraw = true;
			if (mIsRefreshRootView) {
				View root = getRootView();
				if (root != null) {
					root.invalidate();
				}
			}
			// Invalidating on every scrolled frame keeps onDraw running so each step of mStep
			// shows; mIsRefreshRootView widens this to the whole root view.
			invalidate();
		} else {
			super.onDraw(canvas);
			mIsInit = true;
		}
	}
	
	public void setIsRefreshRootView(boolean boo) {
		mIsRefreshRootView = boo;
	}
}
