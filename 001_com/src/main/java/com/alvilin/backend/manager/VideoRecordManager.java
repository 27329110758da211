package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.AbstractBackendManager;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.record.store.BookmarkStore;
import com.alvilin.backend.record.store.RecordSyncManager;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkBundle;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.TimeUtil;

import java.util.List;

/**
 * Use for manage all the records and the video player caches.<br>
 * Changes are posted to a background handler thread, queries go straight
 * to the {@link BookmarkStore}.
 */
public final class VideoRecordManager extends AbstractBackendManager {
    private BackendService backendService;
    private BookmarkStore bookmarkStore;
    private RecordSyncManager syncManager;
    /**
     * Stays null until startHandler or getHandler runs. The write methods call handler directly,
     * so one of those must have run before any insert, update or delete.
     */
    private Handler handler;
    
    /**
     * @param service Used for create the object of {@link RecordSyncManager} and {@link BookmarkStore}
     */
    public VideoRecordManager(BackendService service) {
        backendService = service;
        bookmarkStore = BookmarkStore.getInstance(backendService);
        // The sync manager is given the same store, so synced changes and local changes land in
        // one BookmarkStore.
        syncManager = RecordSyncManager.getInstance(backendService, bookmarkStore);
    }
    
    /**
     * <br>Use for synchronizing records with invoking 
     * {@link RecordSyncManager#syncRecords()}.
     */
    public void syncRecords() {
        syncManager.syncRecords();
    }
    
    /**
     * <br>Use for clear user lists with invoking 
     * {@link RecordSyncManager#clearUserList(String)}.
     */
    public void clearUserLists() {
        // Each list is cleared by its name key; the two calls do not depend on each other.
        syncManager.clearUserList("video_favorite");
        syncManager.clearUserList("video_chase_drama");
    }
    
    @Override
    protected void startHandler() {
        // Creates the thread once; later calls keep the existing handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("VideoRecordManagerThread");
            thread.start();
            handler = new RecordHandler(thread.getLooper());
        }
    }
    
    @Override
    protected void stopHandler() {
        if (handler != null) {
            // Drops every queued message, so writes that were posted but not yet handled are lost
            // on stop.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            // Quitting the main looper throws, so only a handler thread's looper is stopped.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected Handler getHandler() {
        if (handler == null) {
            // Starts the thread on first use, so callers of getHandler do not get null here.
            startHandler();
        }
        return handler;
    }

    @Override
    protected String getThreadName() {
        return "VideoRecordManager";
    }

    @Override
    protected String getActionName(int msgWhat) {
        // The codes here, in the public write methods and in RecordHandler must stay in step. A
        // code missing from this switch is only named MSG_UNKNOW, and one missing from
        // RecordHandler is dropped without error.
        String actionName;
        switch (msgWhat) {
        case 1:
            actionName = "ACTION_INSERT_RECORD";
            break;
        case 2:
            actionName = "ACTION_INSERT_RECORDS";
            break;
        case 3:
            actionName = "ACTION_DELETE_RECORD";
            break;
        case 4:
            actionName = "ACTION_DELETE_FAVORITE_RECORD";
            break;
        case 5:
            actionName = "ACTION_DELETE_OR_UPDATE_FAVORITE_RECORD";
            break;
        case 6:
            actionName = "ACTION_DELETE_ALL_FAVORITE_RECORDS";
            break;
        case 7:
            actionName = "ACTION_DELETE_ALL_CHASE_DRAMA_RECORDS";
            break;
        case 8:
            actionName = "ACTION_DELETE_ALL_HISTORY_RECORDS";
            break;
        case 9:
            actionName = "ACTION_REMOVE_NEW_FLAG";
            break;
        case 10:
            actionName = "ACTION_REMOVE_RECOMMEND_FLAG";
            break;
        case 11:
            actionName = "ACTION_UPDATE_RECORD";
            break;
        case 12:
            actionName = "ACTION_UPDATE_RECORDS";
            break;
        case 13:
            actionName = "ACTION_UPDATE_DECODE_MODE";
            break;
        case 14:
            actionName = "ACTION_INSERT_VIDEO_PLAYER_CACHE";
            break;
        case 15:
            actionName = "ACTION_INSERT_VIDEO_PLAYER_CACHE_LIST";
            break;
        case 16:
            actionName = "ACTION_REMOVE_VIDEO_PLAYER_CACHE";
            break;
        case 17:
            actionName = "ACTION_REMOVE_VIDEO_PLAYER_CACHE_LIST";
            break;
        case 18:
            actionName = "ACTION_UPDATE_VIDEO_PLAYER_CACHE";
            break;
        case 19:
            actionName = "ACTION_UPDATE_RECORD_EPISODE_INDEX";
            break;
        default:
            actionName = "MSG_UNKNOW";
            break;
        }
        return actionName;
    }
    
    @Override
    public void release() {
        // The base class is released first, then the sync manager.
        super.release();
        syncManager.release();
    }

    /**
     * Put a record into storage.
     * 
     * @param record the record need to insert 
     */
    public void insertRecord(Bookmark record) {
        // Write methods return before the store changes, and queries run on the caller's thread,
        // so a query made right after may still see the old data. The arguments are what, obj,
        // arg1, arg2: updateDecodeMode passes its value third and the handler reads it as arg1.
        Message msg = TimeUtil.obtainMessage(1, record, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Insert multiple records into storage.
     * 
     * @param records the list of records need to insert
     */
    public void insertRecords(List<Bookmark> records) {
        Message msg = TimeUtil.obtainMessage(2, records, 0, 0);
        handler.sendMessage(msg);
    }

    /**
     * Delete a record from storage.
     * 
     * @param id the id of record to delete
     */
    public void deleteRecord(String id) {
        Message msg = TimeUtil.obtainMessage(3, id, 0, 0);
        handler.sendMessage(msg);
    }

    /**
     * Different from {@link #deleteRecord}, this function 
     * only used for removing a favorite record.
     * 
     * @param id the id of the record
     */
    public void deleteFavoriteRecord(String id) {
        Message msg = TimeUtil.obtainMessage(4, id, 0, 0);
        handler.sendMessage(msg);
    }

    /**
     * This function used for de-favorite a program.
     * 
     * @param bookmark the record
     */
    public void deleteOrUpdateFavoriteRecord(Bookmark bookmark) {
        Message msg = TimeUtil.obtainMessage(5, bookmark, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for clearing all favorite records.
     */
    public void deleteAllFavoriteRecords() {
        // Codes 6 to 8 carry no obj, and the handler does not read it for them.
        Message msg = TimeUtil.obtainMessage(6, null, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for clearing all chase drama records.
     */
    public void deleteAllChaseDramaRecords() {
        Message msg = TimeUtil.obtainMessage(7, null, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for clearing all history records.
     */
    public void deleteAllHistoryRecords() {
        Message msg = TimeUtil.obtainMessage(8, null, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for removing the new flag of a record.
     * 
     * @param recordId the id of the record
     */
    public void removeNewFlag(String recordId) {
        Message msg = TimeUtil.obtainMessage(9, recordId, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for removing the recommend flag of a record.
     * 
     * @param recordId the id of the record
     */
    public void removeRecommendFlag(String recordId) {
        Message msg = TimeUtil.obtainMessage(10, recordId, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for update a record.
     * 
     * @param newBookmar the record contain the new value
     */
    public void updateRecord(Bookmark newBookmar) {
        Message msg = TimeUtil.obtainMessage(11, newBookmar, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Posted as code 19 and handled by updateRecordEpisodeIndex on the store.
     */
    public void updateRecordEpisodeIndex(Bookmark newBookmark) {
        Message msg = TimeUtil.obtainMessage(19, newBookmark, 0, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for update records with invoking 
     * {@link BookmarkStore#updateRecords(com.alvilin.common.entity.livevideo.BookmarkBundle)}.
     * 
     * @param recordList the list of records 
     */
    public void updateRecords(List<Bookmark> recordList) {
        Message msg = TimeUtil.obtainMessage(12, recordList, 0, 0);
        handler.sendMessage(msg);
    }

    /**
     * For update decode mode
     * 
     * @param decodeMode used for decoding the media file
     */
    public void updateDecodeMode(int decodeMode) {
        // The int travels in arg1 with no obj, and code 13 reads msg.arg1.
        Message msg = TimeUtil.obtainMessage(13, null, decodeMode, 0);
        handler.sendMessage(msg);
    }
    
    /**
     * Use for querying a record.
     * 
     * @param id the id of the record
     * @return the found record
     */
    public Bookmark getRecord(String id) {
        // Queries bypass the handler and run on the calling thread.
        return bookmarkStore.getRecord(id);
    }

    /**
     * Use for fetching the history records with invoking 
     * {@link BookmarkStore#getHistoryRecords()}.
     * 
     * @see #getFavoriteRecords()
     * @return the list of history records
     */
    public List<Bookmark> getHistoryRecords() {
        return bookmarkStore.getHistoryRecords();
    }

    /**
     * @return the list of favorite records
     */
    public List<Bookmark> getFavoriteRecords() {
        return bookmarkStore.getFavoriteRecords();
    }
    
    /**
     * Use for filtering the records by the ids and 
     * favorite flag.
     * 
     * @param ids the ids contained by filtered list
     * @param inFavorite filer or not by favorite flag
     * @return the list of filtered records
     */
    public List<Bookmark> getRecordsByIds(List<Integer> ids, boolean inFavorite) {
        return bookmarkStore.getRecordsByIds(ids, inFavorite);
    }

    /**
     * @see #getRecordsByIds(List, boolean)
     */
    public List<Bookmark> getRecordsByIdsAndFlag(List<Integer> pids, boolean inFavorite) {
        return bookmarkStore.getRecordsByIdsAndFlag(pids, inFavorite);
    }
    
    /**
     * @return the latest record
     */
    public Bookmark getLatestRecord() {
        return bookmarkStore.getLatestRecord();
    }
    
    /**
     * Use for fetching total count with invoking 
     * {@link BookmarkStore#getRecordCount()}.
     * 
     * @see #getFavoriteCount()
     * @see #getHistoryCount()
     * @return the count of all records
     */
    public int getRecordCount() {
        return bookmarkStore.getRecordCount();
    }
    
    /**
     * Use for fetching favorite records count with invoking 
     * {@link BookmarkStore#getFavoriteCount()}.
     * 
     * @return the count of favorite records
     */
    public int getFavoriteCount() {
        return bookmarkStore.getFavoriteCount();
    }
    
    /**
     * @see #getFavoriteCount()
     * @return the count of chase drama records
     */
    public int getChaseDramaCount() {
        return bookmarkStore.getChaseDramaCount();
    }
    
    /**
     * @see #getFavoriteCount()
     * @return the count of records in history
     */
    public int getHistoryCount() {
        return bookmarkStore.getHistoryCount();
    }
    
    /**
     * @return the last modified time of the records
     */
    public long getLastModifiedTime() {
        return bookmarkStore.getLastModifiedTime();
    }
    
    //////////////////////////////////Video Player Cache Supports///////////////////////////////////
    
    public void insertVideoPlayerCacheList(List<VideoPlayerCacheData> cacheList) {
        // Player cache writes use the same thread as record writes, so the two kinds stay ordered
        // with each other.
        Message msg = TimeUtil.obtainMessage(15, cacheList, 0, 0);
        handler.sendMessage(msg);
    }
    
    public void insertVideoPlayerCache(VideoPlayerCacheData cache) {
        Message msg = TimeUtil.obtainMessage(14, cache, 0, 0);
        handler.sendMessage(msg);
    }
    
    public void removeVideoPlayerCacheList(List<VideoPlayerCacheData> cacheList) {
        Message msg = TimeUtil.obtainMessage(17, cacheList, 0, 0);
        handler.sendMessage(msg);
    }
    
    public void removeVideoPlayerCache(VideoPlayerCacheData cache) {
        Message msg = TimeUtil.obtainMessage(16, cache, 0, 0);
        handler.sendMessage(msg);
    }
    
    public void updateVideoPlayerCache(VideoPlayerCacheData cache) {
        Message msg = TimeUtil.obtainMessage(18, cache, 0, 0);
        handler.sendMessage(msg);
    }
    
    public List<VideoPlayerCacheData> getVideoPlayerCaches() {
        return bookmarkStore.getVideoPlayerCaches();
    }
    
    public VideoPlayerCacheData getVideoPlayerCache(String id, int streamUrlIdx) {
        return bookmarkStore.getVideoPlayerCache(id, streamUrlIdx);
    }
    
    public List<VideoPlayerCacheData> getPlayerCacheList() {
        return bookmarkStore.getPlayerCacheList();
    }
    
    public List<VideoPlayerCacheData> getPlayerCacheListSorted() {
        return bookmarkStore.getPlayerCacheListSorted();
    }
    
    public VideoPlayerCacheData findVideoPlayerCache(VideoPlayerCacheData info) {
        return bookmarkStore.findVideoPlayerCache(info);
    }
    
    ////////////////For Handler Thread ///////////////
    
    final class RecordHandler extends BaseHandler {

        public RecordHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the record thread one message at a time, in send order, so writes reach the
         * store in the order they were posted. Any exception, including a ClassCastException from
         * an obj of the wrong type, is printed and swallowed so the thread keeps serving later
         * messages.
         */
        @Override
        public void handleMessage(Message msg) {
            // Base class handling runs before the store is touched.
            super.handleMessage(msg);
            try {
                switch(msg.what) {
                case 1:
                    bookmarkStore.insertRecord((Bookmark) msg.obj);
                    break;
                case 2:
                    bookmarkStore.insertRecords((List<Bookmark>) msg.obj);
                    break;
                case 3:
                    bookmarkStore.deleteRecord((String) msg.obj);
                    break;
                case 4:
                    bookmarkStore.deleteFavoriteRecord((String) msg.obj);
                    break;
                case 5:
                    bookmarkStore.deleteOrUpdateFavoriteRecord((Bookmark) msg.obj);
                    break;
                case 6:
                    bookmarkStore.deleteAllFavoriteRecords();
                    break;
                case 7:
                    bookmarkStore.deleteAllChaseDramaRecords();
                    break;
                case 8:
                    bookmarkStore.deleteAllHistoryRecords();
                    break;
                case 9:
                    bookmarkStore.removeNewFlag((String) msg.obj);
                    break;
                case 10:
                    bookmarkStore.removeRecommendFlag((String) msg.obj);
                    break;
                case 11:
                    bookmarkStore.updateRecord((Bookmark) msg.obj);
                    break;
                case 12: {
                    // updateRecords takes a BookmarkBundle, so the posted list is wrapped here on
                    // the record thread.
                    BookmarkBundle recordBook = new BookmarkBundle((List<Bookmark>) msg.obj);
                    bookmarkStore.updateRecords(recordBook);
                    break;
                }
                case 13:
                    bookmarkStore.updateDecodeMode(msg.arg1);
                    break;
                case 14:
                    bookmarkStore.insertVideoPlayerCache((VideoPlayerCacheData) msg.obj);
                    break;
                case 15:
                    bookmarkStore.insertVideoPlayerCacheList((List<VideoPlayerCacheData>) msg.obj);
                    break;
                case 16:
                    bookmarkStore.removeVideoPlayerCache((VideoPlayerCacheData) msg.obj);
                    break;
                case 17:
                    bookmarkStore.removeVideoPlayerCacheList((List<VideoPlayerCacheData>) msg.obj);
                    break;
                case 18:
                    bookmarkStore.updateVideoPlayerCache((VideoPlayerCacheData) msg.obj);
                    break;
                case 19:
                    bookmarkStore.updateRecordEpisodeIndex((Bookmark) msg.obj);
                    break;
                // Codes not listed are ignored.
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
