/*
 * Tile view that arranges an icon-and-label panel by the data's gravity and shows an app count in
 * the hint. setData stores the package-group id. Attaching registers with AppsDataManager under
 * that id, and detaching unregisters. Matching callbacks update the local list in mTempAllApps: a
 * full update replaces it and a partial one patches it. Its new size is then posted to the hint.
 * setData should run before attach, because registration uses whatever id is held at that moment,
 * which is null before any setData.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.launcher.model.AppsData;
import com.alvilin.launcher.model.AppsDataItem;
import com.alvilin.launcher.model.AppsDataManager;
import com.alvilin.livevideo.R;

import java.util.ArrayList;

public class AppsDataView extends LinearLayout implements AppsDataManager.AppsDataListener {

    private static final String TAG = "AppsDataView";

    private LinearLayout mPanel;

    private ImageView mIcon;

    private TextView mLabel;

    private TextView mHint;

    /**
     * Local copy of the app list for mPkgsId; only its size is shown. The capacity of 16 is just
     * the initial allocation.
     */
    private ArrayList<AppsDataItem> mTempAllApps = new ArrayList<AppsDataItem>(16);

    /**
     * Bound to the thread that creates the view, so hint updates run on that thread's queue.
     */
    private final Handler mHandler = new Handler();

    private static final String EMPTY_STRING = "";

    private String mPkgsId;

    public AppsDataView(Context context) {
        this(context, null);
    }

    public AppsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPanel = (LinearLayout) findViewById(R.id.panel);
        mIcon = (ImageView) findViewById(R.id.icon);
        mLabel = (TextView) findViewById(R.id.label);
        mHint = (TextView) findViewById(R.id.hint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers under mPkgsId as it is at attach time; a later setData does not move the
        // registration until the next detach and attach.
        AppsDataManager.getInstance(getContext()).registerListener(mPkgsId, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppsDataManager.getInstance(getContext()).unregisterListener(mPkgsId, this);
    }

    public void setData(AppsData t) {

        LinearLayout.LayoutParams lp = (LayoutParams) mPanel.getLayoutParams();
        // Top and bottom make a full-width horizontal strip at that edge, and only bottom gets a
        // backdrop drawable. Left and right make a full-height vertical column. Any other gravity
        // fills the view and centres its content.
        switch (t.gravity) {
            case top:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                mPanel.setLayoutParams(lp);
                mPanel.setOrientation(LinearLayout.HORIZONTAL);
                mPanel.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                break;
            case bottom:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                mPanel.setLayoutParams(lp);
                mPanel.setOrientation(LinearLayout.HORIZONTAL);
                mPanel.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                break;
            case left:
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.MATCH_PARENT;
                mPanel.setLayoutParams(lp);
                mPanel.setOrientation(LinearLayout.VERTICAL);
                mPanel.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case right:
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.MATCH_PARENT;
                mPanel.setLayoutParams(lp);
                mPanel.setOrientation(LinearLayout.VERTICAL);
                mPanel.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                mPanel.setLayoutParams(lp);
                mPanel.setOrientation(LinearLayout.VERTICAL);
                mPanel.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER);
        }

        // set image
        ImageFetcher.getMetroFetcher(getContext()).loadImage(t.background, this,
                R.drawable.launcher_bg_blue);
        // 2. set icon
        ImageFetcher.getMetroFetcher(getContext()).loadImage(t.icon, mIcon);

        // set label
        mLabel.setText(t.label);

        // The panel shows only when both icon and label have text; INVISIBLE still reserves its
        // space, unlike GONE.
        if (!isEmpty(t.icon) && !isEmpty(t.label)) {
            mPanel.setVisibility(View.VISIBLE);
        } else {
            mPanel.setVisibility(View.INVISIBLE);
        }

        // A null packages value becomes "", so after setData the id is never null and callbacks
        // are compared against an empty id.
        mPkgsId = t.packages != null ? t.packages : EMPTY_STRING;
        LogUtil.v(TAG, this + " pkg id: " + mPkgsId);
    }

    private boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onUpdateAllApps(String pkgsId, ArrayList<AppsDataItem> allApps) {
        // Callbacks for other package groups are ignored; mPkgsId is null only before the first
        // setData.
        if (mPkgsId != null && mPkgsId.equals(pkgsId)) {
            ArrayList<AppsDataItem> apps = mTempAllApps;
            // A full update clears and refills the list. For example, 5 held and 3 delivered shows
            // (3).
            apps.clear();
            apps.addAll(allApps);
            changeHint(apps.size());
        }
    }

    @Override
    public void onUpdateApps(String pkgsId, ArrayList<AppsDataItem> removeApps,
            ArrayList<AppsDataItem> newApps) {
        if (mPkgsId != null && mPkgsId.equals(pkgsId)) {
            ArrayList<AppsDataItem> apps = mTempAllApps;
            // removeAll drops every element equal to one in removeApps, then newApps are appended.
            // For example, 5 held, 2 removed and 1 added shows (4).
            apps.removeAll(removeApps);
            apps.addAll(newApps);
            changeHint(apps.size());
        }
    }

    @Override
    public void onDetached() {
        // Empties the list but leaves the hint showing the last count until the next update.
        mTempAllApps.clear();
    }

    /**
     * Even with a zero delay, the text change is queued on the handler's thread and runs after the
     * current callback returns. The count is captured, so 4 becomes "(4)".
     */
    private void changeHint(final int count) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHint.setText("(" + count + ")");
            }
        }, 0);
    }
}
