/*
 * Shows up to five app tiles in a row and fills each AppView from a ModuleBean's detail list.
 * onFinishInflate collects the five views. refreshChildData builds an AppContent for each entry
 * and hands it to the matching view. requestChildFocus redraws one tile by index and gives it
 * focus.
 */
package com.alvilin.launcher.newui.template.assort;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.splash.AppContent;
import com.alvilin.launcher.widget.AppView;

import java.util.ArrayList;
import java.util.List;

public class TemplateAssortLocalApp extends TemplateAssortBase {
	private static final String TAG = "TemplateAssortLocalApp";
	private static final int COLUMNS = 5;
	private static final String TYPE_LOCAL_APP = "local_app";
	/**
	 * Declared in this class, so its methods use this list of AppViews rather than any inherited
	 * mList; it stays null until onFinishInflate runs.
	 */
	private List<AppView> mList;
	public TemplateAssortLocalApp(Context context) {
		super(context, null, 0);
	}

	public TemplateAssortLocalApp(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public TemplateAssortLocalApp(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate");
		mList = new ArrayList<AppView>(COLUMNS);
		mList.add((AppView)findViewById(R.id.block_1));
		mList.add((AppView)findViewById(R.id.block_2));
		mList.add((AppView)findViewById(R.id.block_3));
		mList.add((AppView)findViewById(R.id.block_4));
		mList.add((AppView)findViewById(R.id.block_5));
	}
	
	@Override
	public void requestChildFocus(int index) {
		// index must lie in 0 to 4, the five positions filled in onFinishInflate.
		mList.get(index).onNormalShow();
		if(index < 5) {
			mList.get(index).requestFocus();
		}
	}
	
	@Override
	public void refreshChildData(ModuleBean bean, ImageLoadManager manager) {
		boolean isNeedReload = true;

	    // A null bean or a null list leaves every tile as it was.
	    if(bean == null || bean.getList() == null) {
	        Log.e(TAG, "Get server data failed.");
	        return;
	    }
	    List<ModuleDetailBean> detaillist = bean.getList();
		int length = bean.getList().size();
		// Walks all five slots, not only the entries: with 3 entries, slots 0 to 2 are filled and
		// slots 3 and 4 are hidden.
		for(int i = 0; i < COLUMNS; i++) {
			
			// A missing view stops the loop at once, so earlier slots keep their new data and
			// later slots keep their old state.
			if(mList.get(i) == null) {
				Log.e(TAG, "Get view failed.");
				return;
			}
			if(i < length) { // 显示
			    mList.get(i).setVisibility(View.VISIBLE);
			    ModuleDetailBean moduleDetailBean = detaillist.get(i);
			    AppContent content = new AppContent();
			    content.setAction(moduleDetailBean.getAction());
			    content.setItemId(moduleDetailBean.getItemId());
			    content.setPackageName(moduleDetailBean.getPackageName());
			    content.setIcon(moduleDetailBean.getIcon());
			    // Every local app tile gets the same fixed tip text.
			    content.setTip("按菜单键删除应用");
			    content.setType(0);
			    content.setTitle(moduleDetailBean.getTitle());
			    content.setBackground(moduleDetailBean.getBackground());
			    content.setContentType(Integer.valueOf(moduleDetailBean.getContentId()));
			    content.setSource(TYPE_LOCAL_APP);
			    
				mList.get(i).setContent(content);
				mList.get(i).setBackground(content.getItemId(), content.getBackground(), content.getTip(), isNeedReload, content.getFocusColor(), content.getIcon());
				mList.get(i).onNormalShow();
			}
			else { // 不显示
				// INVISIBLE rather than GONE keeps the slot's space, so the remaining tiles do not
				// shift.
				mList.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

}
