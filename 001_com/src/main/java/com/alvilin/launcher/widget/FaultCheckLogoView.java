/*
 * Moves a logo bitmap around a circle inside the view, one step every 50 ms, or parks it at a
 * fixed point. A Handler on the constructing thread drives both. Message 1 moves the logo and
 * reschedules itself, and message 2 sets the resting point and empties the queue. onDraw paints
 * the logo over the image only once the first step has set the radius.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.livevideo.R;

public class FaultCheckLogoView extends ImageView {
    /**
     * In degrees. It is never reset, so a restart continues from the last step.
     */
    private int angle = 315;
    /**
     * A width of 0 gives radius 0, so it is measured again on the next step.
     */
    private double radius = -1;
    private Point position;
    private Point center;
    private Bitmap logo;
    private Paint paint = new Paint();
    private Handler handler;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawBitmap(logo, position.x, position.y, paint);
        }
    }

    public final void resetPosition() {
        // After 50 ms the reset clears every queued message, which also stops a running animation.
        postMessage(2, 50);
    }

    public final void startAnimation() {
        postMessage(1, 0);
    }

    private void postMessage(int msg, long delayMillis) {
        // Keeps at most one queued message per kind, so repeated start calls do not speed up the
        // motion.
        handler.removeMessages(msg);
        handler.sendEmptyMessageDelayed(msg, delayMillis);
    }

    public final void stopAnimation() {
        handler.removeCallbacksAndMessages(null);
    }

    public FaultCheckLogoView(Context context) {
        this(context, null);
    }

    public FaultCheckLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaultCheckLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        logo = BitmapFactory.decodeResource(getResources(),
                R.drawable.fault_check_ani_icon);
        paint.setAntiAlias(true);
        position = new Point(0, 0);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // move the logo one step along a circle
                    int wide = 0;
                    if (radius <= 0) {
                        wide = getWidth();
                        // Example: width 240 gives radius about 28.3 and center (100, 100). At 315
                        // degrees the logo sits at about (120, 120).
                        radius = Math.sqrt(2) * wide / 12;
                        int cc = wide * 5 / 12;
                        center = new Point(cc, cc);
                    }

                    double value = 2 * angle / 360d * Math.PI;
                    position.x = (int) (center.x + radius
                            * Math.cos(value));
                    // The sine term is subtracted because screen y grows downward.
                    position.y = (int) (center.y - radius
                            * Math.sin(value));
                    // At 9 degrees per step a full turn takes 40 steps, or 2 seconds. After 0 the
                    // next value, -9, wraps to 351.
                    angle -= 9;
                    if (angle < 0) {
                        angle += 360;
                    }
                    invalidate();
                    postMessage(1, 50);
                    break;

                case 2:
                    wide = getWidth();
                    int hight = getHeight();
                    // A 230 by 230 view rests the logo at (120, 120).
                    position.x = wide * 12 / 23;
                    position.y = hight * 12 / 23;
                    invalidate();
                    handler.removeCallbacksAndMessages(null);
                    break;

                default:
                    break;
                }
            }
        };
    }
}
