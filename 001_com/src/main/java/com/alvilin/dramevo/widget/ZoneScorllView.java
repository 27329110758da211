/*
 * Sets up a layout that, once inflated, finds its zone_list grid, attaches a scroll listener and
 * resizes the grid to scaled dimensions. The grid's onScrollUp answer depends only on touch mode.
 * The flag stored by setLableState is read there but does not change the result. A separate
 * recommend-state listener turns a key value into a grid selection.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;
import app.display.scale.ScaleUtil;

public class ZoneScorllView extends RelativeLayout {

  private final String TAG = "ProgramScorllView";
  private SlideGridView mGridView = null;
  private boolean mIsNotMainLable = false;
  private Handler mHandler;

  /**
   * Maps key 1 to position 2 and key 2 to position 4, and passes other values through unchanged,
   * then selects that position. Nothing is selected while the grid has no children, and false is
   * always returned.
   */
  private ProgramTopRecommendView.OnRecommendStateListener mFetcherStateListener =
      new ProgramTopRecommendView.OnRecommendStateListener() {
    @Override
    public boolean onDownLeave(int key) {
      int cnt = mGridView.getChildCount();
      if (cnt > 0) {
        if (key == 1) {
          key = 2;
        } else if (key == 2) {
          key = 4;
        }
        mGridView.setSelection(key);
      }
      return false;
    }

  };


  private SlideGridView.ScrollStateListener mGridViewScrollStateListener = new SlideGridView
      .ScrollStateListener() {

    @Override
    public boolean onScrollUp(int postion) {
      // Returns false in touch mode, and true otherwise for either value of mIsNotMainLable.
      if (isInTouchMode()) {
        return false;
      } else {
        if (mIsNotMainLable) {
          return true;
        } else {
          return true;
        }
      }
    }

    @Override
    public boolean onScrollDown(KeyEvent event) {
      return false;
    }
  };


  public ZoneScorllView(Context context) {
    super(context);
    mHandler = new Handler();
  }

  public ZoneScorllView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mHandler = new Handler();
  }

  public ZoneScorllView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mHandler = new Handler();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    Log.d(TAG, "onFinishInflate~~~~~~~~~~");
    // A zone_list child of type SlideGridView must exist at this point, or the following lines
    // throw.
    mGridView = (SlideGridView) findViewById(R.id.zone_list);
    mGridView.setScrollStateListener(mGridViewScrollStateListener);
    LayoutParams param = (LayoutParams) mGridView.getLayoutParams();
    if (param != null) {
      // The 1013 by 1000 reference size is scaled through ScaleUtil, and this step is skipped when
      // the grid has no layout params.
      param.width = ScaleUtil.scaleWidth(1013);
      param.height = ScaleUtil.scaleHeight(1000);
      mGridView.setLayoutParams(param);
    }
  }



  public void setLableState(boolean mIsNotMainVisible) {
    this.mIsNotMainLable = mIsNotMainVisible;
  }
}
