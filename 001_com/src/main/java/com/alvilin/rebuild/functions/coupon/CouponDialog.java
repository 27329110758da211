/*
 * Builds and shows a themed, centred coupon prompt. init inflates the layout, sizes and flags the
 * window, and binds three views. It also reads a default scope from the first stored coupon, wires
 * the click and key listeners, and passes the activity image URL to Glide. init must run before
 * show, because show focuses the claim text that init looks up and then reports a show event
 * through CouponManager.
 */
package com.alvilin.rebuild.functions.coupon;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.List;

public class CouponDialog extends Dialog {
    private ViewGroup mContentViewGroup;

    private ImageView mCouponImageView;

    private TextView mGetCouponTextView;

    private TextView mCancelTextView;

    Context mContext;

    /**
     * First product type of the first coupon CouponManager returns; stays null when there are no
     * coupons or that coupon lists no product types.
     */
    String mDefaultScope;

    public CouponDialog(@NonNull Context context) {
        super(context, R.style.coupon_dialog_theme);
        mContext = context;
    }

    public void init(ActivityEntity activityEntity) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentViewGroup = (ViewGroup) inflater.inflate(R.layout.coupon_dialog, null);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mContentViewGroup);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 758 by 481 are passed through ScaleUtil to get sizes for the current screen.
        params.width = ScaleUtil.scaleWidth(758);
        params.height = ScaleUtil.scaleHeight(481);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // Below KitKat the window goes full screen; from KitKat on, the status and navigation bars
        // are made translucent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        mCouponImageView = mContentViewGroup.findViewById(R.id.coupon_activity_image);
        mGetCouponTextView = mContentViewGroup.findViewById(R.id.get_coupon_textview);
        mCancelTextView = mContentViewGroup.findViewById(R.id.cancel_textview);

        List<CouponEntity> entityList = CouponManager.getInstance(mContext.getApplicationContext())
                .getCoupons();
        if (entityList.size() > 0) {
            if (entityList.get(0).productTypes.size() > 0) {
                mDefaultScope = entityList.get(0).productTypes.get(0);
            }
        }

        mGetCouponTextView.setOnClickListener(new GetCouponClickListener(this));
        mCancelTextView.setOnClickListener(new CancelClickListener(this));
        setOnKeyListener(new DialogKeyListener(this));
        // Hands the activity's image URL and the coupon image view to Glide, using the application
        // context rather than the dialog's.
        com.bumptech.glide.Glide.with(mContext.getApplicationContext()).d()
                .a(com.bumptech.glide.d.g_2.a())
                .a(activityEntity.couponActivityImageUrl).a(mCouponImageView);
        getWindow().setWindowAnimations(R.style.coupon_dialog_animation);
    }

    @Override
    public void show() {
        super.show();
        // Focus goes to the claim text so remote-control keys land on it as soon as the dialog
        // appears.
        mGetCouponTextView.requestFocus();
        CouponManager.reportEvent("coupon_dialog_show");
    }
}
