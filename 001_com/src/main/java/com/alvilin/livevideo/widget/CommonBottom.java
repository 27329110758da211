/*
 * Bottom bar whose back control closes the hosting screen: after inflation it finds the back
 * TextView and registers itself as its click listener, and onClick finishes the Activity.
 */
package com.alvilin.livevideo.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class CommonBottom extends RelativeLayout implements View.OnClickListener{

	protected TextView backButton;
	
	public CommonBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonBottom(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (TextView)findViewById(R.id.bottom_back);
        backButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.bottom_back:{
        	((Activity) getContext()).finish();
			break;
        }
		default:
			break;
		}
	}

}
