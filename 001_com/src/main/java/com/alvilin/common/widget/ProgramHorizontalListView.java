/*
 * Horizontal list that draws a shadow drawable around a chosen child view of the selected item and
 * keeps a selection across focus changes. The constructor registers the list itself as the base
 * class's item selection listener, while the public setter only stores an outside listener. As a
 * result, each selection first hides the shadow and queues MSG_DRAW_SHADOW 100 ms later, and only
 * then is it forwarded. dispatchDraw moves the shadow to the selected view on every pass and
 * paints it when drawing and showing are both enabled.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.livevideo.R;

public class ProgramHorizontalListView extends HorizontalListView implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = "ProgramHorizontalListView";
	
	private final int			MSG_DRAW_SHADOW = 1;
	private static final int	ANIM_DURATION	= 100;
	private static final float 	ANIM_SCALE_RATIO= 0.106f;	//阴影缩放系数
	private Drawable			mShadowDrawable;
	private boolean				mDrawShadow 	= false;
	boolean					mShowShadow 	= true;
	private Rect				mShadowPadding 	= new Rect();
	private int					mShadowViewId;
	private int					mRecordSelection = -1;
	private Handler				mDrawShadowHandler = new DrawShadowHandler(this, 
			Looper.getMainLooper());
	/**
	 * 选择监听
	 */
	private OnItemSelectedListener mOnItemSelectedListener;

	public ProgramHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called here because the override below only stores the outside listener.
		super.setOnItemSelectedListener(this);
		mShadowDrawable = getContext().getResources().getDrawable(
				R.drawable.corner_zoom_shadow);
		// The drawable's padding is read once and reused to push the shadow bounds out past the
		// shadow view.
		mShadowDrawable.getPadding(mShadowPadding);
	}
	
	/**
	 * 设置阴影view
	 * @param shadowViewId
	 */
	public void setShadowView(int shadowViewId) {
		mShadowViewId = shadowViewId;
	}
	
	/**
	 * Bounds come from the child with mShadowViewId, mapped into list coordinates. They are grown
	 * on each side by half of ANIM_SCALE_RATIO, pulled in by that view's padding and pushed out by
	 * the drawable's padding. For example, a 200 px wide view grows by 10.6 px per side before
	 * padding. Any exception turns shadow drawing off, and a null view collapses the bounds to
	 * empty.
	 */
	private void updateShadow(View v) {
		try {
			if (v != null) {
				View shawView = v.findViewById(mShadowViewId);
				if (shawView == null) {
					return;
				}
				Rect shadowRect = new Rect();
				shawView.getDrawingRect(shadowRect);
				offsetDescendantRectToMyCoords(shawView, shadowRect);
				Rect padding = mShadowPadding;
				float dx = shadowRect.width() * ANIM_SCALE_RATIO / 2;
				float dy = shadowRect.height() * ANIM_SCALE_RATIO / 2;
				int l = (int) (shadowRect.left - dx + shawView.getPaddingLeft() - padding.left);
				int t = (int) (shadowRect.top - dy + shawView.getPaddingTop() - padding.top);
				int r = (int) (shadowRect.right + dx - shawView.getPaddingRight() + padding.right);
				int b = (int) (shadowRect.bottom + dy - shawView.getPaddingBottom() + padding.bottom);
				mShadowDrawable.setBounds(l, t, r, b);
			} else {
				mShadowDrawable.setBounds(0, 0, 0, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			mDrawShadow = false;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, the previous selection is reapplied if the base class still contains
		// that index; otherwise the leftmost visible item is selected when any child exists. On
		// losing focus, the child selection is cleared.
		if (hasFocus) {
			isCurrSelected = true;
			if (mCurrentlySelectedAdapterIndex != -1) {
				if(isAdapterIndexContained(mCurrentlySelectedAdapterIndex)) {
					setSelection(mCurrentlySelectedAdapterIndex);
				} else {
					if (getChildCount() > 0) {
						setSelection(mLeftViewAdapterIndex);
					}
				}
			}
		} else {
			//如果没有选项被选择
			setChildSelected(INVALID_POSITION);
			AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				listener.onNothingSelected(this);
			}
		}
		if (!hasFocus) {
			// The pending shadow message is dropped and the shadow hidden so it does not stay on
			// an unfocused list.
			mDrawShadowHandler.removeMessages(MSG_DRAW_SHADOW);
			if (mDrawShadow && mShowShadow) {
				mShowShadow = false;
				invalidate();
			}
		} else {
			// A recorded selection becomes the current index only when no last selection exists,
			// which setRecordSelection arranges by clearing it.
			if (mRecordSelection != -1 && mLastSelectedAdapterIndex == -1) {
				mCurrentlySelectedAdapterIndex = mRecordSelection;
				mRecordSelection = -1;
			}
		}
		super.onFocusChange(v, hasFocus);
	}
	
	public void clearSelectedIndex() {
		mCurrentlySelectedAdapterIndex = -1;
	}
	public int getRecordSelection() {
		return mRecordSelection;
	}

	public void setRecordSelection(int recordSelection) {
		mRecordSelection = recordSelection;
		mLastSelectedAdapterIndex = -1;
	}
	
	public void setDrawShadow(boolean show) {
		mDrawShadow = show;
	}
	
	/**
	 * 拦截setSelection实现
	 */
	@Override
	public void setSelection(int position) {
		// Selection changes are ignored in touch mode.
		if (isInTouchMode()) 
			return;
		super.setSelection(position);
	}
	
	@Override
	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (mDrawShadow) {
			// Hiding the shadow first keeps it from showing at the old item while the selection
			// moves; the delayed message replaces any pending one.
			mShowShadow = false;
			invalidate();
			Message msg = new Message();
			msg.what = MSG_DRAW_SHADOW;
			mDrawShadowHandler.removeMessages(MSG_DRAW_SHADOW);
			mDrawShadowHandler.sendMessageDelayed(msg, ANIM_DURATION);
		}
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(arg0, arg1, arg2, arg3);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDrawShadow) {
			updateShadow(getSelectedView());
		}
		if (mDrawShadow && mShowShadow) {
			mShadowDrawable.draw(canvas);
		}
	}
	
	public void scrollByPositionOffset(int offset) {
		try {
			if (getChildCount() < 2) {
				return;
			}
			int position = getChildAt(0).getLeft();
			int nextPosition = getChildAt(1).getLeft();
			// The step is the distance between the left edges of the first two children, so with
			// children at 0 and 120 and an offset of 3 the list scrolls 360 px. Fewer than two
			// children leave nothing to measure.
			int scroll = (nextPosition - position) * offset;
			scrollByNoDuration(scroll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void scrollToPositionOffset(int offset) {
		try {
			if (getChildCount() < 2) {
				return;
			}
			int position = getChildAt(0).getLeft();
			int nextPosition = getChildAt(1).getLeft();
			// The same step calculation as scrollByPositionOffset, passed to scrollToNoDuration
			// instead.
			int scroll = (nextPosition - position) * offset;
			scrollToNoDuration(scroll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
