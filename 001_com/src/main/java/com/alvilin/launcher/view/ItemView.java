/*
 * Launcher tile holding exactly two children: a StubView at index 0 and a ContentView at index 1,
 * with the content registered as the stub's listener. Drawing is done by the content alone. A
 * shared handler grows a tile in four 10 ms steps through its RelativeLayout margins and size, and
 * can undo those steps at once, so the tile must sit in a RelativeLayout. playZoomIn and
 * cancelZoom start and clear a view animation.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class ItemView extends FrameLayout {

    /**
     * Content padding in pixels, read from resources by the first constructor; -1 means not loaded
     * yet.
     */
    static int paddingX = -1;
    static int paddingY = -1;

    private static final FrameLayout.LayoutParams matchParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * msg.obj must be an AnimInfo. animCount records how many growth steps are applied, so message
     * 2 can undo exactly those.
     */
    static final Handler animHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Grow the item by one step and schedule the next, up to four steps.
                    do {
                        AnimInfo info = (AnimInfo) msg.obj;
                        ItemView view = info.item;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // Moving the left and top margins out by a delta while widening by twice
                        // it keeps the tile centred. With xDelta 3, four steps leave leftMargin 12
                        // lower and width 24 larger.
                        params.leftMargin -= info.xDelta;
                        params.topMargin -= info.yDelta;
                        params.width += 2 * info.xDelta;
                        params.height += 2 * info.yDelta;
                        view.setLayoutParams(params);
                        info.animCount++;
                        if (info.animCount < 4) {
                            Message message = animHandler.obtainMessage(1, info);
                            animHandler.sendMessageDelayed(message, 10);
                        }
                    } while (false);
                    break;
                case 2:
                    // Undo all growth steps applied so far.
                    do {
                        AnimInfo info = (AnimInfo) msg.obj;
                        ItemView view = info.item;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        params.leftMargin += info.xDelta * info.animCount;
                        params.topMargin += info.yDelta * info.animCount;
                        params.width -= 2 * info.xDelta * info.animCount;
                        params.height -= 2 * info.yDelta * info.animCount;
                        // The params are changed in place, so requestLayout is needed for the new
                        // size to apply.
                        view.requestLayout();
                        info.animCount = 0;
                    } while (false);
                    break;
                default:
                    break;
            }
        }
    };

    static final class AnimInfo {
        ItemView item;
        int animCount;
        int xDelta;
        int yDelta;

        @Override
        public final boolean equals(Object obj) {
            // Two infos are equal when they refer to the same ItemView, whatever their step count
            // or deltas.
            return obj instanceof AnimInfo && item == ((AnimInfo) obj).item;
        }

        @Override
        public final String toString() {
            return "item=" + item + "  animCount=" + animCount + "  xDetal=" + xDelta + "  yDetal="
                    + yDelta;
        }
    }

    private StubView stub;
    private ContentView content;

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Context ctx = getContext();
        if (paddingX < 0 || paddingY < 0) {
            Resources res = ctx.getResources();
            paddingX = res.getDimensionPixelSize(R.dimen.ItemContentPaddingX);
            paddingY = res.getDimensionPixelSize(R.dimen.ItemContentPaddingY);
        }

        StubView stub = new StubView(ctx);
        // The stub and content take both allowed slots, so any later addView call throws.
        addChildChecked(stub, 0, new LayoutParams(matchParams));
        this.stub = stub;

        ContentView content = new ContentView(ctx);
        addChildChecked(content, 1, new LayoutParams(matchParams));
        this.content = content;

        stub.setListener(content);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the content is drawn; the stub and this layout's own background are not drawn here.
        content.draw(canvas);
    }

    @Override
    public void addView(View child) {
        addChildChecked(child, -1, new LayoutParams(matchParams));
    }

    @Override
    public void addView(View child, int index) {
        addChildChecked(child, index, new LayoutParams(matchParams));
    }

    private void addChildChecked(View child, int index, FrameLayout.LayoutParams p) {
        if (getChildCount() == 2) {
            throw new RuntimeException("ItemView max child count is 2.");
        }
        super.addView(child, index, p);
    }

    final ContentView getContent() {
        return content;
    }

    final void bindData(ItemData data) {
        content.setItem(data);
    }

    final void playZoomIn() {
        animateZoom(this, true);
    }

    final void cancelZoom() {
        animateZoom(this, false);
    }

    final void resetStub() {
        // Unhooks the content from the stub's callbacks; the stub itself stays in place.
        stub.setListener(null);
    }

    private static void animateZoom(ItemView item, boolean zoomIn) {
        if (zoomIn) {
            // Zooming in plays the launcher_zoom_out animation resource; cancelling clears
            // whatever animation is running.
            Animation anim = AnimationUtils.loadAnimation(item.getContext(), R.anim.launcher_zoom_out);
            item.startAnimation(anim);

        } else {
            item.getContext();
            item.clearAnimation();
        }
    }
}
