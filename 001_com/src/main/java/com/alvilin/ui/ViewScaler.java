/*
 * Rescales view sizes, margins, paddings and drawable bounds from a reference of 1280 wide by 720
 * high to the current screen, using the screenWidth, screenHeight and density fields of
 * DisplayConstants. scaleWidth and scaleHeight first convert a pixel value to density-independent
 * units with toDp, then multiply by screenWidth/1280 or screenHeight/720. The layout methods
 * change a view's LayoutParams in place and then call scalePadding, while the child methods visit
 * only the direct children of a ViewGroup. The drawable methods scale one axis and derive the
 * other from the drawable's intrinsic aspect ratio.
 */
package com.alvilin.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

/**
 * Holds no state: every method is static and reads DisplayConstants on each call. Each call
 * rescales the current values, so running a method twice on the same view scales it twice.
 */
public final class ViewScaler {

  /**
   * Each side is scaled on its own axis: left and right by width, top and bottom by height. An
   * axis is left as is when isWidthScaled or isHeightScaled reports no change for it.
   */
  public static void scalePadding(View view) {
    if (view != null) {
      int left = view.getPaddingLeft();
      int top = view.getPaddingTop();
      int right = view.getPaddingRight();
      int bottom = view.getPaddingBottom();

      // Zero and negative padding are kept, so views without padding are untouched.
      left = left > 0 && isWidthScaled() ? scaleWidth(left) : left;
      top = top > 0 && isHeightScaled() ? scaleHeight(top) : top;

      right = right > 0 && isWidthScaled() ? scaleWidth(right) : right;
      bottom = bottom > 0 && isHeightScaled() ? scaleHeight(bottom) : bottom;

      view.setPadding(left, top, right, bottom);
    }
  }

  /**
   * Unlike padding, any nonzero margin is scaled, negative ones included, through the same
   * per-axis checks.
   */
  private static void scaleMargins(MarginLayoutParams margin) {
    if (margin != null) {
      if (margin.leftMargin != 0 && isWidthScaled()) {
        margin.leftMargin = scaleWidth(margin.leftMargin);
      }

      if (margin.topMargin != 0 && isHeightScaled()) {
        margin.topMargin = scaleHeight(margin.topMargin);
      }

      if (margin.rightMargin != 0 && isWidthScaled()) {
        margin.rightMargin = scaleWidth(margin.rightMargin);
      }

      if (margin.bottomMargin != 0 && isHeightScaled()) {
        margin.bottomMargin = scaleHeight(margin.bottomMargin);
      }
    }
  }  

  /**
   * Scales fixed sizes, then margins, then padding. If the view has no LayoutParams it returns
   * early, so margins and padding stay unscaled as well.
   */
  public static void scaleLayoutParams(View view) {
    if (view != null && isScalingNeeded()) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if (layoutParams == null) {
        return;
      }

      if (layoutParams != null) {
        int width = layoutParams.width;
        int height = layoutParams.height;

        // Non-positive sizes such as MATCH_PARENT and WRAP_CONTENT are kept; only fixed pixel
        // sizes change.
        if (width > 0 || height > 0) {
          if (width > 0 && height <= 0) {
            width = isWidthScaled() ? scaleWidth(width) : width;
          } else if (width <= 0 && height > 0) {
            height = isHeightScaled() ? scaleHeight(height) : height;
          } else if (width > 0 && height > 0) {
            // With both sides fixed, only the width goes through scaleWidth, even when just the
            // height axis differs, and the height follows the same ratio to keep the shape. The
            // arithmetic is int, so the quotient is truncated: width 100, height 50, calcWidth 151
            // gives 50*151/100 = 75.
            int calcWidth = scaleWidth(width);
            int calcHeight = Math.round(height * calcWidth / width);

            width = calcWidth;
            height = calcHeight;
          }

          layoutParams.width = width;
          layoutParams.height = height;
        }
      }

      if (layoutParams instanceof MarginLayoutParams) {
        scaleMargins((MarginLayoutParams) layoutParams);
      }

      scalePadding(view);
    }
  }

  /**
   * Same as scaleLayoutParams, except that width and height are scaled on their own axes, so the
   * aspect ratio is not kept.
   */
  public static void scaleLayoutParamsPerAxis(View view) {
    if (view != null && isScalingNeeded()) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if (layoutParams == null) {
        return;
      }

      if (layoutParams != null) {
        int width = layoutParams.width;
        int height = layoutParams.height;

        if (width > 0 || height > 0) {
          width = width > 0 && isWidthScaled() ? scaleWidth(width) : width;
          height = height > 0 && isHeightScaled() ? scaleHeight(height) : height;

          layoutParams.width = width;
          layoutParams.height = height;
        }
      }

      if (layoutParams instanceof MarginLayoutParams) {
        scaleMargins((MarginLayoutParams) layoutParams);
      }

      scalePadding(view);
    }
  }

  /**
   * Applies scaleLayoutParams to each direct child; grandchildren are not visited.
   */
  public static void scaleChildren(ViewGroup viewGroup) {
    if (viewGroup != null && isScalingNeeded()) {
      final int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View aChild = viewGroup.getChildAt(i);
        scaleLayoutParams(aChild);
      }
    }
  }

  /**
   * Scales every size, margin and padding of each direct child by the width factor alone, so
   * proportions follow the horizontal ratio. Nothing changes when the width axis is not scaled.
   */
  public static void scaleChildrenHorizontal(ViewGroup viewGroup) {
    if (viewGroup != null && isScalingNeeded()) {
      final int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View aChild = viewGroup.getChildAt(i);
        if (aChild == null || !isWidthScaled()) {
          continue;
        }

        ViewGroup.LayoutParams layoutParams = aChild.getLayoutParams();
        if (layoutParams == null) {
          continue;
        }

        if (layoutParams != null) {
          int width = layoutParams.width;
          int height = layoutParams.height;

          if (width > 0 || height > 0) {
            width = width > 0 ? scaleWidth(width) : width;
            // The height is scaled with scaleWidth on purpose here, keeping the child's shape tied
            // to the horizontal ratio.
            height = height > 0 ? scaleWidth(height) : height;

            layoutParams.width = width;
            layoutParams.height = height;
          }
        }

        if (layoutParams instanceof MarginLayoutParams) {
          MarginLayoutParams margin = (MarginLayoutParams) layoutParams;

          if (margin.leftMargin != 0) {
            margin.leftMargin = scaleWidth(margin.leftMargin);
          }

          if (margin.topMargin != 0) {
            margin.topMargin = scaleWidth(margin.topMargin);
          }

          if (margin.rightMargin != 0) {
            margin.rightMargin = scaleWidth(margin.rightMargin);
          }

          if (margin.bottomMargin != 0) {
            margin.bottomMargin = scaleWidth(margin.bottomMargin);
          }
        }

        int left = aChild.getPaddingLeft();
        int top = aChild.getPaddingTop();
        int right = aChild.getPaddingRight();
        int bottom = aChild.getPaddingBottom();

        left = left > 0 ? scaleWidth(left) : left;
        top = top > 0 ? scaleWidth(top) : top;
        right = right > 0 ? scaleWidth(right) : right;
        bottom = bottom > 0 ? scaleWidth(bottom) : bottom;

        aChild.setPadding(left, top, right, bottom);
      }
    }
  }

  /**
   * Mirror of scaleChildrenHorizontal: every size, margin and padding of each direct child is
   * scaled by the height factor alone.
   */
  public static void scaleChildrenVertical(ViewGroup viewGroup) {
    if (viewGroup != null && isScalingNeeded()) {
      final int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View aChild = viewGroup.getChildAt(i);
        if (aChild == null || !isHeightScaled()) {
          continue;
        }

        ViewGroup.LayoutParams layoutParams = aChild.getLayoutParams();
        if (layoutParams == null) {
          continue;
        }

        if (layoutParams != null) {
          int width = layoutParams.width;
          int height = layoutParams.height;

          if (width > 0 || height > 0) {
            width = width > 0 ? scaleHeight(width) : width;
            height = height > 0 ? scaleHeight(height) : height;

            layoutParams.width = width;
            layoutParams.height = height;
          }
        }

        if (layoutParams instanceof MarginLayoutParams) {
          MarginLayoutParams margin = (MarginLayoutParams) layoutParams;

          if (margin.leftMargin != 0) {
            margin.leftMargin = scaleHeight(margin.leftMargin);
          }

          if (margin.topMargin != 0) {
            margin.topMargin = scaleHeight(margin.topMargin);
          }

          if (margin.rightMargin != 0) {
            margin.rightMargin = scaleHeight(margin.rightMargin);
          }

          if (margin.bottomMargin != 0) {
            margin.bottomMargin = scaleHeight(margin.bottomMargin);
          }
        }

        int left = aChild.getPaddingLeft();
        int top = aChild.getPaddingTop();
        int right = aChild.getPaddingRight();
        int bottom = aChild.getPaddingBottom();

        left = left > 0 ? scaleHeight(left) : left;
        top = top > 0 ? scaleHeight(top) : top;
        right = right > 0 ? scaleHeight(right) : right;
        bottom = bottom > 0 ? scaleHeight(bottom) : bottom;

        aChild.setPadding(left, top, right, bottom);
      }
    }
  }

  private static boolean isScalingNeeded() {
    return isHeightScaled() || isWidthScaled();
  }

  private static boolean isWidthScaled() {
    // An axis counts as scaled when its screen-to-reference ratio differs from density, since
    // scaleWidth divides by density and then multiplies by that ratio, which leaves values
    // unchanged when the two are equal.
    return (DisplayConstants.screenWidth / 1280.0f) != DisplayConstants.density;
  }

  private static boolean isHeightScaled() {
    return (DisplayConstants.screenHeight / 720.0f) != DisplayConstants.density;
  }

  /**
   * Negative input gives 0, and fractions are truncated before scaling.
   */
  public static int scaleFloatPixels(float pixels) {
    if (pixels < 0) {
      return 0;
    } else if (!isScalingNeeded()) {
      return (int) pixels;
    }
    // Uses the smaller of the two ratios, so the result fits both axes. For a 1920 by 1200 screen
    // the ratios are 1.5 and about 1.67, so scaleWidth is used.
    return (DisplayConstants.screenWidth / 1280.0f) < (DisplayConstants.screenHeight / 720f) ? scaleWidth((int) pixels)
        : scaleHeight((int) pixels);
  }

  /**
   * Example with density 2 and screenWidth 1920: width 30 gives 15 units, and 15*1920/1280 = 22.5
   * rounds to 23.
   */
  public static int scaleWidth(int width) {
    int dpWidth = toDp(width);
    // A positive width that rounds to zero units still yields 1 pixel, so thin lines and gaps do
    // not disappear.
    if (width > 0 && dpWidth == 0) {
      return 1;
    }
    return Math.round(dpWidth * DisplayConstants.screenWidth / 1280.0f);
  }

  /**
   * Skips the density conversion and the 1-pixel minimum, so it scales by screenWidth/1280 alone.
   */
  public static int scaleWidthLinear(int width) {
    return Math.round(width * DisplayConstants.screenWidth / 1280.0f);
  }

  public static float scaleWidthFloat(float width) {
    return width * DisplayConstants.screenWidth / 1280.0f;
  }

  public static int scaleHeightLinear(int height) {
    return Math.round(height * DisplayConstants.screenHeight / 720.0f);
  }

  public static float scaleHeightFloat(float height) {
    return height * DisplayConstants.screenHeight / 720.0f;
  }

  /**
   * Divides by 1920 instead of 1280: src 30 on a 1280-wide screen gives 20.
   */
  public static int toBaseDensityPixels(int src) {
    return Math.round(src * DisplayConstants.screenWidth / 1920.0f);
  }

  /**
   * Height counterpart of scaleWidth, including the 1-pixel minimum for small positive values.
   */
  public static int scaleHeight(int height) {
    int dpHeight = toDp(height);
    if (height > 0 && dpHeight == 0) {
      return 1;
    }
    return Math.round(dpHeight * DisplayConstants.screenHeight / 720.0f);
  }

  /**
   * Adding 0.5 before the int cast rounds positive results to the nearest whole value; with
   * density 3, a pixel value of 1 gives 0.83 and so 0.
   */
  private static int toDp(float pixel) {
    return (int) (pixel / DisplayConstants.density + 0.5f);
  }

  /**
   * getCompoundDrawables returns four slots (left, top, right, bottom), and any of them may be
   * null.
   */
  public static void scaleCompoundDrawables(TextView view) {
    if (view != null) {
      final Drawable[] dr = view.getCompoundDrawables();
      for (Drawable d : dr) {
        scaleDrawableBounds(d);
      }
      // The drawables are set again so the TextView takes up the new bounds it uses for layout.
      view.setCompoundDrawables(dr[0], dr[1], dr[2], dr[3]);

      int pad = view.getCompoundDrawablePadding();
      if (pad > 0) {
        // Padding follows the smaller ratio, matching scaleDrawableBounds: height when the width
        // ratio is at least the height ratio, width otherwise.
        view.setCompoundDrawablePadding((DisplayConstants.screenWidth / 1280.0f) >= (DisplayConstants.screenHeight / 720f) ? scaleHeight(pad)
            : scaleWidth(pad));
      }
    }
  }

  /**
   * Scales along the axis with the smaller ratio and derives the other side from the intrinsic
   * aspect ratio. With density 1 and screenHeight 1080, a 40 by 20 drawable limited by height gets
   * height 30 and width round(30*40/20) = 60.
   */
  public static void scaleDrawableBounds(Drawable drawable) {
    if (drawable != null) {
      int width, height;
      if ((DisplayConstants.screenWidth / 1280.0f) >= (DisplayConstants.screenHeight / 720f)) {
        height = scaleHeight(drawable.getIntrinsicHeight());
        width = Math.round(height * drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight());
      } else {
        width = scaleWidth(drawable.getIntrinsicWidth());
        height = Math.round(width * drawable.getIntrinsicHeight() * 1.0f / drawable.getIntrinsicWidth());
      }
      drawable.setBounds(0, 0, width, height);
    }
  }

  /**
   * Always scales by the width factor: each drawable's width goes through scaleWidth and its
   * height follows the intrinsic aspect ratio. Positive compound padding is scaled with scaleWidth
   * too.
   */
  public static void scaleCompoundDrawablesWidth(TextView view) {
    if (view != null) {
      final Drawable[] drawables = view.getCompoundDrawables();
      for (Drawable d : drawables) {
        if (d != null) {
          int scaledWidth = scaleWidth(d.getIntrinsicWidth());
          int scaledHeight = Math.round(scaledWidth * d.getIntrinsicHeight() * 1.0f / d.getIntrinsicWidth());
          d.setBounds(0, 0, scaledWidth, scaledHeight);
        }
      }
      view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
      int pad = view.getCompoundDrawablePadding();
      if (pad > 0) {
        view.setCompoundDrawablePadding(scaleWidth(pad));
      }
    }
  }

  /**
   * Height-based mirror of scaleCompoundDrawablesWidth: heights go through scaleHeight, widths
   * follow the aspect ratio, and positive padding uses scaleHeight.
   */
  public static void scaleCompoundDrawablesHeight(TextView view) {
    if (view != null) {
      final Drawable[] drawables = view.getCompoundDrawables();
      for (Drawable d : drawables) {
        if (d != null) {
          int scaledHeight = scaleHeight(d.getIntrinsicHeight());
          int scaledWidth = Math.round(scaledHeight * d.getIntrinsicWidth() * 1.0f / d.getIntrinsicHeight());
          d.setBounds(0, 0, scaledWidth, scaledHeight);
        }
      }
      view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
      int pad = view.getCompoundDrawablePadding();
      if (pad > 0) {
        view.setCompoundDrawablePadding(scaleHeight(pad));
      }
    }
  }
}
