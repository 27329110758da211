/*
 * One-off dialog that shows a QR code built from an online-parameter URL, but only for accounts
 * where VideoAccountCenter.isVipAccount2 is true. check gates the display on a tog_pref flag,
 * builds the window on demand, renders the code and shows it. It then clears the flag, so later
 * checks return false. show also reports an auto_show_wechat_work event.
 */
package com.alvilin.livevideo.wechat;

import com.google.zxing.WriterException;
import app.display.scale.ScaleUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.d.g;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.livevideo.R;

public class WeChatDialog extends Dialog {
    private Context mContext;
    private ImageView mQRImageView;
    private ViewGroup mContentViewGroup;

    public WeChatDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_AlertDialog);
        mContext = context;
    }


    /**
     * This is called only from check, right before show, so the view and window setup exist only
     * for dialogs that are actually displayed.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContentViewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_wechat,null);
        mQRImageView = (ImageView) mContentViewGroup.findViewById(R.id.wechat_qrcode);
        // requestWindowFeature must run before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mContentViewGroup);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window size comes from 1093 by 610 passed through ScaleUtil, and the dialog is
        // centred on screen.
        lp.width = ScaleUtil.scaleWidth(1093);
        lp.height = ScaleUtil.scaleHeight(610);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // The translucent status and navigation flags exist only from API 19, so older devices
        // make the window fullscreen instead.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().setWindowAnimations(R.style.dialog_vip_group_animation);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new HistoryClickListener(this));
    }

    //是否显示
    public boolean check() {
        SharedPreferences preferences = mContext.getSharedPreferences("tog_pref", Context.MODE_PRIVATE);
        //保存状态判断、切换状态判断
        boolean need = preferences!=null&&preferences.getBoolean("key_is_need_show_wechat_manager_vip",true);
        boolean state = need&& VideoAccountCenter.isVipAccount2();
        if (state) {
            init();
            String url = OnlineParamsLoader.getString("vip_customer_qrcode","https://work.weixin.qq.com/u/CONTACT_ID_PLACEHOLDER?v=3.1.6.16398");
            try {
                Bitmap b = g.createQrCode(url,200);
                // If encoding throws, the dialog is still shown, just without an image.
                mQRImageView.setImageBitmap(b);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            show();
            //更新用户显示状态
            mContext.getSharedPreferences("tog_pref",Context.MODE_PRIVATE).edit().putBoolean("key_is_need_show_wechat_manager_vip",false).apply();
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        // Every call reports the event, including the call made from check.
        UmengUtil.report("auto_show_wechat_work",UmengUtil.getCommonParams());
    }
}
