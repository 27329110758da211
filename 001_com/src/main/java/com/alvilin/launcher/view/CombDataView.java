/*
 * Tile for a combined-data item. bind stores the item, lays out its panel by alignment, loads the
 * background and icon, and fills the label and hint. When the tile's page becomes active,
 * play-history, favorite and chase-drama items replace the hint with a live count from the history
 * or bookmark manager. Other items keep the hint from bind, and empty text hides a field entirely.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.model.ChaseDramaData;
import com.alvilin.launcher.model.CombData;
import com.alvilin.launcher.model.FavoriteData;
import com.alvilin.launcher.model.PlayHistoryData;
import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.BookmarkManager;
import com.alvilin.livevideo.data.PlayHistoryManager;

public class CombDataView extends LinearLayout implements PageView.ActiveListener {

    /**
     * Same lazy table as in AppsDataView, from an Align ordinal to layout cases 1 to 5.
     */
    private static int[] gravityIndexMap;

    /**
     * Each assignment is guarded, so an Align constant absent at run time leaves its slot at 0 and
     * bind falls to the center layout. For example, top maps to 3, a full-width horizontal panel
     * at the top.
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
     * Kept so onActiveChanged can pick the counter by the item's type; null until the first bind.
     */
    private CombData data;
    private LinearLayout panelView;
    private ImageView iconView;
    private TextView labelView;
    private TextView hintView;
    /**
     * Looked up at inflation, so onActiveChanged relies on onFinishInflate having run.
     */
    private PlayHistoryManager historyCounter;
    private BookmarkManager collectionCounter;

    public CombDataView(Context context) {
        this(context, null);
    }

    public CombDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panelView = (LinearLayout) findViewById(R.id.panel);
        iconView = (ImageView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.label);
        hintView = (TextView) findViewById(R.id.hint);
        historyCounter = PlayHistoryManager.getInstance(getContext());
        collectionCounter = BookmarkManager.getInstance(getContext());
    }

    public final void bind(CombData data) {
        this.data = data;
        LayoutParams panelParams = (LayoutParams) panelView.getLayoutParams();
        // Left and right wrap the panel's width and stack it vertically. Top and bottom span the
        // width horizontally, and only bottom gets a background drawable. Any other value fills
        // the view, centred.
        switch (getGravityMap()[data.align.ordinal()]) {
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
        // Passes both the main and the alternate URL for the background, along with the blue
        // drawable resource; the icon below gets its two URLs the same way.
        ImageLoader.getInstance(getContext()).loadBackground(data.backgroundUrl, data.backgroundAltUrl, this,
                R.drawable.launcher_bg_blue, true);
        ImageLoader.getInstance(getContext()).loadImage(data.iconUrl, data.iconAltUrl, iconView);
        setTextOrHide(labelView, data.label);
        setTextOrHide(hintView, data.hint);
    }

    @Override
    public final void onActiveChanged(boolean active) {
        // Only activation updates the count; deactivation leaves the hint as it is. Counts are
        // read fresh each time, e.g. 12 history entries give "(12)".
        if (active) {
            String text;
            if (data instanceof PlayHistoryData) {
                text = new StringBuilder("(").append(historyCounter.getCount()).append(")").toString();
            } else if (data instanceof FavoriteData) {
                text = new StringBuilder("(").append(collectionCounter.getFavoriteCount()).append(")").toString();
            } else if (data instanceof ChaseDramaData) {
                text = new StringBuilder("(").append(collectionCounter.getChaseDramaCount()).append(")").toString();
            } else {
                // Any other type, including a null item before the first bind, keeps the hint set
                // by bind.
                return;
            }
            setTextOrHide(hintView, text);
        }
    }

    /**
     * GONE rather than INVISIBLE, so an empty label or hint takes no space; the text is also
     * cleared so nothing stale remains.
     */
    private static void setTextOrHide(TextView text, String value) {
        if (value != null && value.length() != 0) {
            text.setVisibility(View.VISIBLE);
            text.setText(value);
        } else {
            text.setVisibility(View.GONE);
            text.setText("");
        }
    }
}
