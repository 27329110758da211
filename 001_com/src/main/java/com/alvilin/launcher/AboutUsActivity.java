/*
 * Shows the about screen image. A bundled bitmap is decoded from resources first. When the content
 * intent extra is present, it is replaced by an image loaded from that URL. The bitmap is recycled
 * on destroy. The class also holds static upgrade details set through setUpgradeInfo.
 */
package com.alvilin.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.RecycleSafeImageView;

public class AboutUsActivity extends AlvilinActivity {

    private Bitmap mBitmap = null;
    /** The newer version that the upgrade screen announced, kept for the about screen. */
    static String sNewVersion;
    /**
     * Release notes and file MD5 kept beside sNewVersion. setUpgradeInfo replaces all three
     * together.
     */
    static String sUpgradeInfo;
    static String sUpgradeMd5;

    public static void setUpgradeInfo(String newVersion, String upgradeInfo, String md5) {
        sNewVersion = newVersion;
        sUpgradeInfo = upgradeInfo;
        sUpgradeMd5 = md5;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_view);
        ImageView mImageView = (RecycleSafeImageView) this.findViewById(R.id.content);
        // Catching Throwable also covers OutOfMemoryError, which leaves the screen without the
        // image instead of crashing.
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aboutustext);
            mImageView.setImageBitmap(mBitmap);
        }  catch (Throwable t){
            t.printStackTrace();
        }
        Intent intent = getIntent();
        String urlString = intent.getStringExtra("content");
        if(!StringUtil.isEmpty(urlString)) {
            try {
                // The bundled bitmap is recycled before the loader fills the same view from the
                // URL.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                ImageLoaderManager.getInstance().
                        displayImage(this, mImageView,
                                new ImageRequest.Builder().setImageUrl(urlString).setDiskCacheStrategy(3).build());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips a bitmap that was already recycled when a content URL replaced it.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }
}
