/*
 * Shows a focusable grid of actors that is either seeded from the launching Intent or filled page
 * by page from a loader. onCreate sizes the grid and wires the search bar, then initData chooses
 * between seeding from the Intent extras and starting the search bar. When a keyword is set,
 * requests go to a SearchResultLoader, otherwise to an ActorsLoader. Each result callback fills
 * the adapter and sets mAllowRequest back to true. Key selection or touch scrolling near the end
 * of the grid calls searchNextPage, which clears that flag before asking for the next page.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.d.a_2;
import com.networkbench.agent.impl.l.b_2;
import com.networkbench.agent.impl.l.c;
import com.networkbench.agent.impl.l.q;
import com.networkbench.agent.impl.l.r;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.custom.SearchKeyClickStatistic;
import com.alvilin.livevideo.adapter.ActorsForMoreGridAdapter;
import com.alvilin.livevideo.controller.ActorSearchApi;
import com.alvilin.livevideo.controller.ActorsLoader;
import com.alvilin.livevideo.controller.SearchResultLoader;
import com.alvilin.livevideo.widget.SearchBar;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.ui.ViewScaler;

import java.util.ArrayList;

/**
 * Registers itself as the grid's click, select, focus and scroll listener and as the result
 * listener of both loaders, so all of the paging logic lives in this class.
 */
public class ActorsAllListActivity extends AlvilinActivity implements
        View.OnFocusChangeListener, 
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, 
        ImageListAdapter.ScrollListener,
        ActorSearchApi.ActorListListener, SearchResultLoader.SearchListener {
    private static final String TAG = "ActorsAllListActivity";
    private static final int PRELOAD_IMAGE_NUM = 5;
    /**
     * Threshold for key-driven paging: with 20 loaded items, selecting position 11 leaves 9, which
     * is below 10, so the next page is requested.
     */
    private static final int SEARCH_NEXT_PAGE_INDEX = 10;
    private static final int FIRST_PAGE = 1;
    public r _nbs_trace;
    /**
     * A value of -1 means the total is unknown, which turns off the all-loaded check in
     * onItemSelected.
     */
    private int mTotalCount = -1;
    /**
     * Gate that lets only one page request start before a result callback sets it back to true.
     */
    private boolean mAllowRequest = true;
    private TextView mTitle;
    private TextView mTotal;
    private SlideGridView mGrid;
    private SearchBar mSearchBar;
    private String mKeyWord;
    /**
     * Set by onStarted so that the first result to arrive focuses the grid and selects item 0,
     * after which it is cleared.
     */
    private boolean isDefault;

    private LoadingView mLoadingView;
    private ActorsForMoreGridAdapter mAdapter;
    /**
     * Overwritten in setDataViewFromOther by the "request_page_size" extra when that extra is
     * present.
     */
    private int PAGE_SIZE = 20;
    private int mPageNo = 1;

    /**
     * When this is non-null, it is used in preference to mActorsInfoLoader for every request.
     */
    private SearchResultLoader mController;
    private ActorsLoader mActorsInfoLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {q.a(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actors_all_list);
        mTitle = (TextView)findViewById(R.id.actors_more_title);
        mTotal = (TextView)findViewById(R.id.actors_more_title_total);
        mGrid = (SlideGridView)findViewById(R.id.actors_more_list);
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mSearchBar = (SearchBar)findViewById(R.id.actors_search);
        
		// Resource dimensions are passed through ViewScaler before use, so spacing and column
		// width follow the screen scale.
		int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.actors_more_list_spacing_horizontal);
        mGrid.setHorizontalSpacing(ViewScaler.scaleWidth(horizontalSpacing));
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.actors_more_list_spacing_vertical);
        mGrid.setVerticalSpacing(ViewScaler.scaleHeight(verticalSpacing));
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.actors_more_list_item_width);
        mGrid.setColumnWidth(ViewScaler.scaleWidth(itemWidth));
		
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemSelectedListener(this);
        mSearchBar.setSearchBarInfoListener(new SearchBar.SearchBarListener() {
			
			@Override
			public void onStarted() {
	            // An empty keyword makes setDataViewEmpty load the full actor list instead of
	            // running a search.
	            mKeyWord = "";
	            isDefault=true;
	            setDataViewEmpty();
			}
			
			@Override
			public void onKeywordSelected(String text) {
				// This label is mapped to an empty keyword, so it loads the full list as onStarted
				// does, but isDefault stays false and no automatic selection happens.
				if(text.equals("热门")){
					mKeyWord = "";
					isDefault = false;
				}else{			
					mKeyWord = text;
					isDefault = false;
				}
	            setDataViewEmpty();
			}
        });
        
        mGrid.setOnFocusChangeListener(this);
        
        initData();
        c.d();
    }

    private void initData(){
        ArrayList<ActorSearchResult> actors = this.getIntent().getParcelableArrayListExtra("intent.extra.actor_list");
        mKeyWord = this.getIntent().getStringExtra("intent.search_keyword");
        int count = 0;
        if(actors != null){
            count = actors.size();
        }
        if(count == 0){
            mSearchBar.setVisibility(View.VISIBLE);
			mTotal.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
			mSearchBar.start();
        }else{
            mSearchBar.setVisibility(View.GONE);
			mTotal.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
            setDataViewFromOther();
        }
    }

    private void setDataViewEmpty() {
        // A new adapter replaces whatever the grid showed before, so every new keyword starts from
        // an empty grid.
        mAdapter = new ActorsForMoreGridAdapter(this);
        mAdapter.setScrollListener(this);
        mGrid.setOnScrollListener(mAdapter.createScrollListener(PRELOAD_IMAGE_NUM));
        // The search loader is released here so that the dispatch below falls through to the
        // ActorsLoader.
        if(StringUtil.isEmpty(mKeyWord)){
            if(mController != null){
                mController.release();
                mController = null;
            }
    		mActorsInfoLoader = new ActorsLoader(this);
        }else{
            mController = new SearchResultLoader(this, PAGE_SIZE);
            mController.setCategoryId(0);
        }
	    // The page number is reset to 1 for every new keyword; searchNextPage increments it from
	    // there.
	    mPageNo = FIRST_PAGE;
        if(mController != null){
    	   mController.search(mKeyWord, mPageNo);
        }else if(mActorsInfoLoader != null){
            mActorsInfoLoader.startLoad(PAGE_SIZE, mPageNo);
        }
        mLoadingView.setInfoText(this.getString(R.string.loading));
        mGrid.setAdapter(mAdapter);
        mGrid.requestFocus();
    }

    private void setDataViewFromOther() {
        //get message from intent
        ArrayList<ActorSearchResult> actors = this.getIntent().getParcelableArrayListExtra("intent.extra.actor_list");
        int count = 0;
        if(actors != null){
            count = actors.size();
        }
        
        Intent intent = this.getIntent();
        // The default is the current PAGE_SIZE of 20 unless the extra overrides it, and the same
        // size is passed to the SearchResultLoader below.
        PAGE_SIZE = intent.getIntExtra("request_page_size", PAGE_SIZE);
        mKeyWord = intent.getStringExtra("intent.search_keyword");
        mAdapter = new ActorsForMoreGridAdapter(this);
        mAdapter.setScrollListener(this);
        mGrid.setOnScrollListener(mAdapter.createScrollListener(PRELOAD_IMAGE_NUM));

        // The total is never lower than the number of actors handed in; for example, an extra of
        // -1 with 12 actors gives 12.
        mTotalCount = getIntent().getIntExtra("intent.extra.ACTOR_LIST_TOTAL", -1);
        if(mTotalCount < count){
        	mTotalCount = count;
        }
		mTotal.setText(getString(R.string.more_actors_total, mTotalCount));
        if(StringUtil.isEmpty(mKeyWord)){
    		mActorsInfoLoader = new ActorsLoader(this);
    		mTitle.setText(R.string.for_all_actors);
        }else{
            // The category id comes from the Intent here, whereas setDataViewEmpty always uses 0.
            int categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 0);
            mController = new SearchResultLoader(this, PAGE_SIZE);
            mController.setCategoryId(categoryId);
        }
	    mPageNo = FIRST_PAGE;
        if(count == 0){
            if(mController != null){
        	   mController.search(mKeyWord, mPageNo);
            }else if(mActorsInfoLoader != null){
                mActorsInfoLoader.startLoad(PAGE_SIZE, mPageNo);
            }
            mLoadingView.setInfoText(this.getString(R.string.loading));
        }else{
            // Actors that are handed in are shown directly and page 1 counts as already loaded, so
            // the next request asks for page 2.
            mAdapter.setActors(actors);
        }
        mGrid.setAdapter(mAdapter);
        mGrid.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {b_2.a(view, position);

        try{
            // Any exception thrown while opening the detail screen is caught and printed, so a bad
            // item does not end the activity.
            ActorSearchResult item = (ActorSearchResult) mGrid.getItemAtPosition(position);
            LogUtil.d(TAG, "item click:"+position+", item:"+item);
            if(item != null){
                Intent it = new Intent(ActorsAllListActivity.this, ActorDetailInfoActivity.class);
                it.putExtra("intent.extra.actor_data", item);
                it.putExtra("entrance_type", "明星列表");
                startActivity(it);
                // Records the current keyword, which may be empty, together with the clicked
                // actor.
                SearchKeyClickStatistic.getInstance().onSearchKeyWord(mKeyWord).onActorClick(item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        b_2.c();}
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both loaders are shut down: the search loader is released and the actor loader has its
        // listener cleared.
        if(mController != null){
            mController.release();
        }
        if(mActorsInfoLoader != null){
            mActorsInfoLoader.clearListener();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {b_2.b(view, position);

        LogUtil.d(TAG, "on program item select:"+position);
        int count = parent.getCount();
        // Once the adapter holds at least the known total, requests are turned off; otherwise a
        // selection within 10 items of the end fetches the next page.
        if((mTotalCount != -1) && (count >= mTotalCount)){
            mAllowRequest = false;
        }else if (mAllowRequest && (count - position) < SEARCH_NEXT_PAGE_INDEX){
            searchNextPage();
        }

        b_2.d();}
    
    private void searchNextPage(){
    	// The flag is cleared before the request and set again by onGetSearchResult or
    	// onGetActorsList.
    	if(mAllowRequest){
    		mAllowRequest = false;
        	mPageNo++;
            if(mController != null){
                mController.search(mKeyWord, mPageNo);
            }else if(mActorsInfoLoader != null){
                mActorsInfoLoader.startLoad(PAGE_SIZE, mPageNo);
            }
    	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       // Only touch scrolling triggers paging here, because key navigation is handled by
       // onItemSelected.
       if(view.isInTouchMode()){
           LogUtil.t(TAG, "onScroll:first="+firstVisibleItem+",visible="+visibleItemCount+",total="+totalItemCount);
           // The last visible item has reached the end of the list, for example 12 + 8 >= 20. A
           // list shorter than PAGE_SIZE is treated as complete and triggers no request.
           if((firstVisibleItem+visibleItemCount) >= totalItemCount){
               if(totalItemCount >= PAGE_SIZE && mAllowRequest){
                   searchNextPage();
               }
           }
       }
	}

	@Override
	public void onGetSearchResult(SearchResultLoader.SearchQuery query) {
        // mAllowRequest is set back to true and the loading view is hidden even when the result is
        // empty, so paging can be tried again.
        if(query != null && query.result != null) {
			LogUtil.d(TAG, "get search result. total:"+query.result.actors.size());
			mAdapter.setActors(query.result.actors);
			if(isDefault){
			    isDefault = false;
	            mGrid.requestFocus();
	            mGrid.setSelection(0);
			}
		}else{
			LogUtil.w(TAG, "on get empty search result");
		}
        mAllowRequest = true;
        mLoadingView.hideLoading();
	}

	@Override
	public void onGetActorsList(ActorSearchApi.ActorListResult result) {
		// Unlike the search callback, this one hides the loading view and updates the total only
		// when the result has items.
		mAllowRequest = true;
		if(result != null && result.items != null && result.items.size() > 0) {
		    // The server count replaces any total taken from the Intent and drives the all-loaded
		    // check in onItemSelected.
		    mTotalCount = result.count;
		    mTotal.setText(getString(R.string.more_actors_total, mTotalCount));
		    mAdapter.setActors(result.items);
		    if(isDefault){
			    isDefault = false;
	            mGrid.requestFocus();
	            mGrid.setSelection(0);
			}
		    mLoadingView.hideLoading();
		}	
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each time the grid gains focus, the search bar is told to save its target index.
		if((v instanceof GridView) && hasFocus)
			mSearchBar.saveTargetIndex();		
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {this.getClass().getName();
        b_2.a(keyCode);
    
        // Key handling itself is left entirely to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {c.b(this.getClass().getName());
        super.onRestart();
        c.e();
    }

    @Override
    protected void onResume() {c.c(this.getClass().getName());
        super.onResume();
        c.f();
    }

    @Override
    protected void onStart() {a_2.a().a(this.getClass().getName());
        super.onStart();
        c.g();
    }

    @Override
    protected void onStop() {a_2 monitor = a_2.a();
        this.getClass().getName();
        monitor.c();
        super.onStop();
    }
}
