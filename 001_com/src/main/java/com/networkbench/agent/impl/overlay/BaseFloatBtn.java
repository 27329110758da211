/*
 * Shows one round floating button in its own overlay window above the app, while the FrameLayout
 * subclass itself is attached to the activity's decor view by FloatBtnManager. The constructor
 * builds the inner Button, its oval background and its window layout parameters. Subclasses supply
 * the default position, the click behavior and refresh. show loads an optional image, positions
 * the button, adds its window and hides it on the first call. Buttons change one another's
 * visibility through the shared list held by FloatBtnManager, via showOthers and hideOthers.
 */
package com.networkbench.agent.impl.overlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;

import java.util.List;

public abstract class BaseFloatBtn extends FrameLayout {

    /**
     * Size in density-independent units; createLayoutParams multiplies it by screen density, so at
     * density 2.0 the button is 92 by 92 pixels.
     */
    private static final float defaultSize = 46;
    private final Logger logger = LoggerFactory.getLogger();
    protected Button button;
    protected FloatBtnManager manager;
    protected WindowManager.LayoutParams layoutParams;
    protected String text;
    protected boolean expanded;
    protected Activity activity;
    protected WindowManagerHelper windowHelper;
    protected String imagePath;
    protected boolean initialized;
    /**
     * Static, so every button shares these values and each new construction overwrites them: a
     * 1080 by 1920 screen gives 880 and 1620.
     */
    protected static int screenWidth;
    protected static int screenHeight;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public BaseFloatBtn(Activity activity, final FloatBtnManager manager) {
        super(activity);
        // activity must be set before the next lines, because getDisplayMetrics2 and
        // createLayoutParams both read its resources.
        this.activity = activity;
        screenWidth = getDisplayMetrics2().widthPixels - 200;
        screenHeight = getDisplayMetrics2().heightPixels - 300;
        this.button = new Button(activity);
        // Opaque filled oval used until loadImage finds a decodable image file.
        Drawable drawable = createBackground(0xFF516FEF, new OvalShape());
        this.button.setBackground(drawable);
        windowHelper = WindowManagerHelper.getInstance(this.activity);
        // Runs inside the superclass constructor, so a subclass override of getBaseSize runs
        // before the subclass's own fields are initialized.
        this.layoutParams = createLayoutParams();
        this.expanded = false;
        this.manager = manager;
        this.initialized = false;
        this.text = "";
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        button.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected float getBaseSize() {
        return defaultSize;
    }

    public abstract void dispatchTouch(MotionEvent event,
                                       int downRawX, int downRawY);

    public abstract void refresh();

    protected void toggleExpanded() {
        if (expanded) {
            expanded = false;
        } else {
            expanded = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void loadImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                if (bitmap != null) {

                    this.button.setText("");
                    this.button.setBackground(new BitmapDrawable(
                            this.activity.getResources(), bitmap));
                } else {

                    this.button.setText(text);
                }
                this.button.invalidate();
            } catch (Throwable e) {
                logger.error("set view image error", e);
            }
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Makes every registered button visible except those isSkipped excludes; by default none are
     * excluded, so this button is included.
     */
    protected void showOthers() {
        List<BaseFloatBtn> buttons = manager.getButtons();

        for (BaseFloatBtn b : buttons) {
            if (isSkipped(b)) {
                continue;
            }

            b.setButtonVisibility(View.VISIBLE);
        }
    }

    protected void hideOthers() {
        List<BaseFloatBtn> buttons = manager.getButtons();

        for (BaseFloatBtn b : buttons) {
            if (isSkipped(b)) {
                continue;
            }

            b.setButtonVisibility(View.INVISIBLE);
        }
    }

    protected int getDefaultX() {
        return screenWidth;
    }

    protected int getDefaultY() {
        return screenHeight;
    }

    /**
     * Wraps the shape in a single-layer LayerDrawable with zero insets, so the layer fills the
     * button's whole bounds.
     */
    protected LayerDrawable createBackground(int color, Shape shape) {
        Drawable[] drawables = new Drawable[1];
        drawables[0] = createShapeDrawable(color, shape);
        LayerDrawable ld = new LayerDrawable(drawables);
        ld.setLayerInset(0, 0, 0, 0, 0);

        return ld;
    }

    private ShapeDrawable createShapeDrawable(int color, Shape shape) {
        ShapeDrawable sd = new ShapeDrawable(shape);
        Paint p = sd.getPaint();
        p.setColor(color);
        return sd;
    }

    public void show() {
        // The image and default position are applied before the window is added, so the window
        // opens at its default spot. Only the first call hides the button, and later calls leave
        // its visibility unchanged.
        loadImage();
        setPosition(getDefaultX(), getDefaultY());
        windowHelper.addToWindow(this.button, this.layoutParams);
        if (!this.initialized) {
            setButtonVisibility(View.INVISIBLE);
        }
        this.initialized = true;
    }

    public void hide() {
        // Failure to remove, such as when the button was never added, is swallowed by the helper,
        // which then returns false.
        windowHelper.removeFromWindow(this.button);
    }

    public void setPosition(int x, int y) {
        // This only edits the parameters; a window that is already shown moves only once
        // updateWindow is called, as updateLayout does.
        this.layoutParams.x = x;
        this.layoutParams.y = y;
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // TOP | LEFT makes x and y offsets from the screen's top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        // Android 8.0 and later requires TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {

            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        lp.format = PixelFormat.RGBA_8888;

        // WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 不拦截系统事件
        lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Width and height use the same value, so the window is square and the oval is a circle.
        float density = getDisplayMetrics2().density;
        lp.width = (int) (getBaseSize() * density);
        lp.height = (int) (getBaseSize() * density);
        return lp;
    }

    protected DisplayMetrics getDisplayMetrics2() {
        Resources resources = activity.getResources();
        return resources.getDisplayMetrics();
    }

    protected boolean isSkipped(BaseFloatBtn btn) {
        return false;
    }

    public void onReset() {
    }

    public boolean isShowable() {
        return true;
    }

    public void updateLayout() {
        setPosition(getDefaultX(), getDefaultY());
        windowHelper.updateWindow(this.button, this.layoutParams);
    }

    public void setButtonVisibility(int visibility) {
        button.setVisibility(visibility);
    }
}
