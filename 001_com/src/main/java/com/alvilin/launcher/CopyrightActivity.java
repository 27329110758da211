package com.alvilin.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.livevideo.R;

/***
 * 版权说明Activity
 * 
 */
public class CopyrightActivity extends AlvilinActivity {
	private RecycleSafeImageView contentView;
	/**
	 * Keeps the decoded bundled image so onDestroy can recycle it.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_copyright_layout);
		contentView = (RecycleSafeImageView) findViewById(R.id.copyright_content);
		// 先显示内置的版权背景图
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_copyright);
		contentView.setImageBitmap(bitmap);
		
		// 有传入的图片地址时加载该图片
		String path = getIntent().getStringExtra("content");
		// With no extra or an empty one, the bundled image stays on screen.
		if (!StringUtils.isEmpty(path)) {
			ImageLoaderManager.getInstance().displayImage(this, contentView,
					new ImageRequest.Builder().setImageUrl(path).build());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps recycle from running twice on the same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}
