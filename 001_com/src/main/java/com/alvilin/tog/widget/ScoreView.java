/*
 * Shows the result of a lottery draw as a pop-up score panel. drawLottery sends the request with a
 * ScoreViewListener, and a successful reply reaches parseTogDataJson, which sets the text, saves
 * the score and calls countDown. The start of the in animation schedules the boom at once and a
 * hide five seconds later on mHandler. cancelCountDown, reached from that message or from an
 * error, drops the pending hide, plays the out animation and discards the handler, so countDown
 * must create a fresh one before each run.
 */
package com.alvilin.tog.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.livevideo.R;
import com.alvilin.tog.model.ApiResponse;
import com.alvilin.tog.model.RewardInfo;
import com.alvilin.tog.utils.TogHttpUtil;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ScoreView extends ScaleLayoutParamsRelativeLayout
    implements Animation.AnimationListener {

  private static final int RESPONSE_OK = 0;
  private static final int RESPONSE_NOTHING = 50012;


  public static final String TAG = "ScoreView";
  private static final int ONE_SECOND = 1000;
  private static final int FIVE_SECOND = ONE_SECOND * 5;

  /**
   * Handler message ids; only their distinctness matters, and the boom id is one above the cancel
   * id.
   */
  private static final int MSG_CANCLE_VIEW = 291;
  private static final int MSG_SHOW_BOOM = MSG_CANCLE_VIEW + 1;

  private ImageView boomImage;
  private AnimatorSet animatorSet;
  private Animation mRightOutAnim;
  private Animation mRightInAnim;
  private StrokeTextView mScoreText;
  /**
   * True from the start of the in animation until cancelCountDown; a RESPONSE_NOTHING reply closes
   * the panel only while this is set.
   */
  private boolean mIsCounting;

  /**
   * Bound to the looper of the thread that creates it; set to null by cancelCountDown and replaced
   * by countDown.
   */
  private Handler mHandler;
  private Context mContext;

  public ScoreView(Context context) {
    super(context);
    mHandler = new CountDownHandler();
    mContext = context;
  }

  public ScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mHandler = new CountDownHandler();
    mContext = context;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    if (isShow) {
      return;
    }
    // Only the in animation schedules work: MSG_SHOW_BOOM is delivered immediately and
    // MSG_CANCLE_VIEW after 5000 ms, so the panel stays up five seconds unless cancelled earlier.
    if (mRightInAnim != null && mRightInAnim.equals(animation)) {
      mHandler.sendEmptyMessage(MSG_SHOW_BOOM);
      mHandler.sendEmptyMessageDelayed(MSG_CANCLE_VIEW, FIVE_SECOND);
      mIsCounting = true;
    } else if (mRightOutAnim != null && mRightOutAnim.equals(animation)) {
      // The out animation hides the view as soon as it starts, not when it ends.
      setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {

  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    boomImage = (RecycleSafeImageView) findViewById(R.id.tv_score_animation_image);
    mScoreText = (StrokeTextView) findViewById(R.id.search_score_text);
    mRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.screen_bottom_in);
    mRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.screen_bottom_out);
    animatorSet = new AnimatorSet();
    // The boom image fades from alpha 0 to 1 and grows from scale 0 to 1 on both axes together
    // over one second, slowing toward the end.
    ObjectAnimator oa1 = ObjectAnimator.ofFloat(boomImage, "alpha", 0, 1);
    ObjectAnimator oa2 = ObjectAnimator.ofFloat(boomImage, "scaleX", 0, 1);
    ObjectAnimator oa3 = ObjectAnimator.ofFloat(boomImage, "scaleY", 0, 1);
    animatorSet.setDuration(ONE_SECOND);
    animatorSet.setInterpolator(new DecelerateInterpolator());
    animatorSet.play(oa2).with(oa3).with(oa1);

    // The listener is set on both animations because onAnimationStart tells them apart by identity
    // to decide what to schedule.
    mRightInAnim.setAnimationListener(this);
    mRightOutAnim.setAnimationListener(this);
  }

  public void showBoom() {
    if (isShow) {
      return;
    }
    if (boomImage != null) {
      if (animatorSet != null) {
        animatorSet.start();
      } else {
        Log.e("jdoe", "ScoreView.showBoom() - mBoomOutAnim is null");
      }
    } else {
      Log.e("jdoe", "ScoreView.showBoom() - boomImage is null");
    }
  }

  private boolean isShow = false;

  public void cancelCountDown() {
    if (isShow)
      return;

    mIsCounting = false;
    // A null handler means a cancel already ran, so a second cancel, whether from the timer or an
    // error, starts no second out animation.
    if (mHandler != null) {
      mHandler.removeMessages(MSG_CANCLE_VIEW);
      startAnimation(mRightOutAnim);
      mHandler = null;
    }
  }

  public void countDown() {
    if (isShow)
      return;

    // A new handler is needed because cancelCountDown discards the previous one; the boom and hide
    // messages are posted only later, when the in animation starts.
    mHandler = new CountDownHandler();
    setVisibility(View.VISIBLE);
    startAnimation(mRightInAnim);
  }

  public boolean isCounting() {
    return mIsCounting;
  }

  /**
   * On RESPONSE_OK this shows the data's amount as the dropped points and stores its score. On
   * RESPONSE_NOTHING it closes a running countdown. Any other code is only logged. Malformed JSON
   * makes Gson throw inside TogHttpCallback's try, which ends in onError and cancelCountDown.
   */
  final void parseTogDataJson(String jsonString) {
    Gson gson = new Gson();
    ApiResponse<RewardInfo> responseData = gson
        .fromJson(jsonString, new TypeToken<ApiResponse<RewardInfo>>() {
        }.getType());
    // For example, code 0 with amount 5 and score 120 shows 5 as the dropped points, starts the
    // countdown and saves 120.
    switch (responseData.getCode()) {
      case RESPONSE_OK:
        int nowScore = responseData.getData().getAmount();
        int savedPoints = responseData.getData().getScore();
        mScoreText.setText(String.format("掉落了 %s 积分", nowScore));
        countDown();
        SplashImageHelper.saveScore(mContext.getApplicationContext(), savedPoints);
        break;
      case RESPONSE_NOTHING:
        if (mIsCounting) {
          cancelCountDown();
        }
        break;
      default:
        Log.e(TAG, "Tog parse json failed, error code is " + responseData.getCode()
            + " error msg is " + responseData.getMsg());
        break;
    }
  }

  public void drawLottery(int countUser, String deviceId, String accessKey) {
    TogHttpUtil.getInstance().requestDrawLottery(countUser, deviceId, accessKey,
        new ScoreViewListener(this));
  }

  /**
   * Runs the two scheduled steps on the handler's thread: the boom animation, then the cancel
   * after five seconds; unknown ids are ignored.
   */
  private class CountDownHandler extends Handler {
    CountDownHandler() {
      // no-op
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CANCLE_VIEW:
          cancelCountDown();
          break;
        case MSG_SHOW_BOOM:
          showBoom();
          break;
        default:
          break;
      }
    }
  }

}
