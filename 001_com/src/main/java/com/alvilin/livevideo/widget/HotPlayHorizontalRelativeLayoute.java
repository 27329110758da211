/*
 * Lays out a horizontal row of HotItemView tiles for a list of items. At most mMaxItemNumber tiles
 * exist at once (one screen of tiles on each side plus one), and they are reused as the selection
 * or the scroll moves. Each item's index is set to its list position, and each tile sits one item
 * width right of the item before it, so tiles are ordered by item index, not by child order.
 * Moving past an edge of the window takes the tile at the far end, gives it the next item and
 * moves it to the new end; mHeadView and mTailView cache the two ends and are cleared when a tile
 * moves. D-pad keys move the selection, a held key switches to a fast mode that skips image work
 * until key up, and scorllChanged adds tiles ahead of a scroll.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.HotItemInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class HotPlayHorizontalRelativeLayoute extends ScaleLayoutParamsRelativeLayout {

	private static final String TAG = "HotPlayHorizontalRelativeLayoute";
	
	/**
	 * Either NORMAL_MODE or FAST_MODE; a repeated left or right key enters FAST_MODE, and the next
	 * key up leaves it.
	 */
	private int mCurrMode = 0;
	private static final int NORMAL_MODE = 0;
	private static final int FAST_MODE = 1;
	
	/**
	 * Holds the same item objects passed to setData; their index fields are overwritten there.
	 */
	private List<HotItemInfo> mDatas = new ArrayList<HotItemInfo>();
	private ItemSelectionListener mListener;
	/**
	 * Cached ends of the window. null means the end is found again by scanning the children for
	 * the lowest or highest item index.
	 */
	private HotItemView mSelectView;
	private HotItemView mHeadView;
	private HotItemView mTailView;
	private int mRightMargin;
	private int mItemWidth;
	private int mLeftPadding;
	private int mPageItemNumber;
	private int mMaxItemNumber;
	private ImageFetcher mImageFetcher;
	private String mLabel;
		
	
	public HotPlayHorizontalRelativeLayoute(Context context) {
		super(context);
	}

	public HotPlayHorizontalRelativeLayoute(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HotPlayHorizontalRelativeLayoute(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		mRightMargin = ScaleUtil.scale(getResources().getDimensionPixelSize(R.dimen.hot_item_h_margin));
		mItemWidth = ScaleUtil.scale(getResources().getDimensionPixelSize(R.dimen.hot_item_width));
		mLeftPadding = ScaleUtil.scale(getResources().getDimensionPixelSize(R.dimen.hot_list_layout_padding_left));
		mImageFetcher = ImageFetcher.getImageFetcher(getContext());
		// Whole tiles per screen width, e.g. 1920 / 300 = 6, which gives mMaxItemNumber 13.
		mPageItemNumber = (int) (ApplicationInfo.sWidthPixels/mItemWidth);
		
		mMaxItemNumber = mPageItemNumber * 2 + 1;
	}

	public void setOnItemSelectChangesLinstener(ItemSelectionListener listener) {
		mListener = listener;
	}
	
	public void setData(List<HotItemInfo> datas, String label){
		mLabel = label;
		// The caller's items are reindexed, then copied into the field list.
		mDatas.clear();
		List<HotItemInfo> initDatas = initAllItemData(datas);
		mDatas.addAll(initDatas);
		initView();
		// Selection starts at the tile with the lowest index, which is item 0 after initView.
		mSelectView = mHeadView = getHeadView();
	}
	
	private void initView(){
		removeAllViews();
		mHeadView = null;
		mTailView = null;
		mSelectView = null;
		// Only the first min(size, mMaxItemNumber) items get tiles at first; e.g. 30 items with a
		// max of 13 create tiles for items 0 to 12.
		int number = getItemNumber(mDatas.size());
		for(int i = 0;i < number;i++){
			HotItemInfo data = mDatas.get(i);
			if(null == data){
				continue;
			}
			addItemViewFormTail(data);
		}
	}
	
	private void addItemViewFormTail(final HotItemInfo data){
		LogUtil.i(TAG, "addItemViewFormTail -- "+data.title);
		// The new tile is placed one item width right of the current tail, or at left margin 0
		// when the row is empty.
		HotItemView tailView = getTailView();
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (null != tailView) {
			RelativeLayout.LayoutParams tailParams = (RelativeLayout.LayoutParams) tailView.getLayoutParams();
			newParams.leftMargin = tailParams.leftMargin+mItemWidth;
		}
		
		// When the window is full, the head tile is moved to the tail slot and given the new item.
		// The head cache is cleared so that the next getHeadView scans for the new lowest index.
		if(isReusableView()){
			HotItemView headView = getHeadView();
			if(null == headView){
				LogUtil.i(TAG, "addItemViewFormTail headView is null");
				return;
			}
			LogUtil.i(TAG, "newParams.leftMargin = "+newParams.leftMargin);
			headView.setData(data, mLabel);
			updateViewLayout(headView, newParams);
			mTailView = headView;
			mHeadView = null;
		}else{
			mTailView = createView(data);
			addView(mTailView, newParams);
		}
	}
	
	private void addItemViewFormHead(final HotItemInfo data){
		LogUtil.i(TAG, "addItemViewFormHead");
		
		HotItemView headView = getHeadView();
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The new slot is one item width left of the current head.
		if (null != headView) {
			RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headView.getLayoutParams();
			newParams.leftMargin = headParams.leftMargin-mItemWidth;
		}
		
		// When the window is full, the tail tile is moved to the new head slot and refilled; the
		// tail cache is cleared so that it is found again by scanning.
		if(isReusableView()){
			HotItemView tailView = getTailView();
			
			if(null != tailView){
				updateViewLayout(tailView, newParams);
				tailView.setData(data, mLabel);
				mHeadView = tailView;
				mTailView = null;
			}
		}else{
			mHeadView = createView(data);
			addView(mHeadView, newParams);
		}
	}
	
	/**
	 * True once the child count has reached the window size for the current list.
	 */
	private boolean isReusableView(){
		return getChildCount() >= getItemNumber(mDatas.size());
	}
	
	/**
	 * Returns the cached head, or else the child whose item has the lowest index, starting from
	 * child 0; on a tie the earlier child wins.
	 */
	public HotItemView getHeadView(){
		
		if(null != mHeadView){
			return mHeadView;
		}
		
		int count = getChildCount();
		HotItemView headView;
		if (count==0) {
			headView = null;
		} else {
			headView = (HotItemView) getChildAt(0);
			int headIndex = headView.getData().index;
			for (int i = 1; i < count; i++) {
				HotItemView itemView = (HotItemView) getChildAt(i);
				HotItemInfo data = itemView.getData();
				if(null ==data){
					continue;
				}
				int index = data.index;
				if (headIndex > index) {
					headIndex = index;
					headView = itemView;
				} 
			}
		}
		return headView;
	}
	
	/**
	 * Returns the cached tail, or else the child whose item has the highest index, scanning the
	 * children the same way as getHeadView.
	 */
	public HotItemView getTailView(){
		
		if(null != mTailView){
			return mTailView;
		}
		
		HotItemView tailView;
		int count = getChildCount();
		if (count==0) {
			tailView = null;
		} else {
			tailView = (HotItemView) getChildAt(0);
			int tailIndex = tailView.getData().index;
			for (int i = 1; i < count; i++) {
				HotItemView itemView = (HotItemView) getChildAt(i);
				HotItemInfo data = itemView.getData();
				if(null ==data){
					continue;
				}
				int index = data.index;
				if (tailIndex < index) {
					tailIndex = index;
					tailView = itemView;
				} 
			}
		}
		return tailView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			setSelection(false);
			// A repeat count above 0 means the key is being held. Fast mode then suppresses
			// preloads and image refreshes until key up.
			if(event.getRepeatCount()>0){
				mCurrMode = FAST_MODE;
			}
			preloadImage(false);
			handle = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setSelection(true);
			if(event.getRepeatCount()>0){
				mCurrMode = FAST_MODE;
			}
			preloadImage(true);
			handle = true;
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(null != mSelectView){
				// Enter and centre are passed on to the selected tile.
				handle = mSelectView.onKeyDown(keyCode, event);
				break;
			}
			// nothing selected: falls through to the default handling
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		
		}
		return handle;
	}
	
	/**
	 * Asks the listener to preload in the direction of travel, but only outside fast mode.
	 */
	private void preloadImage(boolean forward){
		if(!isFastMode() && null != mListener){
			mListener.onPreloadImage(forward);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handle = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(null != mSelectView){
				handle = mSelectView.onKeyUp(keyCode, event);
				break;
			}
			// nothing selected: falls through to the default handling
		default:
			// Any other key up ends fast mode and loads or recycles images for the tiles' current
			// positions.
			if(isFastMode()){
				mCurrMode = NORMAL_MODE;
				refreshItemImages();
			}
			handle = super.onKeyUp(keyCode, event);
			break;
		
		}
		return handle;
	}
	
	private void setSelection(boolean navigationRight){
		int size = mDatas.size();
		int currIndex = getCurrentSelectIndex();
		if(navigationRight){
			// Right does nothing at the last item, since currIndex > size-2 means currIndex is
			// size-1 or beyond.
			if(currIndex>size-2){
				// end 
				return;
			}
			currIndex += 1;
			// E.g. with page 6 and max 13, moving right from 6 to 7 adds item 13 at the tail,
			// reusing the tile of item 0; nothing is added when that item is past the end of the
			// list.
			if(currIndex + mPageItemNumber >= mMaxItemNumber){
				int index = currIndex + mPageItemNumber;
				if(index < size)
					addItemViewFormTail(mDatas.get(index));
			}
		}else{
			if(currIndex<=0){
				// end 
				return;
			}
			currIndex -= 1;
			// E.g. with page 6 and 30 items, moving left from 10 to 9 adds item 3 at the head
			// because 9+6 < 29; moving from 24 to 23 adds nothing because 29 < 29 fails.
			if(currIndex - mPageItemNumber >= 0){
				int index = currIndex - mPageItemNumber;
				if(currIndex + mPageItemNumber < size - 1)
					addItemViewFormHead(mDatas.get(index));
			}
		}
		if(null != mSelectView){
			mSelectView.setSelected(false);
		}
		// This is null when the item has no tile; the listener is still told the index.
		mSelectView = getItemViewAt(currIndex);
		if(null != mSelectView){
			mSelectView.setSelected(true);
		}else{
			LogUtil.i(TAG, "mSelectView = null");
		}
		
		if(null != mListener){
			mListener.onItemSelectChanges(mSelectView, currIndex);
		}
	}
	
	/**
	 * Scans the children one by one for the tile holding this item index. It returns null for an
	 * empty row, an index outside the list, or an item without a tile.
	 */
	public HotItemView getItemViewAt(int index){
		int count = getChildCount();
		if(0==count || index <0 || index >= mDatas.size()){
			return null;
		}

		int i = 0;
		HotItemView view = null;
		do{
			 view = (HotItemView) getChildAt(i);
			 HotItemInfo data = view.getData();
			 if(null == data){
				 // Inside a do-while, continue still runs the i++ test, so children without data
				 // are skipped, not revisited.
				 continue;
			 }
			 int currIndex = data.index;
			 if(index == currIndex){
				 return view;
			 }
		}while(i++ < count-1);
		
		return null;
	}
	

	private int getItemNumber(int size) {
		return size > mMaxItemNumber ? mMaxItemNumber : size;
	}
	
	/**
	 * Writes each item's list position into its index field in place and returns the same list.
	 */
	private List<HotItemInfo> initAllItemData(List<HotItemInfo> datas) {

		int size = datas.size();

		for (int i = 0; i < size; i++) {
			HotItemInfo data = datas.get(i);
			data.index = i;
		}
		return datas;
	}

	private HotItemView createView(HotItemInfo data) {
		HotItemView hotView = (HotItemView) View.inflate(getContext(),
				R.layout.hotlist_item, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = mRightMargin;
		hotView.setLayoutParams(lp);
		// The fetcher is set before setData, because the init message that setData queues uses it.
		hotView.setImageFetcher(mImageFetcher);
		hotView.setData(data, mLabel);
		return hotView;
	}

	/**
	 * Falls back to the cached head, or to the tile of item 0 when no head is cached, and keeps
	 * that result as the selection.
	 */
	public HotItemView getCurrentSelectView(){
		if (null == mSelectView) {
			if(null==mHeadView){
				mSelectView = getItemViewAt(0);
			}else{
				mSelectView = mHeadView;
			}
		}
		return mSelectView;
	}
	
	public int getCurrentSelectIndex(){
		HotItemView view = getCurrentSelectView();
		// Returns 0 when no tile is found.
		return null == view  ? 0 : view.getData().index;
	}
	
	/**
	 * Selects the tile for index, then makes sure every item within a page on either side has a
	 * tile, adding missing ones at the head or tail. If index has no tile, it returns null and
	 * leaves nothing selected.
	 */
	public HotItemView setSelectIndex(int index){
		if(null != mSelectView){
			mSelectView.setSelected(false);
		}
		
		mSelectView = getItemViewAt(index);
		
		if(null == mSelectView){
			return null;
		}
		
		mSelectView.setSelected(true);
		
		// The head side is filled nearest first, so each added tile lands one width left of the
		// previous head.
		for(int i =1;i<mPageItemNumber+1;i++){
			int headIndex = index-i;
			if(headIndex>=0){
				HotItemView view = getItemViewAt(headIndex);
				if(null == view){
					addItemViewFormHead(mDatas.get(headIndex));
				}
			}
		}
		
		for(int i =1;i<mPageItemNumber+1;i++){
			int tailIndex = index+i;
			if(tailIndex<mDatas.size()){
				HotItemView view = getItemViewAt(tailIndex);
				if(null == view){
					addItemViewFormTail(mDatas.get(tailIndex));
				}
			}
		}
		
		return mSelectView;
	}
	
	/**
	 * Takes the old and new scroll x. dx is the end tile's x relative to the viewport, computed
	 * from its index, the item width and the left padding at oldScrool.
	 */
	public void scorllChanged(int oldScrool, int currScroll) {
		
		if(oldScrool > currScroll){
			int tailIndex = getTailView().getData().index;
			int dx = tailIndex*mItemWidth + mLeftPadding-oldScrool;
			// E.g. with width 300, page 6, padding 0, oldScrool 3000 and tail 15: dx is 1500,
			// below 2700, so items 16 to 19 are added, and the loop stops when the tail's dx
			// reaches 2700.
			if(dx<mItemWidth*(mPageItemNumber+mPageItemNumber/2)){
				while(true){
					tailIndex += 1;
					if(tailIndex>=mDatas.size()){
						break;
					}
					addItemViewFormTail(mDatas.get(tailIndex));
					tailIndex = getTailView().getData().index;
					int dx1 = tailIndex*mItemWidth + mLeftPadding-oldScrool;
					if(dx1>=mItemWidth*(mPageItemNumber+mPageItemNumber/2)){
						break;
					}
				}// while(true)
			}
		}else if(oldScrool < currScroll){
			int headIndex = getHeadView().getData().index;
			int dx = headIndex*mItemWidth + mLeftPadding-oldScrool;
			// E.g. with the same numbers and head 8: dx is -600, above -900, so item 7 is added;
			// its dx of -900 ends the loop.
			if(dx>mItemWidth*(mPageItemNumber/2)*-1){
				while(true){
					headIndex -= 1;
					if(headIndex < 0 || headIndex>=mDatas.size()){
						break;
					}
					addItemViewFormHead(mDatas.get(headIndex));
					headIndex = getHeadView().getData().index;
					int dx1 = headIndex*mItemWidth + mLeftPadding-oldScrool;
					if(dx1<=mItemWidth*(mPageItemNumber/2)*-1){
						break;
					}
				}// while(true)
			}
		}
	}
	
	public boolean isFastMode(){
		return mCurrMode == FAST_MODE;
	}
	
	/**
	 * Skipped in fast mode; otherwise each tile decides for itself whether to load or recycle,
	 * based on its screen position.
	 */
	public void refreshItemImages(){
		if(isFastMode()){
			return;
		}
		int number = getChildCount();
		for(int i = 0;i < number;i++){
			HotItemView view = (HotItemView) getChildAt(i);
			view.refreshImg((int)ApplicationInfo.sWidthPixels, mLeftPadding, mItemWidth);
		}
	}

	/**
	 * Clears fetcher preloads and each tile's queued messages, then resets the cached ends, the
	 * data and the listener, so setData is needed before the row is used again.
	 */
	public void onDestory(){
		if(null != mImageFetcher){
			mImageFetcher.cleanPreloadImage();
		}
		
		int number = getChildCount();
		for(int i = 0;i<number;i++){
			HotItemView childView = (HotItemView) getChildAt(i);
			childView.onDestory();
		}
		
		if(null != mHeadView){
			mHeadView.onDestory();
			mHeadView = null;
		}
		if(null != mTailView){
			mTailView.onDestory();
			mTailView = null;
		}
		if(null != mSelectView){
			mSelectView.onDestory();
			mSelectView = null;
		}
		mDatas.clear();
		mListener = null;
	}
	
	/**
	 * Callbacks for selection moves and for direction-based image preloading; onPreloadImage is
	 * never called in fast mode.
	 */
	public static interface ItemSelectionListener{
		
		public void onItemSelectChanges(HotItemView selected, int index);
		public void onPreloadImage(Boolean forward);
		
	}
}
