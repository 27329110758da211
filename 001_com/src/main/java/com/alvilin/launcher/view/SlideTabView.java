/*
 * Text tab that shows a Page label and, for pages of preference type, listens for two launcher
 * broadcasts that turn an update icon on or off in its top-right corner. bindPage and updatePage
 * register the receiver when the page becomes a preference page and unregister it when it stops
 * being one; detaching from the window unregisters it too. The Page stored as the view's tag is
 * what unregisterUpdateReceiver checks, so the tag must change only after any unregistering.
 */
package com.alvilin.launcher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.widget.ScaleTextView;

public class SlideTabView extends ScaleTextView {

    /**
     * Set by the receiver and read by onDraw.
     */
    private boolean showUpdateIcon = false;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // The draw action also shows a long toast at the bottom, raised by the scaled
            // ChaseDramaToastYOffset dimension.
            if (action.equals("com.alvilin.launcher.DRAWUPDATEICON")) {
                showUpdateIcon = true;

                Toast toast = new Toast(getContext());
                toast.setView(inflate(getContext(),
                        R.layout.launcher_chase_drama_update_layout, null));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0,
                        ScaleUtil.scaleHeight((int) getResources().getDimension(R.dimen.ChaseDramaToastYOffset)));
                toast.show();
            } else if (action.equals("com.alvilin.launcher.UNDRAWUPDATEICON")) {
                showUpdateIcon = false;
            }
            
            // Redraws after either action so the icon appears or disappears at once.
            invalidate();
        }
    };
    private Paint paint = new Paint();
    private Bitmap updateIconBitmap;
    private int updateIconWidth;
    
    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        // The icon is decoded once per view; its width places it against the right edge.
        updateIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.update_icon);
        updateIconWidth = updateIconBitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showUpdateIcon) {
            int width = getWidth();
            // Top-right corner: a 200 px wide tab with a 24 px icon draws it at x 176, y 0.
            canvas.drawBitmap(updateIconBitmap, width - updateIconWidth, 0f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only if the current tag is a preference page.
        unregisterUpdateReceiver();
    }
    
    /**
     * A null page does nothing; not even the listeners are set.
     */
    public final void bindPage(Page page, View.OnKeyListener keyListener,
            View.OnFocusChangeListener focusChangeListener) {
        if (page != null) {
            setText(page.label);
            setTag(page);
            setOnKeyListener(keyListener);
            setOnFocusChangeListener(focusChangeListener);
            if (page.type.equals(Page.PageType.preference)) {
                registerUpdateReceiver();
            }
        }
    }
    
    /**
     * Preference to non-preference unregisters, the reverse registers, and the same type leaves
     * the receiver alone. The unregister runs before setTag because unregisterUpdateReceiver
     * decides from the tag, which still holds the old page.
     */
    public final void updatePage(Page page) {
        if (page != null) {
            Page oldPage = (Page) getTag();
            if (oldPage != null) {
                if (oldPage.type.equals(Page.PageType.preference)
                        && !page.type.equals(Page.PageType.preference)) {
                    unregisterUpdateReceiver();
                } else if (!oldPage.type.equals(Page.PageType.preference)
                        && page.type.equals(Page.PageType.preference)) {
                    registerUpdateReceiver();
                }
            } else {
                if (page.type.equals(Page.PageType.preference)) {
                    registerUpdateReceiver();
                }
            }
            setText(page.label);
            setTag(page);
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvilin.launcher.DRAWUPDATEICON");
        filter.addAction("com.alvilin.launcher.UNDRAWUPDATEICON");
        getContext().registerReceiver(updateReceiver, filter);
    }
    
    /**
     * Exceptions from unregisterReceiver, such as for a receiver that is not registered, are
     * caught and printed.
     */
    private void unregisterUpdateReceiver() {
        try {
            Page page = (Page) getTag();
            if (page != null) {
                if (page.type.equals(Page.PageType.preference)) {
                    getContext().unregisterReceiver(updateReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
