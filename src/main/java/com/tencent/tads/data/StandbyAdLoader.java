/*
 * Rotates through a fixed list of standby orders. The index pos points into the parallel arrays
 * drawables (a lazily decoded image per slot) and pvCount (views counted per slot).
 * moveToNextandGetImgResource moves pos forward, skipping and reporting slots that are empty, past
 * their PV limit or without a loadable image, and gives up after one pass over the list. Each
 * counted view reports exposure only while the slot's count stays within standbyReportLimit.
 * release clears the caches and counters and starts the rotation over.
 */
package com.tencent.tads.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.tads.fodder.ImageFodderManager;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.main.ITadWrapper;
import com.tencent.tads.main.SLog;
import com.tencent.tads.report.AdReporter;
import com.tencent.tads.service.AdConfig;

import java.util.ArrayList;

public class StandbyAdLoader implements ITadWrapper {
	private static final String TAG = "StandbyView";
	private ArrayList<ITadOrder> orders = new ArrayList<ITadOrder>();
	private Drawable[] drawables = null;
	private int[] pvCount;
	private ITadOrder order = null;
	private int pos = -1;
	/**
	 * Read once, when the loader is built.
	 */
	private int standbyReportLimit = AdConfig.getInstance().getStandbyReportLimit();

	/**
	 * The list is copied, and both arrays get one entry per order; the argument must be non-null.
	 */
	public StandbyAdLoader(ArrayList<ITadOrder> orders) {
		this.orders.addAll(orders);
		drawables = new Drawable[this.orders.size()];
		pvCount = new int[this.orders.size()];
	}

	protected ITadOrder moveToNext() {
		pos++;
		// Wraps around: with 3 orders, pos goes -1 to 0, and 2 back to 0. An empty list would
		// divide by zero here, so callers check the size first.
		pos = pos % this.orders.size();
		
		if (this.orders != null && this.orders.size() > pos) {
			order = this.orders.get(pos);
		} else {
			order = null;
		}
		
		SLog.d(TAG, "move to next:pos[" + pos + "]oid[" + ((order != null) ? order.getOid() : "null") + "]pvcount[" + pvCount[pos] + "]drawable[" + drawables[pos] + "]");

		return order;
	}

	@Override
	public synchronized boolean isEmpty() {
		if (order == null) {
			return true;
		} else {
			return order.isEmpty();
		}
	}

	/**
	 * 是否设置了PV
	 */
	public synchronized boolean hasPVLimit() {
		if (order == null || order.isEmpty() || getTadOrder().pvLimit <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 是否达到上限
	 */
	public boolean isReachPVLimit() {
		if (order == null || order.isEmpty()
				|| pos < 0 || pos >= drawables.length) {
			return false;
		}
		
		TadOrder order = getTadOrder();
		// Example: pvLimit 10 and pvFcs 4 mean the limit is reached once this slot has counted 6
		// views.
		if (order != null && order.pvLimit > 0 && pvCount[pos] >= (order.pvLimit - order.pvFcs)) {
			return true;
		}
		return false;
	}
	
	public synchronized boolean isReachReportLimit() {
		if (order == null 
				|| pos < 0 || pos >= drawables.length) {
			return false;
		}
		// Strictly greater: a count equal to the limit is not yet over it, which matches the <=
		// test that still reports at that count.
		if (pvCount[pos] > standbyReportLimit) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes the slot's image from the image cache on first use and keeps it until release.
	 * Returns null when the image is not cached or cannot be decoded.
	 */
	public synchronized Drawable getResDrawable() {
		Drawable drawable = null;
		if (drawables != null && pos >= 0 && pos < drawables.length) {
			drawable = drawables[pos];
			if (drawable == null && !TextUtils.isEmpty(order.getResourceUrl0())) {
				if(ImageFodderManager.getInstance().hasImage(order.getResourceUrl0())){
					Bitmap bitmap = ImageFodderManager.getInstance().getBitmap(order.getResourceUrl0());
					if (bitmap != null) {
						drawable = new BitmapDrawable(bitmap);
						drawables[pos] = drawable;
					}
				}
			}
		}
		return drawable;
	}

	public synchronized Drawable moveToNextandGetImgResource(boolean isReportExposure) {
		if (orders == null || orders.size() == 0) {
			return null;
		}
		
		// size bounds the skips to one pass. Example: 3 empty orders visit slots 0, 1 and 2 while
		// size drops 3 to 2, 1, 0, then null is returned.
		int size = getSize();
		moveToNext();
		while (isEmpty() || isReachPVLimit() || getResDrawable() == null) {
			if (isEmpty()) { // 返回空广告
				// An empty slot counts a view and reports its exposure right here, because
				// doExpousurePing does nothing for non-TadOrder items.
				pvCount[pos] ++;
				if (pvCount[pos] <= standbyReportLimit) {
					TadEmptyItem tadEtmptyItem = getTadEtmptyItem();
					if (tadEtmptyItem != null){
						AdReporter.reportExposure(tadEtmptyItem, true);
						AdReporter.reportExposure(tadEtmptyItem, false);
						// Flags are cleared after reporting so the same item can report again on a
						// later round.
						tadEtmptyItem.isExposured = false;
						tadEtmptyItem.isPv = false;
					}
				}
			} else if (getResDrawable() == null) { // 素材下载失败
				// The action code sent differs by the reason the slot was skipped.
				AdReporter.reportAction((TadOrder) order,
						904);
			} else {// 达到PV上限
				AdReporter.reportAction((TadOrder) order,
						903);
			}
			
			size--;
			if (size > 0) {
				moveToNext();
			} else {
				return null;
			}
		}
		
		Drawable drawable = getResDrawable();
		// The chosen slot counts a view only when the caller asks for the exposure report.
		if (isReportExposure) {
			doExpousurePing();
		}
		
		return drawable;
	}

	public synchronized void doExpousurePing() {
		// An empty slot's exposure is reported where the rotation counts it.
		if (!(order instanceof TadOrder) || pos < 0 || pos >= drawables.length) {
			return;
		}
		// The count keeps rising past the limit; only the reports stop.
		pvCount[pos] ++;
		if (pvCount[pos] <= standbyReportLimit) {
			AdReporter.reportExposure((TadOrder)order, true);
			AdReporter.reportExposure((TadOrder)order, false);
			((TadOrder)order).isPv = false;
			((TadOrder)order).isExposured = false;
		}
	}

	@Override
	public String getOid() {
		return order == null ? "" : order.getOid();
	}

	@Override
	public int getTimelife() {
		return 0;
	}

	@Override
	public String getBannerPath() {
		return null;
	}

	@Override
	public int getBannerTimelife() {
		return 0;
	}

	@Override
	public int getOpenSchemeType() {
		return order == null ? -1 : order.getSchemeType();
	}

	@Override
	public String getOpenSchemeData() {
		return order == null ? "" : order.getSchemeData();
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Null when the current item is empty or not a TadOrder.
	 */
	public synchronized TadOrder getTadOrder() {
		return order instanceof TadOrder ? (TadOrder) order : null;
	}

	public TadEmptyItem getTadEtmptyItem() {
		return order instanceof TadEmptyItem ? (TadEmptyItem) order : null;
	}

	public void release() {
		// Cached images and view counts are dropped, and the next moveToNext starts again at slot
		// 0.
		drawables = new Drawable[orders.size()];
		pvCount = new int[this.orders.size()];
		pos = -1;
		order = null;
	}
	
	public int getSize() {
		return orders == null ? 0 : orders.size();
	}

}
