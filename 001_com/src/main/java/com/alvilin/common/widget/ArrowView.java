/*
 * Shows one string of a list between left and right arrows. Arrow clicks, presses on the left or
 * right half of the view and DPAD left/right keys all call scrollBy. scrollBy moves the index with
 * wraparound and updates the text. The mode then decides how the OnIndexChangedListener hears of
 * it: -1 not at all, 0 at once, 1 after delayMillis, with only the last pending change delivered.
 * Mode and delay come from XML attributes or from enableDelayedMode. The arrow and text children
 * are looked up by id in onFinishInflate, so setItems and any input need inflation to have
 * finished.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.util.List;

public class ArrowView extends ScaleLayoutParamsRelativeLayout implements View.OnClickListener {
    // 显示的信息
    private List<String> items;
    // 当前的信息在列表中的序号
    private int currentIndex;
    // 延时模式下用于延时通知
    private Handler handler;
    // 显示信息的TextView
    private TextView contentView;
    // 左右箭头
    private ImageView leftArrow;
    private ImageView rightArrow;
    // 控制按键是否立即响应或等待一段时延才响应 -1 表示不响应 0表示立即响应 1表示延时响应
    private int mode = -1;
    // 在mode为1时 延时响应多久(ms)
    private int delayMillis = 1000;
    private OnClickListener clickListener;
    // 左右箭头被点击后触发的监听器
    private OnIndexChangedListener listener;

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index, 0 for the mode and 1 for the delay; an absent attribute
        // keeps the field default of -1 or 1000 ms.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);
        mode = a.getInteger(0, mode);
        delayMillis = a.getInteger(1, delayMillis);
        // The Handler exists only in delayed mode, which is the only mode where scrollBy uses it.
        if (mode == 1) {
        	handler = new Handler();
        }
    }
    
    /**
     * 设置序号变化的监听器
     */
    public final void setListener(OnIndexChangedListener listener) {
    	this.listener = listener;
    }
    
    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        // 一些必要的初始化
        super.onFinishInflate();
        // 初始化箭头
        leftArrow = (ImageView) findViewById(R.id.arrow_left);
        rightArrow = (ImageView) findViewById(R.id.arrow_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // 初始化信息TextView
        contentView = (TextView) findViewById(R.id.context_view);
    }

    @Override
    public void onClick(View v) {
    	// The external listener sees every arrow click before the index changes.
    	if (clickListener != null) {
    		clickListener.onClick(v);
    	}
        // 处理左右箭头的点击事件
        switch (v.getId()) {
            case R.id.arrow_left:
                scrollBy(-1);
                break;
            case R.id.arrow_right:
                scrollBy(1);
                break;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // 使孩子的选中状态与本View的焦点状态一致
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Child selected state mirrors this view's focus, so the arrows and text can show a
        // focused look while the layout itself holds focus.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(gainFocus);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 用于在触屏时同样可以响应左右箭头点击事件
        float x = ev.getX();
        float width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 根据点击的位置决定是对左箭头还是右箭头做相应
                // 左箭头在左半边、 右箭头在右半边
                if (x >= 0 && x < width / 2) {
                    // 设置左箭头为按下状态、并且使信息前滚一个位置
                    leftArrow.setPressed(true);
                    scrollBy(-1);
                } else if (x >= width / 2 && x<=width) {
                    // 右箭头同理
                    rightArrow.setPressed(true);
                    scrollBy(1);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                return true;
            // On move or release, the arrow under the finger's current x is unpressed.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 当手指收起或在屏幕上滑动时恢复箭头的非选中状态
                if (x >= 0 && x < width / 2) {
                    leftArrow.setPressed(false);
                } else if (x >= width / 2 && x<=width) {
                    rightArrow.setPressed(false);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 响应按键左右按键，使切换信息，设置箭头为按下状态
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only DPAD left and right are consumed; other keys go to the superclass, so focus
            // navigation by up and down still works.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    leftArrow.setPressed(true);
                    scrollBy(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rightArrow.setPressed(true);
                    scrollBy(1);
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // The release of the same key clears the pressed look set on the key press.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    leftArrow.setPressed(false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rightArrow.setPressed(false);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 启用延时通知模式
     */
    public final void enableDelayedMode() {
        // Does nothing if delayed mode is already on. new Handler() binds to the looper of the
        // calling thread, where the delayed notifications will then run.
        if (mode != 1) {
            mode = 1;
            if (mode == 1) {
                // 延时通知使用的handler
                handler = new Handler();
            } else {
                handler = null;
            }
        }
    }

    /**
     * 设置要显示的信息列表，并设置当前的索引为初始值
     */
    public final void setItems(List<String> items, int initialIndex) {
        // 设置要显示的信息列表
        if (items != null) {
            int itemCount = items.size();
            // The index is clamped down to the last item; for example, 3 items with initialIndex 5
            // give index 2.
            if (initialIndex >= itemCount) {
                initialIndex = itemCount - 1;
            }
            // 设置当前信息位置为初始值
            if (itemCount > 0) {
                currentIndex = initialIndex;
                contentView.setText(items.get(currentIndex));
                this.items = items;
            }
            if (itemCount == 1) {
                // 只有一项时隐藏箭头
                leftArrow.setVisibility(ImageView.INVISIBLE);
                rightArrow.setVisibility(ImageView.INVISIBLE);
            } else {
                leftArrow.setVisibility(ImageView.VISIBLE);
                rightArrow.setVisibility(ImageView.VISIBLE);
            }
            postInvalidate();
        }
    }
    
    /**
     * 调用通知
     */
    private void notifyListener(int index) {
    	if (listener != null) {
    		listener.onIndexChanged(this, index);
    	}
    }
    
    /**
     * 取消未完成的通知
     */
    public final void cancelPendingScroll() {
    	// Drops every pending delayed notification. In modes where no Handler was created, it does
    	// nothing.
    	if (handler != null) {
    		handler.removeCallbacksAndMessages(null);
    	}
    }
    
    private void scrollBy(int d) {
        // 让信息滚动
        if (getItemCount() > 1) {
            currentIndex += d;
            // 若超出范围则循环
            if (currentIndex >= items.size()) {
                currentIndex = 0;
            } else if (currentIndex < 0) {
                currentIndex = items.size() - 1;
            }
            // 设置到contentView上
            contentView.setText(items.get(currentIndex));
            // The index is copied to a final local so a delayed Runnable reports the value from
            // this scroll, not a later one.
            final int index = currentIndex;
            if (mode != -1) {
            	// Set on every scroll in mode 0 or 1, before a delayed notification has run;
            	// nothing here sets it back to false.
            	isNotified = true;
				switch (mode) {
				case 0:
					notifyListener(index);
					break;
				case 1:
					// 取消之前未执行的通知，延时后只通知最后一次
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyListener(index);
						}
					}, delayMillis);
					break;
				default:
					break;
				}
            }
        }
    }

    public final int getItemCount() {
    	return items != null ? items.size() : 0;
    }
    
    private boolean isNotified = false;
    public final boolean isNotified() {
    	return isNotified;
    }
    
    /**
     * 保存监听器，不交给父类
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    	// Because super is not called, the layout itself is not made clickable and l fires only
    	// from arrow clicks routed through onClick.
    	clickListener = l;
    }
    
    /**
     * Notifies the owner of the ArrowView when the current index has changed.
     */
    public interface OnIndexChangedListener {
        /**
         * Called when the current index has changed.
         */
        void onIndexChanged(ArrowView arrowView, int index);
    }
}
