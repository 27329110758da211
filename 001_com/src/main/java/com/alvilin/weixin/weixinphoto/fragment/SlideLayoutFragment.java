/*
 * Drives a full-screen photo viewer from key presses by forwarding each action to a PhotoLayout;
 * every wrapper returns -1 or false, or does nothing, while that layout is null. onKeyDown
 * branches on whether the layout is shown, whether a slideshow is playing and whether a rotated
 * image is pending. A pending rotation is saved first, and a SlideReminderCallback installed as
 * the save listener performs the move to the previous or next image, or hides the layout, once the
 * save finishes. Slideshow start and stop requests are posted as delayed messages on a main-looper
 * handler. Values set before the view exists are kept in fields and handed to the layout in
 * onCreateView.
 */
package com.alvilin.weixin.weixinphoto.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;
import com.alvilin.weixin.weixinphoto.widget.PhotoLayout;
import com.alvilin.weixin.weixinphoto.widget.ReminderDialog;

import java.util.List;

public class SlideLayoutFragment extends Fragment{

    public static final String TAG = "SlideLayoutFragment";
    
    /**
     * Message codes queued on mUiHandler; each send method first removes its own pending code so
     * repeated key presses collapse into one queued request.
     */
    private final int MSG_PLAY_IMAGE = 1;
    private final int MSG_STOP_PLAY_IMAGE = 2;
    
    private PhotoLayout mPhotoLayout;
    private WeixinShareController mController;

    private List<WeixinMediaData> mMedias;  
    private PhotoLayout.PhotoSaveToSDListener mPhotoSaveToSDListner;
    private PhotoLayout.OnPhotoItemListener mPhotoItemListener;
    
    private Handler mUiHandler;
    
    /**
     * Clears both pending play and stop messages so only the newest start request survives, then
     * posts play after 50 ms with the start index boxed into Message.obj.
     */
    private void sendPlayImageMessage(int startPlayImagePosition){
        mUiHandler.removeMessages(MSG_PLAY_IMAGE);
        mUiHandler.removeMessages(MSG_STOP_PLAY_IMAGE);
        Message msg = mUiHandler.obtainMessage(MSG_PLAY_IMAGE, startPlayImagePosition);
        mUiHandler.sendMessageDelayed(msg, 50);
    }
    
    /**
     * Only earlier stop messages are removed, so a play message already queued is still delivered
     * before this stop, which fires after 300 ms.
     */
    private void sendStopPlayImageMessage(){
        mUiHandler.removeMessages(MSG_STOP_PLAY_IMAGE);
        Message msg = mUiHandler.obtainMessage(MSG_STOP_PLAY_IMAGE);
        mUiHandler.sendMessageDelayed(msg, 300);
    }
    
    /**
     * Save listener that shows a ReminderDialog while a rotated image is saved, then carries out
     * the navigation that was deferred until the save ended.
     */
    private class SlideReminderCallback implements PhotoLayout.PhotoSaveToSDListener{
        int titleRes;
        int messageRes;
        int afterDismissAction;//0:show pre,1:show next, 2:setVisible=false;

        ReminderDialog reminderDialog;
        
        /**
         * Values other than 0, 1 or 2 for afterDismissAction only dismiss the dialog.
         */
        public SlideReminderCallback(int titleRes, int messageRes, int afterDismissAction) {
            super();
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.afterDismissAction = afterDismissAction;
        }

        @Override
        public void onSaveStarted(int position) {
            // A new dialog is built on each save start; the field keeps the latest one so
            // onSaveFinished can dismiss it.
            reminderDialog = new ReminderDialog(getActivity(), R.dimen.weixin_photo_reminder_dialog_icon_width,
                    R.dimen.weixin_photo_reminder_dialog_icon_height);
            reminderDialog.setContent(titleRes, messageRes);
            reminderDialog.show();
        }
        
        @Override
        public void onSaveFinished(int position, boolean isSuccess) {
            // Covers a finish callback that arrives without a preceding start.
            if(reminderDialog != null){
                reminderDialog.dismiss();
            }
            // The follow-up action runs whether isSuccess is true or false.
            if(afterDismissAction == 2){
                setPhotoLayoutVisible(View.GONE);
            }else if(afterDismissAction == 1){
                showNext();
            }else if(afterDismissAction == 0){
                showPre();
            }
        }
    }
    
    public SlideLayoutFragment() {
        // Binding the handler to the main looper makes its messages run on the UI thread whichever
        // thread constructs the fragment.
        this.mUiHandler = new SlideUiHandler(this, Looper.getMainLooper());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // Controller, media list and listeners stored earlier are pushed into the new layout here.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_weixin_photo_view, container, false);
        mPhotoLayout = (PhotoLayout) viewGroup.findViewById(R.id.photo_layout);
        mPhotoLayout.setImageController(mController);
        mPhotoLayout.setWeixinMediaData(mMedias);

        mPhotoLayout.setOnPhotoItemListener(mPhotoItemListener);
        mPhotoLayout.setOnPhotoSaveToSDListner(mPhotoSaveToSDListner);
        return viewGroup;
    }
    
    /**
     * Fragment has no key callback of its own, so this runs only when the host forwards keys; it
     * returns true for every key code, including ones not handled below.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // Enter or center toggles the slideshow, but not while a rotation is waiting to be
            // saved.
            if(!isExistRotateImage() && isShown()){
                slideSwitch();
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            // Back stops playback first; otherwise a pending rotation is saved and the callback
            // with action 2 hides the layout afterwards; otherwise the layout is hidden at once.
            if(isShown()){
                if(isPlaying()){
                    stopPlayImage();
                }else if(isExistRotateImage()){
                    setOnPhotoSaveToSDListener(new SlideReminderCallback(2131624983, 
                            2131231098, 2));
                    saveRotateBitmap2SD();
                }else{
                    setPhotoLayoutVisible(View.GONE);
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if(isShown() && isPlaying()){
                // During playback, left and right stop without animation and step immediately,
                // skipping any save.
                stopPlayImage(false);
                showPre();
            }else if(isShown() && !isPlaying()){
                if(isExistRotateImage()){
                    // With a rotation pending on the first image there is no previous image, so a
                    // reminder appears and the rotation stays unsaved; if mMedias is null this
                    // check is skipped and the save path runs.
                    if(mMedias != null && getRotateImagePosition() == 0){
                        showReminder(2131231093, 2131624978);
                    }else{
                        setOnPhotoSaveToSDListener(new SlideReminderCallback(2131624983, 
                                2131231098, 0));
                        saveRotateBitmap2SD();
                    }
                }else{
                    showPre();
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if(isShown() && isPlaying()){
                stopPlayImage(false);
                showNext();
            }else if(isShown() && !isPlaying()){
                if(isExistRotateImage()){
                    // Same end check for the last index; with 5 items, a rotation pending at
                    // position 4 shows a reminder instead of saving.
                    if(mMedias != null && getRotateImagePosition() == mMedias.size() - 1){
                        showReminder(2131231099, 2131624984);
                    }else{
                        setOnPhotoSaveToSDListener(new SlideReminderCallback(2131624983, 
                                2131231098, 1));
                        saveRotateBitmap2SD();
                    }
                }else{
                    showNext();
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            if(isShown()){
                if(!isPlaying()){
                    // Up and down rotate the current image by 90 degrees while idle and stop
                    // playback with animation while playing; -1 means no current photo or no
                    // layout.
                    int position = getCurrentShowPhotoPosition();
                    if(position != -1){
                        rotateImageAnticlockwise(position);
                    }
                }else{
                    stopPlayImage();
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if(isShown()){
                if(!isPlaying()){
                    int position = getCurrentShowPhotoPosition();
                    if(position != -1){
                        rotateImageClockwise(position);
                    }
                }else{
                    stopPlayImage();
                }
            }
            break;
        }
        
        return true;
    }
    
    /**
     * Starts playback one past the current photo: showing position 3 asks the layout to start at
     * 4. A -1 result, from the layout or from the wrapper when the layout is missing or hidden,
     * shows a reminder instead. While playing, a stop is posted.
     */
    private void slideSwitch(){
        if(!isPlaying()){
            int currentPosition = getCurrentShowPhotoPosition();
            if(currentPosition != -1){
                currentPosition += 1;
                int startPosition = setStartPlayImagePosition(currentPosition);
                if(startPosition != -1){
                    sendPlayImageMessage(startPosition);
                }else{
                    showReminder(2131231099, 2131624984);
                }
            }
        }else{
            sendStopPlayImageMessage();
        }
    }
    
    public void showStartPlayReminder(){
        if(mPhotoLayout != null && mPhotoLayout.isShown()){
            mPhotoLayout.showStartPlayReminder();
        }
    }
    
    public void doStopPlayImage(){
        stopPlayImage();
    }
    
    /**
     * Ignores -1; sets REPEAT before starting so the mode is already in place when playback
     * begins. The start and reminder calls do nothing if the layout is hidden.
     */
    public void doPlayImage(int position){
        if(position != -1){
            setPlayMode(PhotoLayout.PlayMode.REPEAT);
            startPlayImage();
            showStartPlayReminder();
        }
    }
    
    public boolean isShown(){
        return mPhotoLayout != null ? mPhotoLayout.isShown() : false;
    }
    
    public void stopPlayImage(){
        // Default stop is animated; only the left and right key paths stop without animation.
        stopPlayImage(true);
    }
    
    public void stopPlayImage(boolean isAnimated){
        if(mPhotoLayout != null){
            mPhotoLayout.stopPlayImage(isAnimated);
        }
    }
    
    public void startPlayImage(){
        if(mPhotoLayout != null && mPhotoLayout.isShown()){
            mPhotoLayout.startPlayImage();
        }
    }
    
    public int setStartPlayImagePosition(int startIndex){
        // Returns -1 unless the layout exists and is shown, so callers treat -1 as "cannot start".
        return (mPhotoLayout != null && mPhotoLayout.isShown()) 
                ? mPhotoLayout.setStartPlayImagePosition(startIndex) : -1;
    }
    
    public boolean isPlaying(){
        return mPhotoLayout != null ? mPhotoLayout.isPlaying() : false;
    }
    
    public void setPlayMode(PhotoLayout.PlayMode playMode){
        if(mPhotoLayout != null){
            mPhotoLayout.setPlayMode(playMode);
        }
    }
    
    public int getCurrentShowPhotoPosition(){
        // These position getters use -1 as the "none" value that every caller in this class tests
        // for.
        return mPhotoLayout != null ? mPhotoLayout.getCurrentShowPhotoPosition() : -1;
    }
    
    public int getNextShowPhotoPosition(){
        return mPhotoLayout != null ? mPhotoLayout.getNextShowPhotoPosition() : -1;
    }
    
    public int getPreviousShowPhotoPosition(){
        return mPhotoLayout != null ? mPhotoLayout.getPreviousShowPhotoPosition() : -1;
    }

    public void updateCurrentShowImagePosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.updateCurrentShowImagePosition(position);
        }
    }
    
    public void showImageAtPosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.showImageAtPosition(position);
        }
    }

    public void setImageController(WeixinShareController controller){
        // Only stored; onCreateView passes it to the layout.
        this.mController = controller;
    }
    
    public void setWeixinMediaData(List<WeixinMediaData> medias){
        this.mMedias = medias;
    }

    public void setPhotoLayoutVisible(int visibility){
        if(mPhotoLayout != null){
            mPhotoLayout.setVisibility(visibility);
        }
    }
    
    /**
     * Steps to the next image, or shows a reminder when the layout reports -1, meaning there is no
     * next image or no layout.
     */
    private void showNext(){
        int position = getNextShowPhotoPosition();
        if(position != -1){
            showImageAtPosition(position);
        }else{
            showReminder(2131231099, 2131624984);
        }
    }
    
    /**
     * Mirror of showNext for the previous image.
     */
    private void showPre(){
        int position = getPreviousShowPhotoPosition();
        if(position != -1){
            showImageAtPosition(position);
        }else{
            showReminder(2131231093, 2131624978);
        }
    }
    
    public void showReminder(int titleResId, int messageResId){
        if(mPhotoLayout != null){
            mPhotoLayout.showReminder(titleResId, messageResId);
        }
    }
    
    public void updateRotateImagePosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.updateRotateImagePosition(position);
        }
    }
    
    public int getRotateImagePosition(){
        return mPhotoLayout != null ? mPhotoLayout.getRotateImagePosition() : -1;
    }
    
    public boolean isExistRotateImage(){
        return mPhotoLayout != null ? mPhotoLayout.isExistRotateImage() : false;
    }
    
    public boolean isRotateState(){
        return mPhotoLayout != null ? mPhotoLayout.isRotateState() : false;
    }
    
    /**
     * Passes -90 degrees; rotateImageClockwise below passes +90.
     */
    public void rotateImageAnticlockwise(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.rotateImage(position, -90);
        }
    }
    
    public void rotateImageClockwise(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.rotateImage(position, 90);
        }
    }
    
    public void saveRotateBitmap2SD(){
        if(mPhotoLayout != null){
            mPhotoLayout.saveRotateBitmap2SD();
        }
    }
    
    public void setOnPhotoItemListner(PhotoLayout.OnPhotoItemListener listner){
        // Stored so the listener survives until onCreateView, and also applied at once if the
        // layout already exists.
        mPhotoItemListener = listner;
        if(mPhotoLayout != null){
            mPhotoLayout.setOnPhotoItemListener(mPhotoItemListener);
        }
    }

    public void setOnPhotoSaveToSDListener(
            PhotoLayout.PhotoSaveToSDListener listener) {
        // Each save key press installs a fresh SlideReminderCallback here, replacing the previous
        // listener, so only the latest requested follow-up action runs.
        mPhotoSaveToSDListner = listener;
        if(mPhotoLayout != null){
            mPhotoLayout.setOnPhotoSaveToSDListner(listener);
        }
    }
}
