package app.display.scale;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.ui.DisplayConstants;
import com.alvilin.ui.ViewScaler;

/**
 * Scales sizes, views and drawables laid out for the 1280x720 design to this screen, through
 * ViewScaler. "By width" and "by height" scale every value by that axis' factor; "normal" and
 * plain sizes use the smaller factor, so the result fits both axes.
 */
public class ScaleUtil {

    // ---- sizes ----

    public static int scaleWidth(int width) {
        return ViewScaler.scaleWidth(width);
    }

    public static int scaleHeight(int height) {
        return ViewScaler.scaleHeight(height);
    }

    public static int scaleHorizontal(int width) {
        return scaleWidth(width);
    }

    public static int scaleX(int width) {
        return scaleWidth(width);
    }

    public static int scaleSizeByWidth(int size) {
        return scaleWidth(size);
    }

    public static int scaleVertical(int height) {
        return scaleHeight(height);
    }

    public static int scaleY(int height) {
        return scaleHeight(height);
    }

    public static int scaleSizeByHeight(int size) {
        return scaleHeight(size);
    }

    public static int scale(float size) {
        return ViewScaler.scaleFloatPixels(size);
    }

    public static int scaleSize(float size) {
        return scale(size);
    }

    public static int scalePixels(float size) {
        return scale(size);
    }

    public static int scaleMargin(float size) {
        return scale(size);
    }

    public static int scaleDimen(float size) {
        return scale(size);
    }

    public static int scaleDimension(float size) {
        return scale(size);
    }

    public static int scaleToInt(float size) {
        return scale(size);
    }

    public static int scaleValue(float size) {
        return scale(size);
    }

    public static int scaleDefault(float size) {
        return scale(size);
    }

    public static int scaleTextSizeNormal(float size) {
        return scale(size);
    }

    /** Without rounding, by the smaller of the two factors. */
    public static float scaleToFloat(float size) {
        return size * Math.min(DisplayConstants.screenWidth / 1280.0f, DisplayConstants.screenHeight / 720.0f);
    }

    /** dp to pixels at this screen's density. */
    public static float dp(float dp) {
        return dp * DisplayConstants.density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp(dp));
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /** Pixels to dp at this screen's density, rounded. */
    public static int pixelToDp(int px) {
        return Math.round(px / DisplayConstants.density);
    }

    public static int pxToDip(int px) {
        return pixelToDp(px);
    }

    public static int getScaledSize(int size) {
        return scale(size);
    }

    // ---- drawables ----

    public static void scale(Drawable drawable) {
        ViewScaler.scaleDrawableBounds(drawable);
    }

    public static void scaleDrawable(Drawable drawable) {
        ViewScaler.scaleDrawableBounds(drawable);
    }

    public static void scaleDrawableNormal(Drawable drawable) {
        ViewScaler.scaleDrawableBounds(drawable);
    }

    public static void scaleDrawables(TextView view) {
        ViewScaler.scaleCompoundDrawables(view);
    }

    public static void scaleDrawablesByWidth(TextView view) {
        ViewScaler.scaleCompoundDrawablesWidth(view);
    }

    public static void scaleDrawablesByHeight(TextView view) {
        ViewScaler.scaleCompoundDrawablesHeight(view);
    }

    // ---- views: a layout scales its children, a text view its drawables ----

    public static void scaleByWidth(View view) {
        if (view instanceof ViewGroup) {
            ViewScaler.scaleChildrenHorizontal((ViewGroup) view);
        } else if (view instanceof TextView) {
            ViewScaler.scaleCompoundDrawablesWidth((TextView) view);
        }
    }

    public static void scaleByHeight(View view) {
        if (view instanceof ViewGroup) {
            ViewScaler.scaleChildrenVertical((ViewGroup) view);
        } else if (view instanceof TextView) {
            ViewScaler.scaleCompoundDrawablesHeight((TextView) view);
        }
    }

    public static void scaleDefault(View view) {
        if (view instanceof ViewGroup) {
            ViewScaler.scaleChildren((ViewGroup) view);
        } else if (view instanceof TextView) {
            ViewScaler.scaleCompoundDrawables((TextView) view);
        }
    }

    public static void scaleNormal(View view) {
        scaleDefault(view);
    }

    public static void scaleViewByWidth(View view) {
        scaleByWidth(view);
    }

    public static void scaleViewByHeight(View view) {
        scaleByHeight(view);
    }

    public static void scaleViewNormal(View view) {
        scaleDefault(view);
    }

    public static void scaleChildren(ViewGroup group) {
        ViewScaler.scaleChildren(group);
    }

    public static void scaleChildrenByWidth(ViewGroup group) {
        ViewScaler.scaleChildrenHorizontal(group);
    }

    public static void scaleChildrenByHeight(ViewGroup group) {
        ViewScaler.scaleChildrenVertical(group);
    }

    /** The view's own size, margins and padding. */
    public static void scaleLayoutParams(View view) {
        ViewScaler.scaleLayoutParams(view);
    }

    public static void scaleLayout(View view) {
        ViewScaler.scaleLayoutParams(view);
    }

    /** The view's own padding. */
    public static void scaleBase(View view) {
        ViewScaler.scalePadding(view);
    }

    /** A text view's text size. */
    public static void scaleText(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textView.getTextSize()));
        }
    }

    /** A text view's text size and drawables. */
    public static void scaleViewContent(TextView view) {
        scaleText(view);
        ViewScaler.scaleCompoundDrawables(view);
    }

    /**
     * A freshly inflated view and everything under it: sizes, margins, padding and text sizes,
     * each view once.
     */
    public static void scaleView(View view) {
        if (view == null) {
            return;
        }
        ViewScaler.scaleLayoutParams(view);
        scaleText(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }

    public static void applyScale(View view) {
        scaleView(view);
    }
}
