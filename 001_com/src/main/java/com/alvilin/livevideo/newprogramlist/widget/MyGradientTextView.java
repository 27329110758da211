/*
 * A text view with three looks: plain normal color, bold focus color, and bold white text painted
 * with a two-color linear gradient shader when selected. Colors and direction come from styled
 * attributes at construction, and they default to white and to two color resources for the
 * gradient. setSelected and checkState choose the look. The selected shader is built lazily and
 * cached, and a horizontal one needs a non-zero width, so onDraw retries once the view has a size.
 * setGradientBackground separately gives the view a rounded gradient background.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;

import shared.util.text.helper.LogHelper;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public class MyGradientTextView extends ScaleTextView {


    private static final String TAG = "MyGradientTextView";
    /**
     * 渐变背景
     */
    private GradientDrawable mDrawable;
    /**
     * Cached gradient shader; once it is built, later changes to width or text size do not rebuild
     * it.
     */
    private LinearGradient mSelectGradient;
    //渐变圆角
    private float roundRadius = 50;
    //颜色渐变
    private int[] gradientColor = {getResources().getColor(R.color.filer_select_gradient_start), getResources().getColor(R.color.streaming_color_center)};
    //非选中状态颜色
    private int normalColor;
    //获取焦点时的颜色
    private int focusColor;

    /**
     * These match the integer values of the direction attribute, and HORIZONTAL is its default.
     */
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 0;

    private int direction;

    public MyGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public MyGradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置渐变背景
     */
    public void setGradientBackground(int[] colors) {
        // The drawable is created once, so later calls reuse the first colors even when different
        // ones are passed.
        if (mDrawable == null) {
            mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            mDrawable.setCornerRadius(roundRadius);
            mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
        setBackgroundDrawable(mDrawable);
    }


    /**
     * 获取渐变着色器
     */
    private LinearGradient getSelectGradient() {
        if (mSelectGradient == null) {
            // A vertical gradient spans y from 0 to the text size, for example 0 to 40 at a text
            // size of 40; a horizontal one spans the view width.
            if (direction == VERTICAL) {
                mSelectGradient = new LinearGradient(0, 0, 0, getPaint().getTextSize(), gradientColor, null,
                        Shader.TileMode.CLAMP);
            } else {
                // At zero width nothing is built and null is returned, so callers must handle a
                // missing shader.
                if (getWidth() != 0) {
                    mSelectGradient = new LinearGradient(0, 0, getWidth(), 0, gradientColor, null,
                            Shader.TileMode.CLAMP);
                }
            }
        }
        return mSelectGradient;
    }

    private void initAttrs(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MyGradientTextView, defStyleAttr, 0);
        if (typedArray != null) {
            // The colors are read as plain ints, and white is used when an attribute is absent.
            normalColor = typedArray.getInt(R.styleable.MyGradientTextView_normalColor, Color.WHITE);
            focusColor = typedArray.getInt(R.styleable.MyGradientTextView_focusColor, Color.WHITE);
            int startGradientColor = typedArray.getInt(R.styleable.MyGradientTextView_startGradientColor, gradientColor[0]);
            int endGradientColor = typedArray.getInt(R.styleable.MyGradientTextView_endGradientColor, gradientColor[1]);
            this.gradientColor[0] = startGradientColor;
            this.gradientColor[1] = endGradientColor;
            direction = typedArray.getInt(R.styleable.MyGradientTextView_direction,HORIZONTAL);
        }
        typedArray.recycle();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setNormalState();
    }

    public void setFocusState() {
        // Removing the shader lets the text color draw instead of a gradient left from the
        // selected look.
        getPaint().setShader(null);
        setTextColor(focusColor);
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        postInvalidate();
    }

    public void setNormalState() {
        getPaint().setShader(null);
        setTextColor(normalColor);
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        postInvalidate();
    }

    public void setSelectState() {
        // When no gradient can be built yet, the paint keeps its current shader, so after the
        // normal look the text shows plain white and nothing is invalidated.
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        if (getSelectGradient() != null) {
            getPaint().setShader(getSelectGradient());
            postInvalidate();
        }
    }

    public void checkState(boolean hasFocus) {
        if (hasFocus) {
            setFocusState();
        } else {
            // Logs the selected flag before choosing between the selected and normal looks.
            Log.i(TAG,LogHelper.newLogBuilder("isSelected-->").append(isSelected()).toString());
            if (isSelected()) {
                setSelectState();
            } else{
                setNormalState();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection switches the look immediately, even while the view has focus.
        if (selected) {
            setSelectState();
        } else {
            setNormalState();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw while selected and without a gradient retries setSelectState; once the width
        // is non-zero, the gradient is built and a redraw is posted.
        if (isSelected() && mSelectGradient == null) {
            setSelectState();
        }
    }
}
