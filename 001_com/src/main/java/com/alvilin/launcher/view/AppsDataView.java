/*
 * Tile that shows an app-group item. bind lays out its panel by the item's alignment, loads the
 * background and icon, and records the package id. While attached, the tile listens to ModelThread
 * under that id and keeps its own copy of the matching app list. It shows the list's size in
 * parentheses as the hint. Listener callbacks only change the list; the hint text is set through a
 * Handler post.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.AppInfo;
import com.alvilin.launcher.model.AppsData;
import com.alvilin.launcher.model.CombData;
import com.alvilin.launcher.model.ModelThread;
import com.alvilin.base.util.Logger;
import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.livevideo.R;

import java.util.ArrayList;

public class AppsDataView extends LinearLayout implements ModelThread.AppsListener {

    /**
     * Lazily filled table from a CombData.Align ordinal to the layout case (1 to 5) that bind
     * switches on.
     */
    private static int[] gravityIndexMap;

    /**
     * Builds the table on the first call. Each entry has its own try, so a constant absent at run
     * time leaves its slot at 0, which bind treats as the center layout. For example, left maps to
     * 1, giving a wrap-width vertical panel aligned left and centred vertically.
     */
    private static int[] getGravityMap() {
        int[] map = gravityIndexMap;
        if (map == null) {
            gravityIndexMap = map = new int[CombData.Align.values().length];
            try {
                map[CombData.Align.bottom.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[CombData.Align.center.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[CombData.Align.left.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[CombData.Align.right.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[CombData.Align.top.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
        }
        return map;
    }
    /**
     * Created with the view, so its posts run on the looper of the thread that built the view.
     */
    private final Handler handler = new Handler();
    private LinearLayout panelView;
    private ImageView iconView;
    private TextView labelView;
    private TextView hintView;
    /**
     * Key for the ModelThread listener and the filter for incoming app lists; bind turns a null
     * pkgId into an empty string.
     */
    private String packageId;
    /**
     * This view's own copy of the apps for packageId; only its size is displayed.
     */
    private ArrayList<AppInfo> items = new ArrayList<AppInfo>(16);

    public AppsDataView(Context context) {
        this(context, null);
    }

    public AppsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panelView = (LinearLayout) findViewById(R.id.panel);
        iconView = (ImageView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.label);
        hintView = (TextView) findViewById(R.id.hint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered under packageId as it stands at attach time; a later bind does not change the
        // key used here.
        ModelThread.getInstance(getContext()).addListener(packageId, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ModelThread.getInstance(getContext()).removeListener(packageId, this);
    }

    public final void bind(AppsData item) {
        LayoutParams panelParams = (LayoutParams) panelView.getLayoutParams();
        // Top and bottom stretch the panel across and lay it out horizontally, and only bottom
        // gets a background drawable. Left and right wrap the panel's width and stack it
        // vertically. Any other value fills both ways, centred.
        switch (getGravityMap()[item.align.ordinal()]) {
        case 1:
            panelParams.width = LayoutParams.WRAP_CONTENT;
            panelParams.height = LayoutParams.MATCH_PARENT;
            panelView.setLayoutParams(panelParams);
            panelView.setOrientation(VERTICAL);
            panelView.setBackgroundDrawable(null);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            break;
        case 2:
            panelParams.width = LayoutParams.WRAP_CONTENT;
            panelParams.height = LayoutParams.MATCH_PARENT;
            panelView.setLayoutParams(panelParams);
            panelView.setOrientation(VERTICAL);
            panelView.setBackgroundDrawable(null);
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            break;
        case 3:
            panelParams.width = LayoutParams.MATCH_PARENT;
            panelParams.height = LayoutParams.WRAP_CONTENT;
            panelView.setLayoutParams(panelParams);
            panelView.setOrientation(HORIZONTAL);
            panelView.setBackgroundDrawable(null);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            break;
        case 4:
            panelParams.width = LayoutParams.MATCH_PARENT;
            panelParams.height = LayoutParams.WRAP_CONTENT;
            panelView.setLayoutParams(panelParams);
            panelView.setOrientation(HORIZONTAL);
            panelView.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            break;
        default: //case CombData.Align.center
            panelParams.width = LayoutParams.MATCH_PARENT;
            panelParams.height = LayoutParams.MATCH_PARENT;
            panelView.setLayoutParams(panelParams);
            panelView.setOrientation(VERTICAL);
            panelView.setBackgroundDrawable(null);
            setGravity(Gravity.CENTER);
            break;
        }
        ImageLoader.getInstance(getContext()).loadBackground(item.backgroundUrl, this, R.drawable.launcher_bg_blue);
        ImageLoader.getInstance(getContext()).loadImage(item.iconUrl, iconView);
        labelView.setText(item.label);
        // INVISIBLE rather than GONE, so the panel keeps its space when the icon URL or the label
        // is null or empty.
        if (isBlank(item.iconUrl) || isBlank(item.label)) {
            panelView.setVisibility(View.INVISIBLE);
        } else {
            panelView.setVisibility(View.VISIBLE);
        }
        packageId = item.pkgId != null ? item.pkgId : "";
        Logger.log("AppsDataView", this + " pkg id: " + packageId);
    }

    private static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onAppsLoaded(String packageName, ArrayList<AppInfo> adds) {
        // Callbacks for other packages are ignored. A load replaces the list wholesale, e.g. a
        // load of 5 apps gives a hint of "(5)".
        if (packageId != null && packageId.equals(packageName)) {
            ArrayList<AppInfo> current = items;
            current.clear();
            current.addAll(adds);
            updateCount(current.size());
        }
    }

    @Override
    public final void onAppsChanged(String packageName, ArrayList<AppInfo> removes,
            ArrayList<AppInfo> adds) {
        if (packageId != null && packageId.equals(packageName)) {
            ArrayList<AppInfo> current = items;
            // Removal relies on AppInfo equality. For example, 3 current apps with 1 removed and 2
            // added leaves 4 and a hint of "(4)".
            current.removeAll(removes);
            current.addAll(adds);
            updateCount(current.size());
        }
    }

    @Override
    public final void onAppsCleared() {
        // Only the list is emptied; the hint keeps its last count until the next load or change.
        items.clear();
    }

    private void updateCount(final int count) {
        // The count is captured as a final int, so the posted text shows the size at callback
        // time. The zero delay runs the text update on the handler's thread, whichever thread the
        // listener callback came from.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hintView.setText(new StringBuilder("(").append(count).append(")"));
            }
        }, 0);
    }
}
