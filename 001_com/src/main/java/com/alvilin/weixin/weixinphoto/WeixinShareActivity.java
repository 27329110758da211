/*
 * Runs a photo-sharing screen that shows a horizontal strip of saved media items, a QR-code panel
 * beside the strip's left end and a row of bound-user avatars above it. onCreate builds
 * WeixinShareController, opens its image cache, loads media and users from WeixinDao in initView,
 * adds SlideLayoutFragment, then registers two receivers: one puts newly pushed media at the front
 * of the strip and one rebuilds the avatar row. D-pad keys move focus between strip and avatar row
 * through mIsFocusIcon. MENU turns on a delete mode that the next click uses. The QR panel is
 * shown fully, partly or not at all by changing its margins.
 */
package com.alvilin.weixin.weixinphoto;

import com.alvilin.livevideo.R;
import app.account.AccountApi;
import app.weixin.db.WeixinDao;
import app.display.scale.ScaleUtil;
import shared.util.text.helper.LogHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.a.WeixinPhotoAdapter;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController.ShareCallback;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;
import com.alvilin.weixin.weixinphoto.fragment.SlideLayoutFragment;
import com.alvilin.weixin.weixinphoto.widget.PhotoLayout;
import com.alvilin.weixin.weixinphoto.widget.UnbindDialog;

import java.util.ArrayList;
import java.util.List;

public class WeixinShareActivity extends AlvilinActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PhotoLayout.OnPhotoItemListener {
    /**
     * Message codes for mUiHandler. This class itself only posts codes 3, 5 and 6;
     * WeixinShareUiHandler receives and handles them.
     */
    private static final int MSG_WEIXIN_SHOW_USERS = 1;
    private static final int MSG_WEIXIN_UPDATE_MEDIAS = 2;
    private static final int MSG_WEIXIN_PROLOAD_MEDIAS = 3;
    private static final int MSG_WEIXIN_UPDATE_QRCODE = 4;
    private static final int MSG_ANIM_SHOW_QRCODE = 5;
    private static final int MSG_ANIM_HIDE_QRCODE = 6;
    private static final int MSG_END_UNBIND = 7;
    private static final int MSG_DISMISS_DIALOG = 8;

    private final String TAG = "WeixinShare";
    /**
     * Gap between avatar items in the user row, 12 design units scaled by ScaleUtil.scaleWidth.
     */
    private final int ICON_SPACE = ScaleUtil.scaleWidth(12);

    private ImageCache2 mImageCache;
    private HorizontalListView mScrollView;
    RelativeLayout.LayoutParams mScrollViewLp;
    WeixinPhotoAdapter mAdapter;
    SlideLayoutFragment mSlideLayoutFragment;
    private View mSelectView;
    ImageView mAdView;
    TextView mMenuText;
    List<WeixinMediaData> mMedias;
    /**
     * Its children are inflated user_icon_item views, each tagged with its WeixinUser;
     * initWeixinIconView rebuilds them.
     */
    ScaleLayoutParamsLinearLayout mIconsLayout = null;// 绑定用户的头像布局
    ImageView mQrcodeView;
    ImageView mRichScanReminderView;
    private int mSpacing;
    /**
     * Strip item size in pixels, set once by initParams; the QR panel uses the same size.
     */
    int mItemWidth;
    private int mItemHeight;
    /**
     * Time of the last accepted or dropped item click, in ms; 0 means no click yet.
     */
    private long lastClickTime;
    /**
     * Delete mode. MENU sets it. A selection change, BACK, DPAD_UP or the next item click clears
     * it.
     */
    private boolean isShowDeleted = false;
    /**
     * Adapter position of the current strip selection, or -1 before the first one.
     */
    int mCurrSelectPosition = -1;
    WeixinShareController mController = null;
    private BroadcastReceiver mediaReceiver;
    private BroadcastReceiver mBindTransformReceiver;
    ScaleLayoutParamsLinearLayout mQrCodeLayout;
    /**
     * QR panel states: isShowQR is true while it is fully shown (showQrCodeLayout) and isReShowing
     * while only its edge shows (reShowQrCodeLayout). hideQrCodeLayout clears both.
     */
    boolean isShowQR = false;
    boolean isReShowing = false;
    /**
     * Set when a QR animation message is posted; DPAD_RIGHT does nothing while it is true.
     */
    boolean mIsRunningAnim = false;
    /**
     * Read once in initView from the strip view. In touch mode the QR panel is hidden and adapter
     * position 0 holds no media.
     */
    boolean mIsInTouchMode = false;
    /**
     * Index of the focused avatar child and its icon and name views. setUserFocusStatus recolors
     * these views.
     */
    int mCurrFocusId = 0;
    CircleImageView mCurrFocusView;
    TextView mCurrFocusName;
    /**
     * True while D-pad focus is on the avatar row instead of the strip.
     */
    boolean mIsFocusIcon = false;
    UnbindDialog mUnBindDialog;
    private static final long MIN_DEFAULT_DELAY_TIME = 100;
    int mAnimDistance;
    int topMargin;
    int mQrCodeMarginLeft;
    int mQrCodeMarginRight;
    boolean mIsUnbindFail = false;
    int scrollLeftPadding;
    /**
     * setUserFocusStatus sets it when the avatar row takes focus. Every onKeyDown that the
     * fragment does not consume clears it. onKeyUp finishes the activity on BACK only while it is
     * still set.
     */
    boolean mIsFirstFocusIcon = false;
    
    /**
     * Runs on the main looper; onDestroy removes all its pending messages.
     */
    Handler mUiHandler = new WeixinShareUiHandler(this, Looper.getMainLooper());
    
    private View.OnClickListener mUserClickListener = new UserClickListener(this);
    View.OnKeyListener mUserIconKeyListener = new WeixinIconKeyListener(this);
    /**
     * onCreate passes this callback to the controller before it starts loading.
     */
    public ShareCallback controllerNotifyListener = new ShareDataCallback(this);
    
    /**
     * Handles the insert broadcast. It refuses the media when storage is bad, otherwise puts it at
     * the front of the list and brings the strip back to its start.
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "WeixinMediaReceiver   ~~~~~~~~~~~~~~~~~~~~~~");
            if ("intent.action.INSERT_WEIXIN_MEDIA".equals(intent.getAction())) {
                
                if(mController == null){
                    return;
                }
                
                // A nonzero state refuses the insert. 1 picks the no-space text, 2 the
                // unknown-error text, and 3 or any other value keeps the check-fail default.
                int error = mController.getStorageState();
                if (error != 0) {
                    Log.d(TAG, "onReceive   push media  disk  error ~~~~~~~~~~~~~~~~~~~~~~");
                    String reminderText = getString(R.string.media_disk_check_fail);
                    if (error == 1) {
                        reminderText = getString(R.string.media_disk_no_space);
                    } else if (error == 2) {
                        reminderText = getString(R.string.media_disk_unknown_error);
                    } else if (error == 3) {
                        reminderText = getString(R.string.media_disk_check_fail);
                    }
                    Toast.makeText(WeixinShareActivity.this, reminderText, Toast.LENGTH_LONG).show();
                    return;
                }
                WeixinMediaData media = intent.getParcelableExtra("weixinMedia");
                if (media != null) {
                    Log.d(TAG, "onReceive   push media ok ~~~~~~~~~~~~~~~~~~~~~~");
                    // The first media ever creates the list and swaps the ad image for the menu
                    // hint.
                    if (mMedias == null) {
                        mMedias = new ArrayList<WeixinMediaData>();
                        mAdView.setVisibility(View.GONE);
                        mMenuText.setVisibility(View.VISIBLE);
                        mMedias.add(media);
                    } else {
                        if(mMedias.size()==0){
                            mAdView.setVisibility(View.GONE);
                            mMenuText.setVisibility(View.VISIBLE);
                        }
                        // The newest item goes to index 0, so each existing item moves right by
                        // one. The fragment's rotate and shown-image positions are therefore
                        // increased by 1 below.
                        mMedias.add(0, media);
                    }
                    if(mSlideLayoutFragment != null && mSlideLayoutFragment.isExistRotateImage()){
                        mSlideLayoutFragment.updateRotateImagePosition(1);
                    }
                    if(mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()){
                        mSlideLayoutFragment.updateCurrentShowImagePosition(1);
                    }
                    // resetScrollView scrolls to the new first item. If the avatar row had focus,
                    // the flag is cleared before setUserFocusStatus so the avatar gets its
                    // unfocused colors, and the row's key listener is removed.
                    if (mAdapter != null) {
                        mAdapter.refreshMediaList(mMedias);
                        if(!mIsFocusIcon){
                            resetScrollView();
                        }else{
                            mIsFocusIcon = false;
                            resetScrollView();
                            setUserFocusStatus();
                            mIconsLayout.setOnKeyListener(null);
                            
                        }
                    }
                } else {
                    Log.d(TAG, "onReceive   push media == null ~~~~~~~~~~~~~~~~~~~~~~");
                }
            }
        }
    };

    /**
     * Passes both lists on: all users go to the adapter and bound users to the avatar row. A null
     * bound list just empties the row.
     */
    private class BindTransformReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.BIND_WEIXIN_TRANSFORM".equals(intent.getAction())) {
                List<WeixinUser> allUsers = intent.getParcelableArrayListExtra("weixinAllUsers");
                List<WeixinUser> bindUsers = intent.getParcelableArrayListExtra("weixinBindUsers");
                updateWeixinUser(allUsers, bindUsers);
                Log.d(TAG, "WeixinBindTransformReceiver~~~~~~");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new WeixinShareController(this);
        mImageCache = mController.openImageCache();
        initView();
        initSlideFragment();
        mController.setCallback(controllerNotifyListener);
        mController.scheduleLoads();
        registerMediaReceiver();
        bindBackendService();
    }

    @Override
    protected void onBindBackendService() {
        removeWeiXinPicNotification();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers and drops every pending handler message, since the null token
        // removes all of them. The controller is then released and nulled, so the null guards in
        // MediaReceiver and onResume skip it afterwards.
        super.onDestroy();
        unregisterMediaReceiver();
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        if (mController != null) {
            mController.release();
            mController = null;
        }
    }

    /**
     * Rebuilds the avatar row from the bound users. With 3 users it adds three children and sets
     * mCurrFocusId to 2, so focus starts on the rightmost avatar. Null or empty input leaves the
     * row empty and gives focus back to the strip if the row had it. Any exception is printed and
     * leaves the row as far as it was built.
     */
    final void initWeixinIconView(List<WeixinUser> users) {
        try {
            if (mIconsLayout != null) {
                mIconsLayout.removeAllViews();
                if (users != null && users.size() > 0) {
                    Log.d(TAG, "initWeixinIconView  userSize = " + users.size());
                    // Under 5 users, the row gets wrap_content width with right gravity, so it
                    // sits at the right edge.
                    if(users.size() < 5){
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.RIGHT;
                        mIconsLayout.setLayoutParams(lp);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < users.size(); ++i) {
                        WeixinUser user = users.get(i);
                        // Inflated without a parent; layout params are set explicitly before
                        // addView.
                        View view = getLayoutInflater().inflate(R.layout.user_icon_item,null);
                        ImageView icon = (ImageView) view.findViewById(R.id.user_icon);
                        TextView name = (TextView) view.findViewById(R.id.user_name);
                        name.setText(user.nickName);
                        String imgUrl = user.headImg;
                        Log.d(TAG, "initWeixinIconView imgUrl = " + imgUrl);

                        ImageLoaderManager loaderManager = ImageLoaderManager.getInstance();
                        ImageRequest.Builder builder = new ImageRequest.Builder();
                        builder.setImageUrl(imgUrl);
                        builder.setDiskCacheStrategy(3);
                        loaderManager.displayImage(this, icon, builder.build());
                        if(i != users.size() -1){
                            layoutParams.rightMargin = ICON_SPACE;
                        }
                        view.setLayoutParams(layoutParams);
                        // Click listeners are added only in touch mode. With a D-pad, avatar keys
                        // go through mUserIconKeyListener, which is attached when the row takes
                        // focus.
                        if(mIsInTouchMode){
                            view.setOnClickListener(mUserClickListener);
                        }
                        // The tag lets the listeners find the WeixinUser behind a clicked or
                        // focused avatar.
                        view.setTag(user);
                        mIconsLayout.addView(view);
                    }
                    mCurrFocusId = mIconsLayout.getChildCount() - 1;
                    // Cast to CircleImageView because setUserFocusStatus needs its border color
                    // setter.
                    mCurrFocusView = (CircleImageView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.user_icon);
                    mCurrFocusName = (TextView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.user_name);
                    mIconsLayout.requestLayout();
                    setUserFocusStatus();

                } else {
                    if (mIsFocusIcon) {
                        mIsFocusIcon = false;
                        mScrollView.setHasSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the fragment and gives it the controller, the current media list and this activity
     * as photo listener, then adds it to slide_fragment_container. onItemClick calls it again if
     * the field is null.
     */
    public void initSlideFragment() {
        mSlideLayoutFragment = new SlideLayoutFragment();
        mSlideLayoutFragment.setImageController(mController);
        mSlideLayoutFragment.setWeixinMediaData(mMedias);
        mSlideLayoutFragment.setOnPhotoItemListner(this);
        getSupportFragmentManager().beginTransaction().add(R.id.slide_fragment_container, mSlideLayoutFragment).commit();
    }

    /**
     * Item height is the info-width dimension scaled by height, and item width scales that by info
     * height over info width. If scaleHeight gives 200 and the two dimensions are 200 and 300,
     * mItemHeight is 200 and mItemWidth is 200*300/200 = 300.
     */
    private void initParams() {
        mSpacing = getResources().getDimensionPixelSize(R.dimen.activity_weixinphoto_item_spacing);
        int fileWitdh = getResources().getDimensionPixelSize(R.dimen.activity_weixinphoto_item_info_width);
        int fileHeight = getResources().getDimensionPixelSize(R.dimen.activity_weixinphoto_item_info_height);
        mItemHeight = ScaleUtil.scaleHeight(fileWitdh);
        mItemWidth = Math.round(mItemHeight * fileHeight / fileWitdh);
        mSpacing = ScaleUtil.scaleWidth(mSpacing);
    }

    /**
     * Builds the strip, adapter, QR bitmap and margins. With no saved media it shows the ad image
     * and the full QR panel; otherwise it fills the adapter and shows only the panel's edge. A
     * WriterException leaves the QR view without an image. The first selection is 1 in touch mode
     * and 0 otherwise.
     */
    private void initView() {
        setContentView(R.layout.activity_weixinphoto);
        mScrollView = (HorizontalListView) findViewById(R.id.scrollview);
        mIsInTouchMode = mScrollView.isInTouchMode();
        mAdView = (ImageView) findViewById(R.id.ad_view);
        mIconsLayout = (ScaleLayoutParamsLinearLayout) findViewById(R.id.weixin_users);
        mMenuText = (TextView) findViewById(R.id.remind_text);
        initParams();
        mAdapter = new WeixinPhotoAdapter(this, mImageCache, mIsInTouchMode);
        mAdapter.setItemSize(mItemWidth, mItemHeight);
        String qrCodeStr = AccountApi.getWeixinQrcode(this);
        mAdapter.setQrCode(qrCodeStr);
        mMedias = WeixinDao.getInstance(this).getAllMedia();
        mQrCodeLayout = (ScaleLayoutParamsLinearLayout) findViewById(R.id.qrcode_layout);
        mQrcodeView = (ImageView) findViewById(R.id.qrcode);
        mRichScanReminderView = (ImageView) findViewById(R.id.rich_scan_reminder);
        String qrStr = AccountApi.getWeixinQrcode(this);
        if (!StringUtil.isEmpty(qrStr)) {
            try {
                LogUtil.d("WeixinShare", "qrStr: " + qrStr);
                Bitmap qrCode = g.createQrCode(qrStr, 300);
                mQrcodeView.setImageBitmap(qrCode);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        scrollLeftPadding = getResources().getDimensionPixelSize(R.dimen.scrollview_padding_left);
        scrollLeftPadding = ScaleUtil.scaleHeight(scrollLeftPadding);
        // One LayoutParams object, item-sized, shared by the three QR layout methods; each of them
        // changes only its margins.
        mScrollViewLp = new RelativeLayout.LayoutParams(mItemWidth,mItemHeight);
        topMargin = getResources().getDimensionPixelSize(R.dimen.scrollview_rich_scan_vertical_margin);
        topMargin = ScaleUtil.scaleHeight(topMargin);
        mQrCodeMarginLeft  = getResources().getDimensionPixelSize(R.dimen.scrollview_rich_scan_left_margin);
        mQrCodeMarginLeft = ScaleUtil.scaleWidth(mQrCodeMarginLeft);
        mQrCodeMarginRight  = getResources().getDimensionPixelSize(R.dimen.scrollview_rich_scan_right_margin);
        mQrCodeMarginRight = ScaleUtil.scaleWidth(mQrCodeMarginRight);
        mAnimDistance = getResources().getDimensionPixelSize(R.dimen.anim_distance);
        mAnimDistance = ScaleUtil.scaleWidth(mAnimDistance);
        if(mIsInTouchMode){
            mQrCodeLayout.setVisibility(View.GONE);
        }
        if(mMedias == null || mMedias.size() == 0){
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setImageResource(R.drawable.weixin_share);
            mMenuText.setVisibility(View.GONE);
            showQrCodeLayout();
        }else{
            mAdView.setVisibility(View.GONE);
            mAdapter.setMediaList(mMedias);
            mMenuText.setVisibility(View.VISIBLE);
            reShowQrCodeLayout();
        }
        List<WeixinUser> users = WeixinDao.getInstance(this).getAllUsers();
        mAdapter.setUsers(users);
        mScrollView.setDividerWidth(mSpacing);
        mScrollView.setAdapter(mAdapter);
        mScrollView.setOnItemClickListener(this);
        mScrollView.setOnItemSelectedListener(this);
        mScrollView.requestFocus();
        if (mIsInTouchMode) {
            mScrollView.setSelection(1);
        }else{
            mScrollView.setSelection(0);
        }
    }
    
    /**
     * The left margin -mItemWidth + mQrCodeMarginLeft puts the panel's right edge
     * mQrCodeMarginLeft pixels past the left edge. With width 300 and margin 40 it starts at -260,
     * so only 40 pixels show, together with the scan reminder.
     */
    private void reShowQrCodeLayout(){
        if(mIsInTouchMode){
            return;
        }
        mRichScanReminderView.setVisibility(View.VISIBLE);
        mScrollViewLp.setMargins(-mItemWidth + mQrCodeMarginLeft, topMargin , -mQrCodeMarginRight, 0);
        mQrCodeLayout.setLayoutParams(mScrollViewLp);
        isReShowing = true;
        isShowQR = false;
    }
    
    /**
     * The panel starts at the scroll padding and is fully visible; the reminder image is hidden.
     */
    private void showQrCodeLayout(){
        if(mIsInTouchMode){
            return;
        }
        mRichScanReminderView.setVisibility(View.GONE);
        mScrollViewLp.setMargins(scrollLeftPadding , topMargin , -mQrCodeMarginRight, 0);
        mQrCodeLayout.setLayoutParams(mScrollViewLp);
        isShowQR = true;
    }
    
    /**
     * A left margin of -mItemWidth puts the panel's right edge at the left edge, so none of it
     * shows.
     */
    private void hideQrCodeLayout(){
        if(mIsInTouchMode){
            return;
        }
        mRichScanReminderView.setVisibility(View.GONE);
        mScrollViewLp.setMargins( -mItemWidth , topMargin , -mQrCodeMarginRight, 0);
        mQrCodeLayout.setLayoutParams(mScrollViewLp);
        isShowQR = false;
        isReShowing = false;
    }

    /**
     * Both receivers are created here and unregistered together in onDestroy.
     */
    private void registerMediaReceiver() {
        mediaReceiver = new MediaReceiver();
        IntentFilter intentFilter = new IntentFilter("intent.action.INSERT_WEIXIN_MEDIA");
        // register bind transform receiver
        mBindTransformReceiver = new BindTransformReceiver();
        IntentFilter intentFilter1 = new IntentFilter("intent.action.BIND_WEIXIN_TRANSFORM");
        // Only this app sends both actions, so other apps may not reach these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mBindTransformReceiver, intentFilter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mediaReceiver, intentFilter);
            registerReceiver(mBindTransformReceiver, intentFilter1);
        }
    }
    
    /**
     * Null checks cover an onDestroy that runs before registration; the fields are not cleared
     * afterwards.
     */
    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        if (mBindTransformReceiver != null) {
            unregisterReceiver(mBindTransformReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.scheduleChecks();
        }
    }

    /**
     * Shows or hides the delete_bgd overlay inside a strip item and switches the hint between
     * delete and back-menu text. It returns without changes when the view or the overlay is
     * missing.
     */
    private void setDeleteView(View view, boolean show) {
        if (view == null) {
            return;
        }
        View deleteView = view.findViewById(R.id.delete_bgd);
        if (deleteView == null) {
            return;
        }
        if (show) {
            deleteView.setVisibility(View.VISIBLE);
            mMenuText.setText(getString(R.string.adapter_delete_text));
        } else {
            deleteView.setVisibility(View.GONE);
            mMenuText.setText(getString(R.string.adapter_back_menu));
        }
    }

    /**
     * Removes only the first media whose savePath equals path, then refreshes the adapter. Empty
     * path or empty list does nothing.
     */
    private void removeMedia(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        if (mMedias == null || mMedias.size() == 0) {
            return;
        }
        for (int i = 0; i < mMedias.size(); ++i) {
            WeixinMediaData media = mMedias.get(i);
            if (media != null && path.equals(media.savePath)) {
                mMedias.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }

        }
    }
    
    /**
     * Only starts when the panel is not already fully shown. It marks the animation as running,
     * hides the reminder and posts the show message.
     */
    private void runShowQrCode(){
        if(mIsInTouchMode) {
            return;
        }
        if(!isShowQR){
            mIsRunningAnim = true;
            mRichScanReminderView.setVisibility(View.GONE);
            mUiHandler.sendEmptyMessage(MSG_ANIM_SHOW_QRCODE);
        }
    }
    
    /**
     * Has no state check of its own; its callers only call it while isShowQR is true.
     */
    private void runReshowQrCode(){
        if(mIsInTouchMode) {
            return;
        }
        mIsRunningAnim = true;
        mUiHandler.sendEmptyMessage(MSG_ANIM_HIDE_QRCODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = mAdapter.getItem(position);
        if (isShowDeleted) {
            isShowDeleted = false;
            if(obj != null && obj instanceof WeixinMediaData){
                if (mAdapter.removeMedia(position)) {
                    if(mMedias == null || mMedias.size() == 0){
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.setImageResource(R.drawable.weixin_share);
                        mMenuText.setVisibility(View.GONE);
                        runShowQrCode();
                    }
                    mMenuText.setText(getString(R.string.adapter_back_menu));
                    WeixinMediaData media = (WeixinMediaData) obj;
                    if (mBackendService != null) {
                        try {
                            // Passes the deleted media to the backend service; a RemoteException
                            // is only printed.
                            mBackendService.setMedia(media);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    int count = mAdapter.getCount();
                    // With nothing left in the strip, focus moves to the avatar row.
                    // mIsFirstFocusIcon is reset right after setUserFocusStatus sets it.
                    if(count == 0){
                        mIsFocusIcon = true;
                        setUserFocusStatus();
                        mIsFirstFocusIcon = false;
                        mIconsLayout.setOnKeyListener(mUserIconKeyListener);
                    }
                    // After the deletion, a count of exactly 3 outside touch mode shows the QR
                    // panel's edge again.
                    if(count == 3 && !mIsInTouchMode){
                        reShowQrCodeLayout();
                    }
                }
            }

        } else {
            if(mIsInTouchMode && position == 0){
                return;
            }
            if (mMedias == null || mMedias.size() == 0) {
                return;
            }
            mCurrSelectPosition = position;
            if (mSlideLayoutFragment == null) {
                initSlideFragment();
            }
            if(mSlideLayoutFragment.isExistRotateImage()){
                return;
            }
            long currentClickTime = System.currentTimeMillis();
            if(lastClickTime == 0){
                lastClickTime = currentClickTime;
                slideSwitch();
            }else{
                if (currentClickTime - lastClickTime < MIN_DEFAULT_DELAY_TIME) {
                    lastClickTime = currentClickTime;
                    LogUtil.d(TAG, "Do not want play my programe bad, I will do nothing.");
                    return;
                }else{
                    lastClickTime = currentClickTime;
                    slideSwitch();
                }
            }
            
        }
    }

    /**
     * Acts only while the fragment is hidden. In touch mode adapter position p maps to image p-1,
     * so position 3 shows image 2; otherwise the position is used as it is.
     */
    private void slideSwitch() {
        if (!mSlideLayoutFragment.isShown()) {
            mSlideLayoutFragment.setPhotoLayoutVisible(View.VISIBLE);
            if(mIsInTouchMode){
                if(mCurrSelectPosition == 0){
                    return;
                }
                mSlideLayoutFragment.showImageAtPosition(mCurrSelectPosition - 1);
            }else{
                mSlideLayoutFragment.showImageAtPosition(mCurrSelectPosition);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.logPosition("onItemSelected ~~~position = ", position, TAG);
        if (isShowDeleted) {
            isShowDeleted = false;
            if (mSelectView != null) {
                setDeleteView(mSelectView, false);
            }
        }
        mCurrSelectPosition = position;
        if (view != null) {
            mSelectView = view;
            Log.d(TAG, LogHelper.buildMessage("mSelectView = ").append(mSelectView.getTag()).toString());
        }
        if(position == 0 && !isReShowing && !isShowQR){
            reShowQrCodeLayout();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Does nothing before the adapter exists; otherwise both the adapter's users and the avatar
     * row are replaced.
     */
    private void updateWeixinUser(List<WeixinUser> allUsers, List<WeixinUser> bindUsers) {
        LogUtil.d(TAG, "update weixin user.....");
        if (mAdapter != null) {
            mAdapter.setUsers(allUsers);
            initWeixinIconView(bindUsers);
        }
    }
    
    /**
     * Uses the inherited backend service and does nothing while it is not bound; remote errors are
     * printed.
     */
    private void removeWeiXinPicNotification(){
        try {
            if (mBackendService != null) {
                mBackendService.setSource("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSlideLayoutFragment != null && mSlideLayoutFragment.isShown() && mSlideLayoutFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        mIsFirstFocusIcon = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mSelectView != null && isShowDeleted && mCurrSelectPosition >= 0) {
                    isShowDeleted = false;
                    setDeleteView(mSelectView, false);
                    return true;
                }
                super.onKeyDown(keyCode, event);
                break;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN: {
                
                // Leaves the avatar row only when the strip has items, so an empty strip keeps
                // focus on the avatars.
                if (mAdapter.getCount() > 0 && mIsFocusIcon) {
                    mIsFocusIcon = false;
                    setUserFocusStatus();
                    mIconsLayout.setOnKeyListener(null);
                    mScrollView.setHasSelected(true);
                }
                break;
            }

            case KeyEvent.KEYCODE_MENU: {
                // MENU is ignored while the photo view is shown or the avatars have focus. With a
                // selected view it toggles the overlay; otherwise it clears delete mode, and
                // setDeleteView skips a null view.
                if (mSlideLayoutFragment != null && (mSlideLayoutFragment.isShown() || mIsFocusIcon)) {
                    break;
                }
                if (mSelectView != null && !isShowDeleted && mCurrSelectPosition >= 0) {
                    isShowDeleted = true;
                    setDeleteView(mSelectView, true);
                } else {
                    isShowDeleted = false;
                    setDeleteView(mSelectView, false);
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (mScrollView != null) {
                    // At position 0 with the panel full or at its edge and no scroll left, LEFT
                    // opens the panel fully; runShowQrCode does nothing if it is already full.
                    // Otherwise the key scrolls the strip, and reaching scroll 0 shows the panel's
                    // edge again.
                    if(mCurrSelectPosition == 0){
                        int currentScroll = mScrollView.getCurrentX();
                        if((isShowQR || isReShowing) && currentScroll <= 0){
                            if(!isShowQR && currentScroll <= 0){
                                runShowQrCode();
                            }
                        }else{
                            mScrollView.onKeyDown(keyCode, event);
                            if(currentScroll <= 0){
                                reShowQrCodeLayout();
                            }
                        }
                        
                    }else{
                        mScrollView.onKeyDown(keyCode, event);
                    }
                }
                // 每隔三个位置预加载后面的照片
                if( mImageCache != null && (event.getRepeatCount() == 0)){
                    // Preloads on the first press only (repeat count 0), at positions 6, 9, 12 and
                    // so on; position 3 is excluded by the > 3 test.
                    if(mCurrSelectPosition > 3 && (mCurrSelectPosition % 3 == 0)){
                        mUiHandler.sendEmptyMessage(MSG_WEIXIN_PROLOAD_MEDIAS);
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (mScrollView != null && !mIsRunningAnim) {
                    
                    // With the panel full and media present, RIGHT at position 0 starts the hide
                    // animation instead of scrolling. If the photo view is shown, the position is
                    // moved on by one.
                    if(mCurrSelectPosition == 0 && isShowQR && mMedias != null && mMedias.size() > 0){
                        runReshowQrCode();
                        if(mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()){
                            mCurrSelectPosition = mCurrSelectPosition + 1;
                        }
                    }else{
                        // With only the panel's edge showing, selected child index 2 and more than
                        // 3 children, the panel is hidden fully before the strip scrolls.
                        if (isReShowing && mScrollView.getSelectedChildIndex() == 2 && mScrollView.getChildCount() > 3) {
                            hideQrCodeLayout();
                        }
                        mScrollView.onKeyDown(keyCode, event);
                    }
                }
                // 每隔三个位置预加载后面的照片
                if (mImageCache != null && (event.getRepeatCount() == 0)) {
                    // Unlike LEFT, this also fires at 0 and 3, so positions 0, 3 and 6 each
                    // trigger a preload.
                    if ((mCurrSelectPosition % 3) == 0) {
                        mUiHandler.sendEmptyMessage(MSG_WEIXIN_PROLOAD_MEDIAS);
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_UP: {
                // Moves focus up to a non-empty avatar row. It ends delete mode, attaches the
                // row's key listener and deselects the strip.
                if (!mIsFocusIcon && mIconsLayout.getChildCount() > 0) {
                    if (isShowDeleted) {
                        isShowDeleted = false;
                        setDeleteView(mSelectView, false);
                    }
                    mIsFocusIcon = true;
                    setUserFocusStatus();
                    mIconsLayout.setOnKeyListener(mUserIconKeyListener);
                    mScrollView.setHasSelected(false);
                }
                break;
            }

            default:
                if (mScrollView != null) {
                    mScrollView.onKeyDown(keyCode, event);
                }
                break;
            
        }
        return true;

    }
    
    /**
     * Recolors the current avatar's border and name and toggles the row's focusability. It returns
     * while no avatar has been built.
     */
    final void setUserFocusStatus(){
        if(mCurrFocusView == null){
            return;
        }
        if(mIsFocusIcon){
            mIconsLayout.setFocusable(true);
            mIsFirstFocusIcon = true;
            mCurrFocusView.setBorderColor(getResources().getColor(R.color.user_icon_border_focus));
            mCurrFocusName.setTextColor(getResources().getColor(R.color.user_icon_border_focus));
        }else{
            mIconsLayout.setFocusable(false);
            mCurrFocusView.setBorderColor(getResources().getColor(R.color.user_icon_border));
            mCurrFocusName.setTextColor(getResources().getColor(R.color.user_icon_border));
        }
    }
    
    /**
     * The dialog is created once and reused; both listeners are replaced on every call, so OK acts
     * on the latest user. A 10-character name shows as its first 8 characters plus "..".
     * Exceptions are printed, and the dialog is not shown again while already visible.
     */
    final void showUnbindDialog(WeixinUser user){
        if(mUnBindDialog == null){
            mUnBindDialog = new UnbindDialog(this);
        }
        mUnBindDialog.setOKeyListener(new UnbindOkListener(this, user));
        mUnBindDialog.setCancelListener(new UnbindCancelListener(this));
        try {
            String userName = user.nickName;
            if(!StringUtil.isEmpty(userName) && userName.length() > 8){
                userName = userName.substring(0, 8) + "..";
            }
            mUnBindDialog.setContent(getString(R.string.unbind_fail_title), getString(R.string.unbind_fail_hint,userName));
            if(!mUnBindDialog.isShowing()){
                mUnBindDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mScrollView != null) {
            mScrollView.onKeyUp(keyCode, event);
        }
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mIsFirstFocusIcon){
                mIsFirstFocusIcon = false;
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onPause() {
        // On each pause the controller sends its bind broadcast and the picture notification is
        // cleared.
        super.onPause();
        if (mController != null) {
            mController.sendBindBroadcast();
        }
        removeWeiXinPicNotification();
    }

    @Override
    protected void onStop() {
        // Stops a running slideshow. A pending rotated image is hidden and saved by the fragment.
        super.onStop();
        if (mSlideLayoutFragment != null) {
            if (mSlideLayoutFragment.isPlaying()) {
                mSlideLayoutFragment.stopPlayImage();
            }
            if (mSlideLayoutFragment.isExistRotateImage()) {
                mSlideLayoutFragment.setPhotoLayoutVisible(View.INVISIBLE);
                mSlideLayoutFragment.saveRotateBitmap2SD();
            }

        }
    }

    @Override
    public void onPhotoItemSelected(int position) {
        if (mScrollView != null && mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()) {
            LogUtil.d(TAG, LogHelper.buildPosition("onPhotoItemSelected:", position, " isShowQR: ").append(isShowQR).toString());
            mCurrSelectPosition = position;
            if(isShowQR){
                runReshowQrCode();
            }
            if(isReShowing && mCurrSelectPosition == 3 && mScrollView.getChildCount() > 3){
                hideQrCodeLayout();
            }
            if (position == 0) {
                resetScrollView();
            } else {
                mScrollView.setSelection(mCurrSelectPosition);
            }
        }
    }

    /**
     * Shows the panel's edge, jumps to scroll 0 without animation and selects the first media: 1
     * in touch mode, 0 otherwise.
     */
    public void resetScrollView() {
        if (mScrollView != null) {
            reShowQrCodeLayout();
            mScrollView.scrollToNoDuration(0);
            if (mIsInTouchMode) {
                mScrollView.setSelection(1);
            }else{
                mScrollView.setSelection(0);
            }
        }
    }
    
    

    @Override
    public void onPhotoPlayFinished() {
    }

    @Override
    public void onRotateImageResult(int position,boolean isSuccess) {
        if(isSuccess && mAdapter != null && mMedias != null && position >= 0 && position < mMedias.size()){
            WeixinMediaData media = mMedias.get(position);
            media.refreshFlag = 1;
            mAdapter.notifyDataSetChanged();
        }
    }
}
