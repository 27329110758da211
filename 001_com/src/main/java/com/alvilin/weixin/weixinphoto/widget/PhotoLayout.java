/*
 * Shows a list of media items one at a time in two stacked RotateView children and switches
 * between them with animations, either on request or as a timed slideshow. It also lets the user
 * rotate the shown picture and save that rotation. Callers supply the list with setWeixinMediaData
 * and a loader with setImageController. showImageAtPosition loads one item into the current view.
 * After setStartPlayImagePosition, startPlayImage animates the chosen item in and queues a delayed
 * MSG_PLAY_IMAGE on a main-looper handler. Rotation state lives in rotatePosition and
 * rotateDegrees; rotating a different image first saves the pending one on a background thread.
 */
package com.alvilin.weixin.weixinphoto.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.FadeInAnimator;
import com.alvilin.common.anim.animators.FadeOutAnimator;
import com.alvilin.common.anim.animators.ZoomInAnimator;
import com.alvilin.common.anim.animators.ZoomInRightAnimator;
import com.alvilin.common.anim.animators.ZoomOutAnimator;
import com.alvilin.common.anim.animators.ZoomOutLeftAnimator;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.util.List;

import shared.util.text.helper.LogHelper;

public class PhotoLayout extends FrameLayout {

    public final static String TAG = "Photo";

    /**
     * Message codes posted to mUiHandler; removeMessages drops queued messages by code, so each
     * value must stay distinct.
     */
    private final int MSG_PLAY_IMAGE = 9;

    private final int MSG_RETURN_ROTATE_IMAGE_RESULT = 16;

    private final int MSG_RETURN_ROTATE_IMAGE_BEFORE = 17;

    /**
     * Delay in milliseconds between slideshow steps, passed to sendEmptyMessageDelayed; it is read
     * once, when the class is loaded.
     */
    private static int PLAY_CYCLE_DURATION = OnlineParamsLoader.getInt("weixin_photo_slide_duration_config");

    static int ANIM_IN_DURATION = 1000;

    private static int ANIM_OUT_DURATION = 1000;

    /**
     * Set by startPlayImage and cleared by stopPlayImage; setVisibility reads it to decide whether
     * the loading spinner shows.
     */
    boolean isPlaying = false;

    /**
     * Item index the slideshow plays next; -1 means no start position is set, and startPlayImage
     * then does nothing.
     */
    int mCurrentPlayImagePosition = -1;

    PlayMode playMode = PlayMode.REPEAT;

    /**
     * The two views trade roles; the visible one holds the shown picture while the other waits
     * hidden for the next.
     */
    RotateView mCurrentPhotoView;

    RotateView mNextPhotoView;

    private ReminderView mReminderView;

    private ProgressBar mLoadingView;

    WeixinShareController mControler;

    OnPhotoItemListener listener;

    PhotoSaveToSDListener mPhotoSaveToSDListener;

    /**
     * View that was last rotated; saveRotateBitmap2SD reads its drawable and angle.
     */
    RotateView tempRotateView;

    Bitmap tempCurrentRotate;

    /**
     * Net degrees applied to the image at rotatePosition, built from steps of plus or minus 90,
     * e.g. right, right, left gives 90; rotatePosition -1 means nothing has been rotated.
     */
    int rotateDegrees = 0;

    int rotatePosition = -1;

    /**
     * Index of the item on screen, or -1 before any item has been shown.
     */
    private int mCurrentShowImagePosition = -1;

    List<WeixinMediaData> data;

    /**
     * Bound to the main looper, so its messages are handled on the UI thread whichever thread
     * sends them.
     */
    Handler mUiHandler = new PhotoLayoutHandler(this, Looper.getMainLooper());

    /**
     * Paired by index with outAnimations; startPlayImage uses the pair at index 2.
     */
    private static Class[] inAnimations = new Class[] {
        ZoomInRightAnimator.class, 
        ZoomInAnimator.class, 
        FadeInAnimator.class,
        ZoomScaleInAnimator.class, 
        ZoomScaleInAnimator.class,
    };

    private static Class[] outAnimations = new Class[] {
        ZoomOutLeftAnimator.class,
        ZoomOutAnimator.class, 
        FadeOutAnimator.class, 
        ZoomScaleOutAnimator.class, 
        ZoomScaleOutAnimator.class, 
    };

    public interface OnPhotoItemListener {

        void onPhotoItemSelected(int position);

        void onPhotoPlayFinished();

        void onRotateImageResult(int position, boolean success);
    }

    public interface PhotoSaveToSDListener {

        void onSaveStarted(int position);

        void onSaveFinished(int position, boolean success);
    }

    /**
     * NORMAL rejects start positions past the end of the list; REPEAT wraps them to 0.
     */
    public enum PlayMode {
        NORMAL, REPEAT

    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoLayout(Context context) {
        super(context);
    }

    /**
     * Hides currentImage, shows nextImage in front, and plays outAnimation on nextImage for
     * ANIM_OUT_DURATION; the item and inAnimation go to PhotoSwitchAnimListener, which gets the
     * animation's callbacks.
     */
    private void dealSlideAnimations(final WeixinMediaData data, @SuppressWarnings("rawtypes") Class outAnimation, 
            @SuppressWarnings("rawtypes") Class inAnimation) {
        ImageView currentImage;
        ImageView nextImage;

        if (mCurrentPhotoView.getVisibility() == View.VISIBLE) {
            currentImage = mCurrentPhotoView;
        } else {
            currentImage = mNextPhotoView;
        }
        if (mCurrentPhotoView.getVisibility() == View.INVISIBLE) {
            nextImage = mNextPhotoView;
        } else {
            nextImage = mCurrentPhotoView;
        }
        currentImage.setVisibility(View.GONE);
        nextImage.setVisibility(View.VISIBLE);
        nextImage.bringToFront();

        AnimUtil.AnimationComposer composer = AnimUtil.with(outAnimation).duration(ANIM_OUT_DURATION);
        composer.withListener(new PhotoSwitchAnimListener(this, data, inAnimation));
        composer.playOn(nextImage);
    }

    public int getCurrentShowPhotoPosition() {
        return mCurrentShowImagePosition;
    }

    /**
     * Returns the following index only while it is inside the list, e.g. size 3 and current 2 give
     * 3, which is out of range, so -1.
     */
    public int getNextShowPhotoPosition () {
        if (data == null || data.size() == 0) {
            return -1;
        } else if (mCurrentShowImagePosition == -1) {
            return -1;
        }
        int position = mCurrentShowImagePosition + 1;
        if (position >= 0 && position <= data.size() -1) {
            return position;
        }
        return -1;
    }

    /**
     * Returns the shown index minus one, so a shown index of 0 gives -1.
     */
    public int getPreviousShowPhotoPosition () {
        if (data == null || data.size() == 0) {
            return -1;
        } else if (mCurrentShowImagePosition == -1) {
            return -1;
        }
        int position = mCurrentShowImagePosition - 1;
        if (position < 0 && position > data.size() -1) {
            return -1;
        }
        return position;
    }

    public int getRotateDegress () {
        return rotateDegrees;
    }

    public int getRotateImagePosition () {
        return rotatePosition;
    }
    
    /**
     * True when the net rotation is not a whole turn, e.g. 270 or -90 give true, 360 or -720 give
     * false.
     */
    public boolean isExistRotateImage () {
        return (rotateDegrees != 0 && Math.abs(rotateDegrees) % 360 != 0);
    }

    public boolean isPlaying() {
        return isPlaying;
    }
    
    /**
     * True once any rotation has been recorded, even one that nets to a full turn.
     */
    public boolean isRotateState() {
        return rotatePosition != -1;
    }
    
    /**
     * Child views stay null until inflation finishes, and the layout must hold these ids with
     * these types.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCurrentPhotoView = (RotateView) findViewById(R.id.photo_show_current);
        mNextPhotoView = (RotateView) findViewById(R.id.photo_show_next);
        mReminderView = (ReminderView) findViewById(R.id.reminder_view);
        mLoadingView = (ProgressBar)findViewById(R.id.loading);

        LogHelper.logInt(LogHelper.prefix("current photo slide duration:"), 
                PLAY_CYCLE_DURATION, PhotoLayout.TAG);
    }

    public void rotateImage(int position, int degrees) {
        LogUtil.v(PhotoLayout.TAG,
                "Do rotate image at photo album " + position + " position width "
                        + degrees + "degrees");
        // A pending partial rotation on another item is saved before its state is reset, so
        // switching images does not lose it.
        if (rotatePosition != -1 && position != rotatePosition && isExistRotateImage()) {
            /*
             * If rotate the another image save current bitmap to sdcard
             */
            saveRotateBitmap2SD();
            rotatePosition = -1;
            rotateDegrees = 0;
        }
        // When the current view is visible the next one is hidden, so the check below then fails
        // and the current view stays the target.
        if (mCurrentPhotoView.getVisibility() == View.VISIBLE) {
            tempRotateView = mCurrentPhotoView;
            mNextPhotoView.setVisibility(View.INVISIBLE);
        }
        if (mNextPhotoView.getVisibility() == View.VISIBLE) {
            tempRotateView = mNextPhotoView;
            mCurrentPhotoView.setVisibility(View.INVISIBLE);
        }
        // Null when neither view was visible on the first call; nothing is then recorded. Only 90
        // and -90 turn the view and show a reminder.
        if (tempRotateView != null) {
            if (degrees == 90) {
                tempRotateView.rotateRight();
                mReminderView.show(getContext(), R.string.rotate_clockwise_reminder,
                        R.drawable.ic_right_rotate);
            } else if (degrees == -90) {
                tempRotateView.rotateLeft();
                mReminderView.show(getContext(), R.string.rotate_anticlockwise_reminder,
                        R.drawable.ic_left_rotate);
            }
            rotateDegrees += degrees;
            rotatePosition = position;
        }

    }
    
    /**
     * Precondition: rotatePosition is a valid index into data.
     */
    public void saveRotateBitmap2SD() {
        if (tempRotateView != null) {
            Bitmap origin = ((BitmapDrawable) tempRotateView.getDrawable()).getBitmap();
            // The rotated copy is built from the displayed bitmap and the view's current angle; a
            // null or recycled result stops the save.
            tempCurrentRotate = ImageUtils.rotate(origin, tempRotateView.getAngle(),
                    false);
            if (tempCurrentRotate == null || tempCurrentRotate.isRecycled()) {
                return;
            }

            final WeixinMediaData data = this.data.get(rotatePosition);
            final String weixinInfoPath =  data.savePath;
            final File weixinPath = new File(weixinInfoPath);
            Message msg = new Message();
            msg.arg1 = rotatePosition;
            msg.what = MSG_RETURN_ROTATE_IMAGE_BEFORE;
            // Any earlier queued notice is dropped so only one is pending; the notice, carrying
            // the position in arg1, is queued before the save thread starts.
            mUiHandler.removeMessages(MSG_RETURN_ROTATE_IMAGE_BEFORE);
            mUiHandler.sendMessage(msg);

            // The save thread gets the item's savePath as its target file.
            RotateSaveThread saveThread = new RotateSaveThread(this, weixinPath);
            saveThread.start();

        }
    }
    
    public void setImageController(WeixinShareController controler) {
        mControler = controler;
    }

    public void setOnPhotoItemListener(OnPhotoItemListener listener) {
        this.listener = listener;
    }
    
    public void setOnPhotoSaveToSDListner (PhotoSaveToSDListener listener) {
        mPhotoSaveToSDListener = listener;
    }
    
    public void setPlayMode(PlayMode mode) {
        playMode = mode;
    }
    
    /**
     * Returns the stored start index or -1, e.g. size 5 and position 7 give -1 in NORMAL mode,
     * leaving the field unchanged, and 0 in REPEAT mode.
     */
    public int setStartPlayImagePosition(int position) {
        if (data == null || data.size() == 0) {
            return -1;
        }
        if (position < 0) {
            return -1;
        } else if (position >= data.size() && playMode == PlayMode.NORMAL) {
            return -1;
        } else if (position >= data.size() && playMode == PlayMode.REPEAT) {
            mCurrentPlayImagePosition = 0;
        } else {
            mCurrentPlayImagePosition = position;
        }
        return mCurrentPlayImagePosition;
    }

    /**
     * Whenever the layout is not playing, the loading spinner is shown again with each visibility
     * change.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (isPlaying()) {
            mLoadingView.setVisibility(View.INVISIBLE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setWeixinMediaData (List<WeixinMediaData> data) {
        this.data = data;
    }
    
    /**
     * Out-of-range positions and an empty list are ignored; the shown index and the listener are
     * updated only when a controller is set.
     */
    public void showImageAtPosition(int position) {
        if (position < 0) {
            return;
        }
        if (data == null || data.size() == 0) {
            return;
        } else if (position >= data.size()) {
            return;
        }
        if (mNextPhotoView != null) {
            mNextPhotoView.setVisibility(View.INVISIBLE);
            mNextPhotoView.destroyDrawingCache();
        }
        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.destroyDrawingCache();
            mCurrentPhotoView.setVisibility(View.VISIBLE);
            //Make imageview on top
            mCurrentPhotoView.bringToFront();
            if (mControler != null) {
                Object object = data.get(position);
                if (object instanceof WeixinMediaData) {
                    mCurrentShowImagePosition = position;
                    final WeixinMediaData pictureInfo = (WeixinMediaData) object;
                    mControler.loadImage(pictureInfo, mCurrentPhotoView);
                    if (listener != null) {
                        listener.onPhotoItemSelected(mCurrentShowImagePosition);
                    }
                    /*
                     * false标明提示框没有显示过，true标明提示框已经显示过了，
                     * 提示框只显示一次
                     */
                    if (!SplashImageHelper.getPhotoPreferences(getContext())
                            .getBoolean("weixin_photo_operation_reminder", false)) {
                        ReminderDialog dialog = new ReminderDialog(getContext(), 
                                R.dimen.weixin_photo_reminder_dialog_icon_width,
                                R.dimen.weixin_photo_reminder_dialog_icon_height);
                        dialog.setShieldingKeyEvent(false);
                        dialog.setImage(R.drawable.ic_photo_enter);
                        dialog.setDialogAlpha(0.75f);
                        dialog.show();
                        (SplashImageHelper.getPhotoPreferences(getContext())).edit()
                                .putBoolean("weixin_photo_operation_reminder", true).apply();
                    }
                }
            }
        }
    }

    public void showReminder (int image, int title) {
        if (mReminderView != null) {
            mReminderView.show(getContext(), title, image);
        }
    }

    public void showStartPlayReminder() {
        if (mReminderView != null) {
            mReminderView.show(getContext(),
                    R.string.start_slide_show_reminder, R.drawable.ic_start_slides);
        }
    }
    
    /**
     * Needs a start position from setStartPlayImagePosition; after stopPlayImage it does nothing
     * until one is set again.
     */
    public void startPlayImage() {
        if (data == null || data.size() == 0) {
            return;
        } else if (mCurrentPlayImagePosition >= data.size()) {
            return;
        } else if (mCurrentPlayImagePosition == -1) {
            return;
        }
        isPlaying = true;
        WeixinMediaData pictureInfo = data.get(mCurrentPlayImagePosition);
        mCurrentShowImagePosition = mCurrentPlayImagePosition;
        mLoadingView.setVisibility(View.INVISIBLE);
        dealSlideAnimations(pictureInfo, outAnimations[2], inAnimations[2]);
        // Clearing any queued tick first keeps a single pending MSG_PLAY_IMAGE, so repeated calls
        // do not speed up the slideshow.
        mUiHandler.removeMessages(MSG_PLAY_IMAGE);
        mUiHandler.sendEmptyMessageDelayed(MSG_PLAY_IMAGE, PLAY_CYCLE_DURATION);
    }
    
    /**
     * Resets the play position and always notifies the listener; the reminder is optional.
     */
    public void stopPlayImage (boolean isShowReminder) {
        isPlaying = false;
        mCurrentPlayImagePosition = -1;
        if (isShowReminder) {
            mReminderView.show(getContext(), R.string.stop_slide_show_reminder,
                    R.drawable.ic_stop_slides);
        }
        if (listener != null) {
            listener.onPhotoPlayFinished();
        }
    }
    
    /**
     * Shifts the shown index by count, which may be negative, but only while the layout is on
     * screen.
     */
    public void updateCurrentShowImagePosition (int count) {
        if (isShown()) {
            mCurrentShowImagePosition += count;
        }
    }
    
    /**
     * Shifts the rotated index only while a partial rotation is pending.
     */
    public void updateRotateImagePosition (int count) {
        if (isExistRotateImage()) {
            rotatePosition += count;
        }
    }

    public void stopPlayImage() {
        stopPlayImage(true);
    }

}
