/*
 * Text view that paints its text with a two-color linear gradient while unfocused and in one flat
 * color while focused. Colors, gradient direction and optional self-scaling come from the
 * MyGradientTextView styleable attributes, and the gradient shader is built lazily and cached in
 * mSelectGradient. Focus changes reach it through onFocusChange once addFocusListener has been
 * called, or callers can use setFocusState and setNormalState directly.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public class StateGradientTextView extends ScaleTextView implements View.OnFocusChangeListener {

    /**
     * Default start and end colors; initAttrs overwrites them in place with any start_color and
     * end_color attributes, and setGradientColorForce replaces the whole array.
     */
    private int[] gradientColor = {getResources().getColor(R.color.chasing_linear_gradient_red_color),
            getResources().getColor(R.color.chasing_linear_gradient_black_color)};
    private LinearGradient mSelectGradient;

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * HORIZONTAL or VERTICAL from the direction attribute; getSelectGradient treats any other
     * value as horizontal.
     */
    private int direction;
    private int normalColor;
    private boolean isScaleSelf;
    /**
     * Records the state applied last; onDraw and setGradientColorForce only apply the gradient
     * while it is false.
     */
    private boolean isFocused;


    public StateGradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyGradientTextView,
                defStyleAttr, 0);
        if (typedArray != null) {
            normalColor = typedArray.getInt(R.styleable.MyGradientTextView_normal_color, Color.WHITE);
            int startColor = typedArray.getInt(R.styleable.MyGradientTextView_start_color, gradientColor[0]);
            int endColor = typedArray.getInt(R.styleable.MyGradientTextView_end_color, gradientColor[1]);
            gradientColor[0] = startColor;
            gradientColor[1] = endColor;
            direction = typedArray.getInt(R.styleable.MyGradientTextView_direction, HORIZONTAL);
            isScaleSelf = typedArray.getBoolean(R.styleable.MyGradientTextView_scale_self, false);
        }
        typedArray.recycle();
    }

    /**
     * A horizontal gradient spans the view width, so it can only be built after layout: while the
     * width is 0 this returns null and caches nothing, so a later call tries again. A vertical one
     * spans the text size, for example 0 to 24 px for 24 px text, and is built at once.
     */
    private LinearGradient getSelectGradient() {
        if (mSelectGradient == null) {
            if (direction == VERTICAL) {
                mSelectGradient = new LinearGradient(0, 0, 0, getPaint().getTextSize(), gradientColor, null, Shader.TileMode.CLAMP);
            } else {
                int width = getWidth();
                if (width != 0) {
                    mSelectGradient = new LinearGradient(0, 0, getWidth(), 0, gradientColor, null, Shader.TileMode.CLAMP);
                }
            }
        }
        return mSelectGradient;
    }

    public void addFocusListener() {
        setOnFocusChangeListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a horizontal gradient can be built, each unfocused draw retries setNormalState,
        // which applies the shader once the width is known and asks for another draw.
        if (!isFocused && mSelectGradient == null) //用于刷新色值
        {
            setNormalState();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isScaleSelf) {
            ScaleUtil.scaleView(this);
        }
        // Applied early; with a zero width the gradient comes later through onDraw.
        setNormalState();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setFocusState();
        } else {
            setNormalState();
        }
    }

    public void setFocusState() {
        isFocused = true;
        // Dropping the shader lets the text show in normalColor, which defaults to white.
        getPaint().setShader(null);
        setTextColor(normalColor);
        postInvalidate();
    }

    public void setGradientColorForce(int[] gradientColor, String tag) {
        this.gradientColor = gradientColor;
        // Clears the cache so the new colors take effect; while focused, the new gradient waits
        // for the next setNormalState.
        mSelectGradient = null;
        if (getSelectGradient() != null && !isFocused) {
            setTextColor(Color.WHITE);
            getPaint().setShader(getSelectGradient());
            postInvalidate();
        }
    }

    public void setNormalState() {
        isFocused = false;
        // Opaque white lets the shader's colors show at full opacity.
        setTextColor(Color.WHITE);

        if (getSelectGradient() != null) {
            getPaint().setShader(getSelectGradient());
            postInvalidate();
        }
    }
}
