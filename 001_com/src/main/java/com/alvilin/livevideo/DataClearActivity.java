/*
 * Shows a two-column grid of clearable data: TV favourites, play history, favourites, chase-drama
 * records, Weixin pictures and cache size. onResume rebuilds the six entries from the databases
 * and the backend. A click routes the item view's type and grid position to clearDataForType,
 * which wipes that data, zeroes the entry and refreshes the adapter. Cache files are deleted on a
 * background thread whose reference doubles as a "clear running" flag. Clearing video records sets
 * a flag that makes onDestroy ask SyncManager to check for updates.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvilin.backend.channeldb.TvDbOperator;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.entity.livevideo.DataClearEntry;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.livevideo.widget.DataClearItemView;

import app.display.scale.ScaleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataClearActivity extends AlvilinActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "DataClearActivity";
    
    /**
     * Used both for the grid's column count and for computing row numbers, so the two always
     * agree.
     */
    private static final int NUM_COLUMNS = 2;
    
    /**
     * Shown as soon as a cache clear starts, without waiting for the deletion to finish.
     */
    private static final String DEFAULT_SIZE_0 = "0 MB";
    
    private static final int DATA_TYPE_TV_FAV = 0x01;
    private static final int DATA_TYPE_TV_COMMON = 0x02;
    private static final int DATA_TYPE_PLAY_HISTORY = 0x03;
    private static final int DATA_TYPE_FAV = 0x04;
    private static final int DATA_TYPE_CHASE_DRAMA = 0x05;
    private static final int DATA_TYPE_WEIXIN_PIC = 0x06;
    private static final int DATA_TYPE_CACHE_CLEAR = 0x07;
    
    private static final int ROW_1 = 1;
    private static final int ROW_2 = 2;
    private static final int ROW_3 = 3;
    
    /**
     * Maps row numbers to left icons. Its keys must cover every value getCurrentRowNumber returns,
     * because a missing key yields null and unboxing it in getCurrentItemBgId throws.
     */
    private static SparseArray<Integer> BG_RES_ID = new SparseArray<Integer>();
    static {
        BG_RES_ID.put(ROW_1, R.drawable.left_icon_tv);
        BG_RES_ID.put(ROW_2, R.drawable.left_icon_attention);
        BG_RES_ID.put(ROW_3, R.drawable.left_icon_brush);
    }
    
    
    

    private DataClearAdapter mAdapter;
    private String mTvFavTitle;
    private String mPlayHistoryTitle;
    private String mFavTitle;
    private String mChaseDramaTitle;
    private String mWeixinPicTitle;
    /**
     * The entries here are the same objects the adapter holds, so changing a count or size text
     * and then calling notifyDataSetChanged updates the grid directly.
     */
    List<DataClearEntry> mDataList = new ArrayList<DataClearEntry>();
    
    
    /**
     * Set only when video history, favourite or chase-drama records are deleted; onDestroy then
     * requests a sync check.
     */
    private boolean mLocalHistoryChanged = false;
    /**
     * Non-null while a cache clear runs. ClearCacheThread sets it back to null when it finishes.
     */
    private Thread mClearCacheThread;

    private void clearCachedData(int position) {
        try {
            // At most one clear thread is started; clicks during a running clear only update the
            // display.
            if (mClearCacheThread == null) {
                //clear cache on background
                mClearCacheThread = new ClearCacheThread();
                mClearCacheThread.start();
            }
            DataClearEntry entry = mDataList.get(position);
            entry.sizeText = DEFAULT_SIZE_0;
            
            mAdapter.notifyDataSetChanged();
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void clearChaseDramaData(int position) {
        try {
            // Clearing follows the same order for each type: delete in storage, zero the entry,
            // refresh the grid, then flag the change for sync. If the delete throws, the rest is
            // skipped and the old count stays.
            VideoDbOperator.deleteAllChaseDramaRecords();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            this.mLocalHistoryChanged = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The type comes from the clicked view while the position indexes mDataList. These agree
     * because updateData adds entries in the same order the grid shows them.
     */
    void clearDataForType(int type, int position) {
        switch (type) {
            case DATA_TYPE_TV_FAV:
                this.clearTvFavData(position);
                break;
            case DATA_TYPE_PLAY_HISTORY:
                this.clearPlayHistoryData(position);
                break;
            case DATA_TYPE_TV_COMMON:
                this.clearTvCommonData(position);
                break;
            case DATA_TYPE_FAV:
                this.clearFavData(position);
                break;
            case DATA_TYPE_CHASE_DRAMA:
                this.clearChaseDramaData(position);
                break;
            case DATA_TYPE_WEIXIN_PIC:
                this.clearWeixinPicData(position);
                break;
            case DATA_TYPE_CACHE_CLEAR:
                this.clearCachedData(position);
                break;
            default:
                
                break;
        }
    }
    
    private void clearFavData(int position) {
        try {
            VideoDbOperator.deleteAllFavoriteRecords();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            this.mLocalHistoryChanged = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void clearPlayHistoryData(int position) {
        try {
            VideoDbOperator.deleteAllHistoryRecords();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            this.mLocalHistoryChanged = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void clearTvCommonData(int position) {
        try {
            // TV data is reset without setting mLocalHistoryChanged, so it never triggers the sync
            // check in onDestroy.
            TvDbOperator.resetTimestamps();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void clearTvFavData(int position) {
        try {
            TvDbOperator.clearFavorites();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void clearWeixinPicData(int position) {
        try {
            // After the pictures are cleared, a notification action is sent so other parts of the
            // app can react to the emptied picture count.
            mBackendService.clearWeixinPics();
            DataClearEntry entry = mDataList.get(position);
            entry.count = 0;
            mAdapter.notifyDataSetChanged();
            mBackendService.notifyAction("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION");
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataClearEntry getCacheClearData(){
        DataClearEntry entry = new DataClearEntry();
        entry.title = getString(R.string.data_clear_cache_title);
        
        try {
            // While a clear is running, the size shows 0 MB rather than measuring directories that
            // are being deleted. A failed measurement is swallowed, and the size text is then left
            // unset.
            if (mClearCacheThread == null) {
                entry.sizeText = FileUtil.getHumanReadFileSize(this.checkAllFileSize());
            }else {
                // a clear is running, so the cache counts as empty
                entry.sizeText = DEFAULT_SIZE_0;
            }
        } catch (Exception e) {
        }
        
        entry.displayStyle = 3;
        entry.type = DATA_TYPE_CACHE_CLEAR;
        return entry;
    }
    
    private DataClearEntry getChaseDramaData(){
        DataClearEntry entry = new DataClearEntry();
        entry.title = mChaseDramaTitle;
        entry.count = VideoDbOperator.getChaseDramaCount();
        entry.displayStyle = 1;
        entry.type = DATA_TYPE_CHASE_DRAMA;
        return entry;
    }
    
    private int getCurrentItemBgId(int position) {
        int row = getCurrentRowNumber(position);
        // Turns a grid position into its row's icon resource through BG_RES_ID.
        return BG_RES_ID.get(row);
    }
    
    private int getCurrentRowNumber(int position) {
         //NUM_COLUMNS
        switch (position/NUM_COLUMNS) {
            case 0:
                return ROW_1;
            case 1:
                return ROW_2;
            case 2:
                return ROW_3;
            default:
                return ROW_1;
        }
    }
    
    private DataClearEntry getFavData() {
        DataClearEntry entry = new DataClearEntry();
        entry.title = mFavTitle;
        entry.count = VideoDbOperator.getFavCount();
        entry.displayStyle = 1;
        entry.type = DATA_TYPE_FAV;
        return entry;
    }
    
    private DataClearEntry getPlayHistoryData(){
        DataClearEntry entry = new DataClearEntry();
        entry.title = mPlayHistoryTitle;
        entry.count = VideoDbOperator.getHistoryCount();
        entry.displayStyle = 1;
        entry.type = DATA_TYPE_PLAY_HISTORY;
        return entry;
    }
    
    private DataClearEntry getTvFavData() {
        DataClearEntry entry = new DataClearEntry();
        entry.title = mTvFavTitle;
        entry.count = TvDbOperator.countFavorites();
        entry.displayStyle = 1;
        entry.type = DATA_TYPE_TV_FAV;
        return entry;
    }
    
    private DataClearEntry getWeixinPicData(){
        DataClearEntry entry = new DataClearEntry();
        entry.title = mWeixinPicTitle;
        try {
            // If the backend call throws, the count keeps the entry's default value and the entry
            // is still shown.
            entry.count = this.mBackendService.getWeixinPicCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        entry.displayStyle = 2;
        entry.type = DATA_TYPE_WEIXIN_PIC;
        return entry;
    }
    
    private void init() {
        GridView gridView = (GridView) findViewById(R.id.data_gridview);
        // Needs mAdapter, which initData creates, so initData must run first.
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        
        gridView.setNumColumns(NUM_COLUMNS);
        
        TextView tv = (TextView)this.findViewById(R.id.b_clear);
        tv.setOnClickListener(new ClearClickListener(this));
    }
    
    private void initData() {
        mTvFavTitle = getString(R.string.data_clear_tv_fav);
        mPlayHistoryTitle = getString(R.string.data_clear_play_history);
        mFavTitle = getString(R.string.data_clear_fav);
        mChaseDramaTitle = getString(R.string.data_clear_chase_drama);
        mWeixinPicTitle = getString(R.string.data_clear_weixin_pic);
        mAdapter = new DataClearAdapter(this);
    }
    
    
    
    private void updateData() {
        // This order fixes each entry's grid position, which clearDataForType relies on when it
        // indexes mDataList.
        mDataList.clear();
        mDataList.add(this.getTvFavData()); 
        mDataList.add(this.getPlayHistoryData());
        mDataList.add(this.getFavData());
        mDataList.add(this.getChaseDramaData());
        mDataList.add(this.getWeixinPicData());
        mDataList.add(this.getCacheClearData());
        mAdapter.updateItems(mDataList);
    }
    
    public long checkAllFileSize(){
        // Adds up the sizes of the sdcard upgrade directory, the default cache data directory and
        // the external cache directory, the same three that ClearCacheThread empties.
        long size = 0;
        String upgradePath = FileUtil.getUpgradePathInSdcard();
        File dir = new File(upgradePath);
        size += FileUtil.getDirFileSize(dir);
        LogUtil.d(TAG, upgradePath + " size:" + size);
        
        dir = FileUtil.getDefaultCacheDataDir();
        long dataSize = FileUtil.getDirFileSize(dir);
        LogUtil.d(TAG, dir.getAbsolutePath() + " size:" + dataSize);
        size += dataSize;
        dir = FileUtil.getDefaultExternalCacheDir();
        dataSize = FileUtil.getDirFileSize(dir);
        LogUtil.d(TAG, dir.getAbsolutePath() + " size:" + dataSize);
        size += dataSize;
        
   
        return size;
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_clear_activity);
        // Titles and the adapter must exist before init attaches the adapter to the grid.
        initData();
        init();
        SyncManager.getInstance().refreshLocalBookmarks();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A sync check is requested only if local video records were deleted while this screen was
        // open.
        if (mLocalHistoryChanged) {
            SyncManager.getInstance().requestCheckUpdate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Relies on every grid cell being a DataClearItemView, as getView inflates them.
        DataClearItemView itemView = (DataClearItemView)v;
        int type = itemView.getType();
        clearDataForType(type,position);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so counts and sizes reflect changes made elsewhere, or by a
        // cache clear that has since finished.
        updateData();
    }

   
    class DataClearAdapter extends BaseAdapter {
        private Context context;
        private List<DataClearEntry> items = new ArrayList<DataClearEntry>();
        
        public DataClearAdapter(Context c) {
            context = c;
        }
        
        /**
         * 更新ｄａｔａｉｔｅｍ
         *
         * @param items of the list
         */
        public void updateItems(List<DataClearEntry> items) {
            // Copies the entry references into its own list. A null list leaves the adapter empty
            // and skips the notify call.
            this.items.clear();
            if (items == null) {
                return;
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                // New views are inflated and scaled once; recycled views are already scaled.
                view = View.inflate(context, R.layout.data_clear_item, null);
                ScaleUtil.scaleView(view);
            }
            DataClearItemView itemView = (DataClearItemView) view;
            DataClearEntry data = items.get(position);
            itemView.setData(data);
            // The icon is set on every bind because a recycled view may come from another row.
            itemView.setLeftIcon(getCurrentItemBgId(position));
            return view;
        }
    }
    
    private class ClearCacheThread extends Thread{

        @Override
        public void run() {
            try{
                //get cache dir
                LogUtil.d(TAG, "start clear cache dirs");
                File dir = FileUtil.getDefaultCacheDataDir();
                // Deletes the cache data directory, then the external cache directory, then the
                // upgrade path. A failure stops the remaining deletions but still reaches the
                // reset below.
                FileUtil.deleteAllFilesInDir(dir);
                //get external cache dir
                dir = FileUtil.getDefaultExternalCacheDir();
                FileUtil.deleteAllFilesInDir(dir);
                //get upgrade dir
                String upgradePath = FileUtil.getUpgradePathInSdcard();
                FileUtil.deleteAllFilesInDir(upgradePath);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "DataClearThread exit >>>");
            // Resetting the reference allows a later click to start another clear and lets
            // getCacheClearData measure real sizes again.
            DataClearActivity.this.mClearCacheThread = null;
           
        }
        
    }

}
