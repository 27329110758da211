/*
 * Renders one app tile on the launcher with its icon, name, label, background image and download
 * or install state. After inflation, setContent binds an AppContent, starts the icon load and
 * registers download and bind listeners. Those listeners report back through onDownloadFinish and
 * setDownloadProgress, which post their view work to the main-thread handler. Focus changes scale
 * the tile and swap the label and state overlay. The menu key enters a delete mode in which a
 * click unbinds the app instead of launching it. Icon loads without a URL are queued on a
 * background thread shared by every tile. onFinishInflate must run before setContent or any event,
 * because it finds the child views and creates the request builder and icon handler.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.CircleProgressBar;
import com.alvilin.launcher.appdownload.AppBindUtil;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.TemplateObserver;
import com.alvilin.launcher.newui.template.assort.event.AssortUnbindEvent;
import com.alvilin.common.widget.RoundedImageView;
import com.alvilin.launcher.splash.AppContent;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.Map;

/**
 * 应用桌面项
 */
public class AppView extends ScaleLayoutParamsRelativeLayout implements AppViewCallback
        , View.OnFocusChangeListener, TemplateObserver, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener {

    private static final String TAG = "AppView";

    ImageView mAppIconView;
    private TextView mAppNameView;
    CircleProgressBar mCircleProgressBar;
    RoundedImageView mBgImageView;
    /**
     * 提示文本
     */
    TextView mLabel;
    /**
     * 提示安装
     */
    TextView mInstallTipView;
    ImageView mDeleteView;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    AppContent mContent;

    private String mIconUrl;
    private String mBgUrl;

    /**
     * One builder is shared by the icon and background loads; each load sets the URL and mode
     * again before building, so values from the previous request never leak into the next.
     */
    private ImageRequest.Builder paramsBuilder;

    /**
     * 获取应用icon的 message
     */
    private static final int MSG_GET_APP_ICON = 1;
    /**
     * Created in onFinishInflate on the shared thread's looper; until then it is null and
     * messageLoadAppIcon does nothing.
     */
    private Handler mDrawableHandler;
    /**
     * One thread serves all tiles; the static block starts it before any instance exists, so
     * getLooper returns a live looper.
     */
    private static HandlerThread sDrawableThread = new HandlerThread("app_icon_tread");

    TextView mTextProgressView;

    View mStateView;
    /*** 标识是否进入删除模式 */
    boolean mIsDeleteMode = false;
    /**
     * Bound to the main looper so download and bind callbacks, whatever thread they arrive on,
     * change views only on the UI thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    private AppBindUtil.BindListener mInstallListener;
    private AppBindUtil.DownloadListener mDownloadListener;
    /**
     * 标识是否正在下载中
     */
    boolean mIsDownloading = false;

    static {
        sDrawableThread.start();
    }

    /**
     * Created on the first long click and reused afterwards; the title, buttons and listeners are
     * set again on each show.
     */
    LogoutDialog mUnbindDialog;

    public AppView(Context context) {
        super(context);
    }

    public AppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In delete mode a click unbinds the app and returns true, so onClick stops before trying to
     * launch.
     */
    private boolean deleteItem() {
        if (isDeleteMode()) {
            unbindApp();
            return true;
        }
        return false;
    }

    /**
     * 有图标地址时直接加载到界面上去, 否则走异步加载方式
     */
    private void loadAppIconDrawable() {
        // With an icon URL the image loader fills the view directly; with a null or empty URL the
        // request is queued on the background handler.
        if (StringUtil.isNotEmpty(mIconUrl)) {
            this.paramsBuilder.setImageUrl(mIconUrl);
            this.paramsBuilder.setLoadMode(0);
            ImageLoaderManager.getInstance().displayImage(this.getContext(), mAppIconView, this.paramsBuilder.build());
        } else {
            messageLoadAppIcon();
        }
    }

    private void messageLoadAppIcon() {
        if (mDrawableHandler != null) {
            // Dropping a pending message before sending folds repeated requests into one load.
            mDrawableHandler.removeMessages(MSG_GET_APP_ICON);
            mDrawableHandler.sendEmptyMessage(MSG_GET_APP_ICON);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the download listener that onDetachedFromWindow removed, so a tile reattached
        // after scrolling keeps receiving progress.
        if (mContent != null && mDownloadListener != null) {
            AppBindUtil.registerDownloadListener(mContent.getAppId(), mDownloadListener);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.");
        if (deleteItem()) return;
        // A successful launch is reported as a session. When the launch fails and the bind state
        // is above 0 the failure is only logged; otherwise, for example with a bind state of 0,
        // the download starts. mContent must already be set.
        boolean hsLaunchApp = AppBindUtil.launchApp(getContext(), mContent.getPackageName());
        if (!hsLaunchApp) {
            if (mContent.getBindState() > 0) {
                Log.d(TAG, "onClick: start bind app failed !!!!!");
            } else {
                AppBindUtil.startDownload(getContext(), mContent.getAppId());
            }
        } else {
            AppBindUtil.startSession(mContent.getAppName(), mContent.getPackageName(), 0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDownloadListener != null) {
            AppBindUtil.unregisterDownloadListener(mDownloadListener);
        }
        if (mInstallListener != null) {
            AppBindUtil.unregisterBindListener(mInstallListener);
        }
        // Drops queued state, progress and focus tasks so none run on a detached view;
        // mDrawableHandler must exist, which holds once onFinishInflate has run.
        mUiHandler.removeCallbacksAndMessages(null);
        mDrawableHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) this.findViewById(R.id.anchor_view);
        mBgImageView = (RoundedImageView) this.findViewById(R.id.image_bg);
        mAppIconView = (ImageView) this.findViewById(R.id.app_icon);
        mAppNameView = (TextView) this.findViewById(R.id.app_name);
        mStateView = this.findViewById(R.id.app_state);
        mDeleteView = (ImageView) this.findViewById(R.id.app_delete);
        mCircleProgressBar = (CircleProgressBar) this.findViewById(R.id.progress_bar);
        mTextProgressView = (TextView) this.findViewById(R.id.text_progress);
        mInstallTipView = (TextView) findViewById(R.id.app_install_tip);

        mDrawableHandler = new IconLoadHandler(this, sDrawableThread.getLooper());

        paramsBuilder = new ImageRequest.Builder();

        // The tile is its own focus, click, key and long-click listener.
        this.setOnFocusChangeListener(this);
        this.setOnClickListener(this);
        this.setOnKeyListener(this);
        this.setOnLongClickListener(this);
    }

    final void onDownloadFinish() {
        // The flag is cleared at once on the caller's thread; the visible state change waits for
        // the main thread.
        mIsDownloading = false;
        mUiHandler.post(new StateRefreshTask(this));
    }

    void setDownloadProgress(int progress) {
        mUiHandler.post(new ProgressUpdateTask(this, progress));
    }

    private void refreshAppIcon() {
        Drawable drawable = mAppIconView.getDrawable();
        // Reloads when the icon is not a usable bitmap: a null drawable, a drawable of another
        // type, a null bitmap or a recycled one, as after recycleBitmap.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null
                || ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            loadAppIconDrawable();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            onFocusShow();
        } else {
            onNormalShow();
            // Losing focus also leaves delete mode, so the delete badge never stays on an
            // unfocused tile.
            setIsDeleteMode(false);
        }
    }

    @Override
    public void onFocusShow() {
        com.bumptech.glide.d.g.animateScale(this, 1.2f, 1.2f);

        showLabel(1);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // A null event is not consumed, so other handlers still see the key.
        if (event == null) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Entering delete mode uses ACTION_DOWN, while leaving it with BACK uses
                // ACTION_UP. BACK outside delete mode returns false, so it goes on to the page or
                // activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 进入删除模式
                    setIsDeleteMode(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP && isDeleteMode()) {
                    resetSelectState();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onNormalShow() {
        com.bumptech.glide.d.g.animateScaleBack(this, 1.0f, 1.0f);
        showLabel(-1);
    }

   @Override
   public void recycleBitmap() {
       // Clears the background and icon; refreshBackground later detects the missing bitmaps and
       // reloads both.
       mBgImageView.setImageDrawable(null);
       ImageLoaderManager.getInstance().displayResource(this.getContext(), mBgImageView, 0);
       mAppIconView.setImageDrawable(null);
   }

   @Override
   public void refreshBackground(boolean scale, boolean force) {
       // scale and force are not read; the background is reloaded from the remembered mBgUrl only
       // when its bitmap is missing, null or recycled.
       refreshAppIcon();
       Drawable drawable = mBgImageView.getDrawable();
       if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null
               || ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
           setBackground(mBgUrl, null, null, true, false, false);
       }
   }

    public void resetSelectState() {
        // Unlike setIsDeleteMode(false), an app that is not installed gets its progress ring and
        // text back, while an installed app has the whole state overlay hidden.
        mIsDeleteMode = false;
        mDeleteView.setVisibility(View.GONE);
        if (mContent != null && !AppBindUtil.isInstalled(mContent.getPackageName())) {
            mCircleProgressBar.setVisibility(VISIBLE);
            mTextProgressView.setVisibility(VISIBLE);
        } else {
            mStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBackground(String url, String url1, String url2, boolean scale, boolean force,
                              boolean load) {
        // The URL is remembered even when no load happens, so refreshBackground can use it later;
        // only url and scale change what this call does.
        this.mBgUrl = url;
        if (scale) {
            DrawableTarget target = new DrawableTarget(this);
            this.paramsBuilder.setImageUrl(url);
            this.paramsBuilder.setLoadMode(0);
            ImageLoaderManager.getInstance().loadIntoTarget(this.getContext(), target,
                    this.paramsBuilder.build());
        }
    }

    /**
     * The local-app row's form: the tile's background image, loaded when reload is set; the icon
     * comes with the content.
     */
    public void setBackground(String itemId, String background, String tip, boolean reload, String focusColor,
                              String icon) {
        // reload is passed through as the scale flag, so the image loads only when reload is true.
        setBackground(background, null, null, reload, false, false);
    }

    public void setContent(AppContent model) {
        // The old content's download listener is removed before the swap so progress for the
        // previous app stops reaching this tile.
        if (mContent != null) {
            if (mDownloadListener != null) {
                AppBindUtil.unregisterDownloadListener(mDownloadListener);
            }
        }
        mContent = model;
        mIconUrl = mContent.getIconUrl();
        loadAppIconDrawable();
        mAppNameView.setText(mContent.getAppName());
        mLabel.setText(mContent.getLabel());
        // The listener objects are created once and reused for every content this tile shows.
        if (mDownloadListener == null) {
            mDownloadListener = new AppDownloadListener(this);
        }
        // A bind listener is registered only while the app is not installed; the download listener
        // is registered in every case.
        if (!AppBindUtil.isInstalled(mContent.getPackageName())) {
            if (mInstallListener == null) {
                mInstallListener = new AppInstallListener(this);
            }
            AppBindUtil.registerBindListener(mContent.getPackageName(), mInstallListener);
        }
        AppBindUtil.registerDownloadListener(mContent.getAppId(), mDownloadListener);
    }

    public void setIsDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        // Delete mode shows the overlay with only the delete badge, hiding the install tip and
        // progress; leaving it hides the overlay and badge but does not restore the progress.
        if (mIsDeleteMode) {
            mStateView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
            mInstallTipView.setVisibility(View.GONE);
            mCircleProgressBar.setVisibility(GONE);
            mTextProgressView.setVisibility(GONE);
        } else {
            mStateView.setVisibility(View.GONE);
            mDeleteView.setVisibility(View.GONE);
        }
    }

    public void setLabel(String str) {
        mLabel.setText(str);
    }

    @Override
    public void showLabel(int type) {
        // Types 0 and 1 show the label and -1 hides it; any other value leaves the tile unchanged.
        switch (type) {
            case 0:
            case 1:
                showOrHideLabel(true);
                break;
            case -1:
                showOrHideLabel(false);
                break;
        }
    }

    private void showUnbindDialog(Context context) {
        try {
            if (mUnbindDialog == null) {
                mUnbindDialog = new LogoutDialog(context);
            }
            mUnbindDialog.setBackgroundColor(R.color.app_dlg_bg);
            final String ok = context.getString(R.string.dlg_ok);
            final String cancel = context.getString(R.string.dlg_cancel);
            mUnbindDialog.setOkeyAndCancelButtonTitle(ok, cancel);
            // The app name fills the format argument of the tip string, so the dialog names the
            // app about to be unbound.
            final String title = context.getString(R.string.str_hrz_tips, mContent.getAppName());
            mUnbindDialog.setTitle(title);
            mUnbindDialog.setOkeyAndCancelListener(new UnbindOkListener(this), new UnbindCancelListener(this));
            mUnbindDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void unbindApp() {
        // The unbind carries only the app id and package name, which are enough for the queue, the
        // report and the event.
        AppItemInfo app = new AppItemInfo();
        app.id = mContent.getAppId();
        app.packageName = mContent.getPackageName();
        Log.d(TAG, "unbindApp: appItemInfo -> " + app.toString());
        AppBindUtil.enqueueDownload(app);
        AppBindUtil.reportUnbind(mContent.getAppName(), mContent.getPackageName(), 0, 0);
        AssortUnbindEvent event = new AssortUnbindEvent();
        event.setAppItem(app);
        event.setType(0);
        // Posted on the default EventBus so that subscribers outside this view can react to the
        // unbind.
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    private void showOrHideLabel(boolean showOrHide) {
        // The selected state is set on both texts so that their focused and normal appearances
        // switch together with the label.
        mLabel.setSelected(showOrHide);
        mAppNameView.setSelected(showOrHide);
        if (showOrHide) {
            mLabel.setVisibility(View.VISIBLE);
            mInstallTipView.setVisibility(GONE);
            // The download prompt appears only when no download is running, delete mode is off,
            // content is set and the app is not installed.
            if (!mIsDownloading && !isDeleteMode() && mContent != null
                    && !AppBindUtil.isInstalled(mContent.getPackageName())) {
                if (mStateView.getVisibility() != View.VISIBLE) {
                    mStateView.setVisibility(View.VISIBLE);
                }
                mDeleteView.setVisibility(GONE);
                mCircleProgressBar.setVisibility(VISIBLE);
                // Fills the ring by setting it to its maximum, so with a maximum of 100 the ring
                // shows 100.
                mCircleProgressBar.setProgress(mCircleProgressBar.getMaxProgress());
                mTextProgressView.setVisibility(VISIBLE);
                mTextProgressView.setText(R.string.download);
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout, so the tile does
            // not shift when focus moves.
            mLabel.setVisibility(View.INVISIBLE);
            // In delete mode the overlay and badge stay up even when the label hides.
            if (!mIsDeleteMode) {
                mStateView.setVisibility(View.GONE);
                mDeleteView.setVisibility(GONE);
                mCircleProgressBar.setVisibility(GONE);
                mTextProgressView.setVisibility(GONE);
            }
            // An unfocused tile for an app that is not installed shows the install tip in place of
            // the label.
            if (mContent != null && !AppBindUtil.isInstalled(mContent.getPackageName())) {
                mInstallTipView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The remaining callback methods either do nothing here or only log, and the query methods
     * return null or false.
     */
    @Override
    public void viewRecycler() {

    }

    @Override
    public void preload() {

    }

    @Override
    public View getPreLoadView() {
        return null;
    }

    @Override
    public void PreloadImage() {

    }

    @Override
    public void onLoadData() {
        Log.d(TAG, "onLoadData.");
    }

    @Override
    public void loadImage() {
        Log.d(TAG, "loadImage.");
    }

    @Override
    public void onLoadDefaultImage() {

    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        showUnbindDialog(view.getContext());
        return true;
    }

    @Override
    public void updateData(ModuleDetailBean model, ImageLoadManager imageLoadManager) {
        Log.d(TAG, "updateData.");
    }

    @Override
    public boolean isDeleteMode() {
        return mIsDeleteMode;
    }

    @Override
    public void showFlag(int pattern) {

    }

    @Override
    public void notify(int arg, Map<String, ?> object) {

    }

    @Override
    public Object inquiry() {
        return null;
    }

    @Override
    public boolean hasNotice() {
        return false;
    }

    @Override
    public void changeFocus(boolean hasFocus, boolean emitPage) {

    }

    @Override
    public void destroy() {

    }

    public void focus() {
        // Focus is requested 500 ms later through the main handler; detaching before then removes
        // the task in onDetachedFromWindow.
        mUiHandler.postDelayed(new FocusDelayTask(this), 500);
    }
}
