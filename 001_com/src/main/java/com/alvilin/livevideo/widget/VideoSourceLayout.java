/*
 * Shows a horizontally scrolling strip of video sources and reports selections and clicks to a
 * listener. setSourceList fills the adapter, widens the grid to the total width of the items and
 * stores the requested selection. onLayout applies that selection, and any deferred highlight,
 * once the grid has child views. scrollToItem serves the layout, selection and click paths: it
 * scrolls the outer HorizontalScrollView to bring an item into view and records selectedPosition,
 * which also decides which child the highlighter marks. show, hide and showSource post their view
 * changes to a Handler created with the view, so those changes run later on that thread.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.cache.CacheManager;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.VideoSourceItem;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSourceLayout extends ScaleLayoutParamsRelativeLayout implements
    AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
  private SlideGridView sourceGrid;
  private HorizontalScrollView scrollView;
  private TextView nullSourceText;
  private TextView titleText;
  private OnSourceSelectedListener selectionListener;
  private boolean hidden = false;

  private Handler handler = new Handler();
  private SourceAdapter sourceAdapter;
  private SourceHighlighter highlighter = new SourceHighlighter();
  private LayoutInflater inflater;
  private CacheManager imageFetcher;

  /**
   * Selection index stored by setSourceList for onLayout to apply once the grid has children; -1
   * means nothing is waiting.
   */
  private int pendingSelection = -1;

  /**
   * Index last recorded by scrollToItem. It is reset to -1 for each new list, so the next scroll
   * to any index counts as a change.
   */
  private int selectedPosition = -1;

  private int screenWidth;
  private int itemWidth;
  private int itemHeight;
  private int itemSpacing;
  private int gridPaddingLeft;
  private int gridPaddingRight;
  private int contentWidth;


  public VideoSourceLayout(Context context) {
    this(context, null);
  }

  public VideoSourceLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoSourceLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    screenWidth = (int) Launcher.screenWidth;
    Resources resource = getResources();
    int originalItemHeight = resource.getDimensionPixelSize(R.dimen.video_source_height);
    itemHeight = ViewScaler.scaleHeight(originalItemHeight);
    int originalItemWidth = resource.getDimensionPixelSize(R.dimen.video_source_width);
    // Width is scaled by the same factor as height, which keeps the item's aspect ratio: a 200x100
    // dimension scaled to height 150 gives width 300. The multiply and divide are integer
    // operations, so any fraction is dropped.
    itemWidth = Math.round(originalItemWidth * itemHeight / originalItemHeight);
    itemSpacing =
        ViewScaler.scaleWidth(context.getResources().getDimensionPixelSize(
            R.dimen.video_source_margin_horizontal));
    imageFetcher = CacheManager.getInstance(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    sourceGrid = (SlideGridView) findViewById(R.id.source_panel);
    scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
    nullSourceText = (TextView) findViewById(R.id.null_source_text);
    titleText = (TextView) findViewById(R.id.title_tv);
    sourceGrid.setColumnWidth(itemWidth);
    sourceGrid.setHorizontalSpacing(itemSpacing);
    sourceGrid.setOnItemClickListener(this);
    sourceGrid.setOnItemSelectedListener(this);
    // The paddings are read once here, then used by the width calculation in setSourceList and the
    // scroll bounds in scrollToItem.
    gridPaddingLeft = sourceGrid.getPaddingLeft();
    gridPaddingRight = sourceGrid.getPaddingRight();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Apply a selection requested before the grid had laid out its children.
    if (pendingSelection >= 0 && sourceGrid.getChildCount() > 0) {
      // Scrolling first sets selectedPosition, which applyPending relies on to find the child to
      // highlight.
      scrollToItem(pendingSelection);
      highlighter.applyPending();
      sourceGrid.setSelection(pendingSelection);
      // Cleared so that later layout passes do not apply the same selection again.
      pendingSelection = -1;
      if (!sourceGrid.isFocused()) {
        sourceGrid.requestFocus();
      }
    }
  }

  public final void show() {
    // The change is posted rather than applied directly, so hidden only updates when the runnable
    // runs. A showSource call made right after hide can still see hidden as false.
    handler.post(new Runnable() {
      @Override
      public final void run() {
        setVisibility(View.VISIBLE);
        sourceGrid.setVisibility(View.VISIBLE);
        hidden = false;
      }
    });
  }

  public final void hide() {
    handler.post(new Runnable() {
      @Override
      public final void run() {
        setVisibility(View.GONE);
        sourceGrid.setVisibility(View.GONE);
        hidden = true;
      }
    });

  }

  public final void setSourceList(List<Sources> sources, int selection) {
    // The message is reset on each new list; showNoProviders swaps in a different one.
    nullSourceText.setText(R.string.source_providers_message);
    if (sourceAdapter == null) {
      sourceAdapter = new SourceAdapter(getContext());
      sourceGrid.setAdapter(sourceAdapter);
    }
    // There is one spacing fewer than items because spacing sits only between columns. For
    // example, 3 items of width 100, spacing 10 and paddings of 20 and 20 give 20+20-10+110*3 =
    // 360. An empty list gives the two paddings minus one spacing.
    contentWidth =
        gridPaddingLeft + gridPaddingRight - itemSpacing + (itemWidth + itemSpacing)
            * sources.size();

    sourceGrid.setLayoutParams(new LinearLayout.LayoutParams(contentWidth,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    // Lays the grid out at the new width right away instead of waiting for the next layout pass.
    sourceGrid.layout(sourceGrid.getLeft(), sourceGrid.getTop(), sourceGrid.getLeft()
        + contentWidth, sourceGrid.getBottom());
    sourceAdapter.setSources(sources);
    // Reset so that the first scrollToItem for the new list is not skipped as a repeat.
    selectedPosition = -1;
    // Kept for onLayout, because the grid may not yet have children to scroll to or highlight.
    pendingSelection = selection;
    sourceGrid.setSelection(selection);
    requestLayout();

  }

  /**
   * Holds its own list of sources; the overridden count and item methods read that list instead of
   * ArrayAdapter's storage.
   */
  private final class SourceAdapter extends ArrayAdapter {
    List<Sources> sources = new ArrayList<Sources>();

    final void setSources(List<Sources> sources) {
      this.sources.clear();
      // The caller's items are copied into this list, so later changes to the caller's list do not
      // reach the adapter.
      this.sources.addAll(sources);
      notifyDataSetChanged();
    }

    public SourceAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public final int getCount() {
      return sources.size();
    }

    @Override
    public final Object getItem(int position) {
      return sources.get(position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
      if (v == null) {
        v = inflater.inflate(R.layout.video_source_item, null);
        v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
      }
      // Source data is bound only when position equals the grid's current child count, that is,
      // when the view is being made for the next new child. Views returned for other positions
      // keep what they already show.
      if (position == sourceGrid.getChildCount()) {
        ((VideoSourceItem) v).updateSource(sources.get(position), imageFetcher);
      }
      return v;
    }
  }

  /**
   * Returns false and does nothing while hidden. Otherwise it posts the work and returns true
   * before that work has run.
   */
  public final boolean showSource(final String label, final boolean isLive) {
    if (hidden) {
      return false;
    }

    handler.post(new Runnable() {
      @Override
      public final void run() {
        // A null or empty label skips the highlight but still makes the strip visible.
        if (label != null && label.length() > 0) {
          highlighter.highlight(label, isLive, true);
        }
        if (!isShown()) {
          setVisibility(View.VISIBLE);
          sourceGrid.setVisibility(View.VISIBLE);
        }
      }
    });
    return true;
  }

  // Marks the selected source item; if its view does not exist yet, the request is kept for later.
  final class SourceHighlighter {
    /**
     * Name and state of a highlight that could not be applied yet; pendingName is null when
     * nothing is waiting.
     */
    private String pendingName;
    private boolean pendingSelected;
    private VideoSourceItem highlightedItem;

    final void applyPending() {
      if (pendingName != null) {
        highlight(pendingName, pendingSelected, false);
      }
    }

    final void highlight(String name, boolean selected, boolean deferred) {
      // Always targets the child at selectedPosition; the name does not choose the item.
      // getChildAt returns null for -1 or for an index past the current children.
      View childAt = sourceGrid.getChildAt(selectedPosition);
      if (childAt != null) {
        if (highlightedItem != null) {
          // Only one item shows logo text at a time, so the previous item is cleared first.
          highlightedItem.clearLogo();
        }
        highlightedItem = (VideoSourceItem) childAt;
        highlightedItem.setLogoText(name, selected);
        pendingName = null;
      } else if (deferred) {
        pendingName = name;
        pendingSelected = selected;
      }
    }
  }

  public final void setTitle(final String webSiteName) {
    titleText.setText(webSiteName);
  }

  public interface OnSourceSelectedListener {
    public void onSourceSelected2(int position);

    public void onSourceClicked(int position);
  }

  public final void selectPosition(int selection) {
    scrollToItem(selection);
    sourceGrid.setSelection(selection);
  }

  public final void setSelectionListener(OnSourceSelectedListener listener) {
    this.selectionListener = listener;
  }

  // Scrolls the item into the visible area; returns false if it was already the selected one.
  private boolean scrollToItem(int position) {
    requestLayout();
    // Repeats return early without scrolling, which keeps onItemSelected from notifying the
    // listener twice for one position.
    if (this.selectedPosition == position) {
      return false;
    }

    View childAt = sourceGrid.getChildAt(position);
    // If the child does not exist yet, nothing scrolls, but the position is still recorded.
    if (childAt != null) {
      int selectedRight = childAt.getRight();
      int currentLeft = scrollView.getScrollX();
      int currentRight = currentLeft + screenWidth;
      int delta = 0;

      // The item's left edge is left of the visible start plus padding, so scroll left until it
      // sits just after the padding. With scrollX 500, width 100, padding 20 and item right 400:
      // 620 > 400, so delta = 400-500-100-20 = -220.
      if (currentLeft + itemWidth + gridPaddingLeft > selectedRight) {
        delta = selectedRight - currentLeft - itemWidth - gridPaddingLeft;
      } else if (currentRight - gridPaddingRight < selectedRight) {
        delta = selectedRight - currentLeft - screenWidth + gridPaddingLeft;
      }
      scrollView.smoothScrollBy(delta, 0);
    }
    this.selectedPosition = position;
    return true;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
    // A null view means no child exists for that position, so nothing is scrolled or reported.
    if (view == null) {
      return;
    }
    boolean modified = scrollToItem(position);
    if (modified && selectionListener != null) {
      selectionListener.onSourceSelected2(position);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterview) {

  }

  @Override
  public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
    // Clicks reach the listener before scrolling, whether or not the position changed.
    if (selectionListener != null) {
      selectionListener.onSourceClicked(position);
    }
    scrollToItem(position);
  }

  public final void showNoProviders() {
    // Replaces the message set by setSourceList.
    nullSourceText.setText(R.string.source_no_providers);
  }
}
