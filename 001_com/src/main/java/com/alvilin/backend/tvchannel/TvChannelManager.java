/*
 * Keeps the TV channel list in sync between a ChannelLoader, which reports freshly loaded channel
 * data, and a ChannelStore, which holds the persisted channels, and pushes results to registered
 * TvChannelCallback listeners. Work that reads the store for callbacks runs on a dedicated
 * HandlerThread: public calls post coded messages, and TvChannelHandler resolves the last used
 * channel or sends the whole list. Loader results are merged against the stored channels in
 * onChannelsLoaded. Each resulting write is tagged with a request id whose PendingLoad is looked
 * up again when onDatabaseChanged reports the change. The store is only assigned once the init
 * message runs, so the methods that touch it directly check it for null first.
 */
package com.alvilin.backend.tvchannel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackRegistry;
import com.alvilin.backend.TvChannelCallback;
import com.alvilin.backend.databaseIO.tvchannel.ChannelLoader;
import com.alvilin.backend.databaseIO.tvchannel.ChannelStore;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.helper.LauncherSettings;
import com.alvilin.livetv.helper.LiveTvReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TvChannelManager extends BackendManagerBase implements ChannelLoader.ChannelLoaderListener, ChannelStore.ChannelStoreListener {
    
    private Handler handler;
    /**
     * Set when ACTION_LOAD_LAST_USED_CHANNEL finds no usable channel; the next all-channels pass
     * with an empty store then picks the last channel from the local file list and clears it.
     */
    private boolean lastChannelMissing = false;
    private ChannelLoader databaseLoader;
    private BackendService service;
    private ChannelStore channelStore;
    private final CallbackRegistry callbacks = new CallbackRegistry();
    private static final String TAG = "TvChannelManager";
    /**
     * Last issued write id. It is incremented before each use, so the first id is 1 and the id 0
     * passed for the local-file insert never matches a PendingLoad.
     */
    private int requestId;
    /**
     * Holds each write's channel count and source under its request id until onDatabaseChanged
     * takes and removes the entry.
     */
    private SparseArray<PendingLoad> pendingLoads = new SparseArray<>();
    
    public TvChannelManager (BackendService service) {
        this.service = service;
        databaseLoader = new ChannelLoader(service);
        databaseLoader.setListener(this);
        // The store is not created here but on the handler thread, so until that message runs
        // channelStore stays null and the store delegates below do nothing or return 0 or null.
        sendMessage2(MSG_INIT_CHANNELSTORE, null);
    }
    
    @Override
    public final void start() {
        super.start();
    }

    public final void registerCallback(TvChannelCallback callback) {
        // Asks the loader to refresh on every call, even when the callback turns out to be
        // registered already.
        databaseLoader.refreshDatabase();
        // A callback already present, or one the registry refuses, ends the call here without a
        // ready notification.
        if(callbacks.contains(callback) || !callbacks.register(callback)) {
            Log.v(TAG, "tv channel callback already exist");
            return;
        }
        
        // Only a store that has been created can be asked to announce ready channels; before the
        // init message runs the new callback gets no such notice.
        if(channelStore != null) {
            channelStore.notifyChannelsReady();
        }
    }

    public final void unregisterCallback(TvChannelCallback callback) {
        callbacks.unregister(callback);
    }
    
    /**
     * Codes for messages on the handler thread; sendMessage2 drops a queued message with the same
     * code, so repeated requests of one kind collapse into the latest.
     */
    private static final int MSG_INIT_CHANNELSTORE = 1;    
    private static final int ACTION_LOAD_LAST_USED_CHANNEL = 2;
    private static final int ACTION_GET_ALL_CHANNEL_RESULT = 3;
    private static final int MSG_NOTIFY_VIDEODETECTED = 6;
    
    @Override
    protected final void initHandler() {
        // Creates the worker thread once; later calls reuse the existing handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TvChannelManagerThread");
            thread.start();
            handler = new TvChannelHandler(thread.getLooper());
        }
    }
    
    /**
     * Processes the message codes on the worker thread's looper after the base handler has seen
     * each message.
     */
    final class TvChannelHandler extends BackendHandler {
        
        public TvChannelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Catching here keeps an exception in one message from escaping handleMessage on the
            // looper thread.
            try {
                switch (msg.what) {
                    case MSG_INIT_CHANNELSTORE:{
                        // Runs on the handler thread, so this is where channelStore is first
                        // assigned.
                        channelStore = ChannelStore.getInstance(service);
                        channelStore.setListener(TvChannelManager.this);
                        break;
                    }
                    case ACTION_LOAD_LAST_USED_CHANNEL: {
                        String lastChannleId = (String)msg.obj;
                        Channel lastChannel = channelStore.getChannel(lastChannleId);
                        // Fallback order: the requested id if it names an enabled channel, else
                        // the store's default, else its first channel. Example: a disabled id with
                        // no default yields the first channel, whose status is not checked and
                        // whose id is not saved.
                        if(isChannelEmpty(lastChannel) || !lastChannel.status) {
                            lastChannel = channelStore.getDefaultChannel();
                            if(isChannelEmpty(lastChannel)) {
                                lastChannel = channelStore.getFirstChannel();
                            } else {
                                // Only a default channel replaces the saved last channel id.
                                LauncherSettings.setLastChannelId(service, lastChannel.id);
                            }
                        }
                        // Callbacks hear of a channel only when one was found; otherwise the flag
                        // lets the next all-channels pass retry from the local file.
                        if(!isChannelEmpty(lastChannel)) {
                            for(IInterface item : callbacks.getCallbacks()) {
                                ((TvChannelCallback) item).onLastUsedChannel(lastChannel);
                            }
                            lastChannelMissing = false;
                        } else {
                            Log.v(TAG, "last used channel is null");
                            lastChannelMissing = true;
                        }
                        break;
                    }
                    case ACTION_GET_ALL_CHANNEL_RESULT:{
                        List<Channel> channelList = null;
                        List<Channel> customChannelList = null;
                        // An empty store is seeded from the local file and only that list is sent;
                        // the custom list stays null here, so dispatchChannels skips it.
                        if(channelStore.isEmpty()) {
                            Log.v(TAG, "channel database is empty, load channels from local file");
                            channelList = ChannelLoader.loadLocalChannels(service);
                            
                            if(lastChannelMissing) {
                                String lastChannelId = LauncherSettings.getLastChannelId(service);
                                Channel lastChannel = null;
                                if(channelList!= null && !channelList.isEmpty()) {
                                    // Looks for the saved last channel id in the local list; with
                                    // no saved id or no match, the first entry is used. Example: a
                                    // saved id absent from a three-entry list gives entry 0.
                                    if(!StringUtil.isEmptyString(lastChannelId)) {
                                        for(Channel channel : channelList) {
                                            if(channel != null && StringUtil.isEqualsString(lastChannelId, channel.id)) {
                                                lastChannel = channel;
                                                break;
                                            }
                                        }
                                    }
                                    if (lastChannel == null) {
                                        lastChannel = channelList.get(0);
                                    }
                                }
                                if(lastChannel != null) {
                                    for(IInterface item : callbacks.getCallbacks()) {
                                        ((TvChannelCallback) item).onLastUsedChannel(lastChannel);
                                    }
                                    lastChannelMissing = false;
                                }
                            }
                            
                            // Request id 0 is never stored in pendingLoads, so no PendingLoad is
                            // found for this insert.
                            channelStore.insertChannels(channelList, 0, 0);
                        } else {
                            // Otherwise both the default and the custom list come straight from
                            // the store.
                            channelList = channelStore.getChannels();
                            customChannelList = channelStore.getCustomChannels();
                        }
                            
                        // Each callback receives onChannelList(null, 1), then the default and
                        // custom lists in chunks with code 2, then onChannelList(null, 3).
                        for(IInterface item : callbacks.getCallbacks()) {
                            TvChannelCallback callback = (TvChannelCallback) item;
                            callback.onChannelList(null, 1);
                            dispatchChannels(channelList, callback);
                            dispatchChannels(customChannelList, callback);
                            callback.onChannelList(null, 3);
                        }
                        break;
                    }
                    case MSG_NOTIFY_VIDEODETECTED:{
                        String url = null;
                        // A non-string source, including null, is reported as an empty string.
                        if(msg.obj instanceof String) {
                            url = (String)msg.obj;
                            LiveTvReporter.reportChannelsUpdated(service, url);
                        } else {
                            LiveTvReporter.reportChannelsUpdated(service, "");                            
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    @Override
    protected final void releaseHandler() {
        if(handler != null) {
            // Drops every queued message before quitting the looper, and leaves the main looper
            // running if the handler was bound to it.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if(looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }
        
    @Override
    protected final Handler getHandler() {
        // Lazily creates the handler, so the first message sent also starts the worker thread.
        if (handler == null) {
            initHandler();
        }
        return handler;
    }

    @Override
    protected final String getName() {
        return "TvChannelManager";
    }
    
    @Override
    protected final String getActionName(int action) {
        // Labels only the two ACTION codes; the MSG codes fall through to MSG_UNKNOW, and the
        // all-channels code is labelled ACTION_LOAD_ALL_CHANNELS.
        String result = "MSG_UNKNOW";
        switch (action) {
            case ACTION_LOAD_LAST_USED_CHANNEL:
                result = "ACTION_LOAD_LAST_USED_CHANNEL";
                break;
            case ACTION_GET_ALL_CHANNEL_RESULT:
                result = "ACTION_LOAD_ALL_CHANNELS";
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * Sends event 260 with the number of custom channels written; an exception from one callback
     * stops the loop for the rest.
     */
    private void notifyCallbacks(int channelCount) {
        try {
            for(IInterface item : callbacks.getCallbacks()) {
                ((TvChannelCallback) item).onEvent(260, channelCount);    
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void onDatabaseChanged(int eventId, int requestId) {
        try {
            LogUtil.v(TAG, "onDatabaseChanged >>>>>> " + eventId);
            // Every database change schedules a full resend of the channel list, before the
            // request-specific follow-up below.
            postAction(ACTION_GET_ALL_CHANNEL_RESULT, 0);
            // Taking and removing the entry means each request id is followed up at most once; an
            // unknown id yields null and skips the follow-up.
            PendingLoad load = pendingLoads.get(requestId);
            pendingLoads.remove(requestId);
            switch (eventId) {
                case 258: {
                    if (load != null) {
                        // Hands the loader's source string to the handler thread for
                        // LiveTvReporter.
                        sendMessage2(MSG_NOTIFY_VIDEODETECTED, load.source);
                    }
                    break;
                }
                case 260: {
                    if (load != null) {
                        notifyCallbacks(load.count);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void stop() {
        super.stop();
    }
    
    /**
     * A channel with a null or empty id counts as missing.
     */
    private static boolean isChannelEmpty(Channel channel) {
        return channel == null || StringUtil.isEmptyString(channel.id);
    }

    public final void saveChannelUrl(ChannelUrl url) {
        if(channelStore != null) {
            channelStore.saveChannelUrl(url);
        }
    }

    public final void refreshChannels() {
        if(channelStore != null) {
            channelStore.refreshChannels();
        }
    }

    public final void clearChannelCache() {
        if(channelStore != null) {
            channelStore.clearChannelCache();
        }
    }

    /**
     * Returns null while the store has not been created.
     */
    public final ChannelUrl getChannelUrl(String channelId) {
        if(channelStore != null) {
            return channelStore.getChannelUrl(channelId);
        }
        
        return null;
    }

    /**
     * Lookup and fallback run asynchronously; the result arrives through onLastUsedChannel.
     */
    public final void loadLastUsedChannel(String channelId) {
        sendMessage2(ACTION_LOAD_LAST_USED_CHANNEL, channelId);
    }
    
    public final void loadAllChannels() {
        // A second call before the first is handled replaces it, since sendMessage2 removes queued
        // messages of the same code.
        sendMessage2(ACTION_GET_ALL_CHANNEL_RESULT, null);        
    }

    /**
     * Goes straight to the loader, which exists from construction, so no null check is needed.
     */
    public final void setChannelMode(int mode) {
        databaseLoader.setChannelMode(mode);
    }

    public final void saveChannel(Channel channel) {
        if(channelStore != null) {
            channelStore.saveChannel(channel);
        }
    }

    public final void cleanChannels() {
        if(channelStore != null) {
            channelStore.cleanChannels();
        }
    }

    public final void syncChannels() {
        if(channelStore != null) {
            channelStore.syncChannels();
        }
    }

    public final void backupChannels() {
        if(channelStore != null) {
            channelStore.backupChannels();
        }        
    }

    /**
     * Reports 0 until the store exists.
     */
    public final int getChannelCount() {
        return channelStore != null ? channelStore.getChannelCount() : 0;
    }
    
    public final int getCustomChannelCount() {
        return channelStore != null ? channelStore.getCustomChannelCount() : 0;
    }

    public final void refreshDatabase() {
        databaseLoader.refreshDatabase();
    }
    
    final class PendingLoad {
        int count;
        String source;
        
        PendingLoad(int count, String source) {
            this.count = count;
            this.source = source;
        }
    }
    
    private void sendMessage2(int what, Object obj) {
        // Removing queued messages of the same code first means only the newest request of each
        // kind stays pending, with its object.
        getHandler().removeMessages(what);
        Message msg = getHandler().obtainMessage(what, obj);
        getHandler().sendMessage(msg);
    }
    
    /**
     * Null or empty lists send nothing. Example: 2500 channels go out as three calls covering 0 to
     * 1000, 1000 to 2000 and 2000 to 2500; 1000 or fewer go as a single call.
     */
    private static void dispatchChannels(List<Channel> channelList, TvChannelCallback callback) {
        if(channelList != null && channelList.size() > 0) {
            try {
                // Large lists are sent in chunks of 1000 channels
                if(channelList.size() <= 1000) {
                    callback.onChannelList(channelList, 2);
                    return;
                }
                int size = channelList.size();
                List<Channel> splitedList;
                for(int i = 0; i < size; i += 1000) {
                    // subList returns views of the original list, not copies.
                    splitedList = channelList.subList(i, Math.min(i + 1000, size));
                    callback.onChannelList(splitedList, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public final void onChannelsLoaded(int eventId, int errCode, Object extraInfo, String source) {
        switch (eventId) {
            case 258: {
                try {
                    // Only errCode 1 with a List payload is processed; other results are ignored.
                    if(1 == errCode && extraInfo instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Channel> result = (List<Channel>)extraInfo;
                        List<Channel> chanelList = new ArrayList<Channel>();
                        ArrayList<String> removedLogos = new ArrayList<String>();
                        if(!result.isEmpty()) {
                            List<Channel> originList = channelStore.getChannels();
                            HashMap<String, Channel> map = toChannelMap(originList);
                            
                            // With nothing cached, disabled channels are dropped from the loaded
                            // list in place and the rest are inserted as new rows.
                            if(map == null || map.isEmpty()) {
                                removeDisabledChannels(result);
                                if(!result.isEmpty()) {
                                    // The pending entry is stored before the write starts, so
                                    // onDatabaseChanged can find it.
                                    requestId ++;
                                    pendingLoads.put(requestId, new PendingLoad(result.size(), source));
                                    LogUtil.t(TAG, "onDefaultChannelsLoadSuccess :: " + chanelList);
                                    channelStore.insertChannels(result, 258, requestId);                                
                                }
                            } else {
                                // Otherwise the loaded list is merged with the cached one:
                                // changed, new and now-disabled channels go to chanelList for one
                                // update, and logos no longer referenced go to removedLogos.
                                mergeChannels(result, chanelList, removedLogos, map);
                                if(!chanelList.isEmpty()) {
                                    requestId++;
                                    pendingLoads.put(requestId, new PendingLoad(chanelList.size(), source));
                                    LogUtil.t(TAG, "onDefaultChannelsLoadSuccess :: " + chanelList);
                                    channelStore.updateChannels(chanelList, 258, requestId);
                                }
                                if(!removedLogos.isEmpty()) {
                                    channelStore.deleteLogos(removedLogos);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 260: {
                try {
                    onCustomChannelsLoaded(errCode, extraInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Indexes channels by id, skipping null entries; a later channel with the same id replaces an
     * earlier one. A null list yields null rather than an empty map.
     */
    private static HashMap<String, Channel> toChannelMap(List<Channel> channels) {
        HashMap<String, Channel> map = null;
        if(channels != null) {
            map = new HashMap<String, Channel>();
            for (Channel channel : channels) {
                if(channel != null) {
                    map.put(channel.id, channel);
                }
            }
        }
        
        return map;
    }
    
    /**
     * Removes through the iterator so the list can shrink while being walked; null entries are
     * kept.
     */
    private static void removeDisabledChannels(List<Channel> channels) {
        if(channels != null) {
            Iterator<Channel> iterator = channels.iterator();
            while (iterator.hasNext()) {
                Channel channel = iterator.next();
                if(channel != null && !channel.status) {
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * Each cached channel matched by id is removed from map, so whatever remains after the loop is
     * cached but absent from the remote list.
     */
    private static void mergeChannels(List<Channel> remoteChannels, List<Channel> finalList, 
            ArrayList<String> removedLogos, HashMap<String, Channel> map) {
        if(remoteChannels != null && map != null) {
            ArrayList<String> keepSrc;
            for(Channel channel : remoteChannels) {
                if(map.containsKey(channel.id)) {
                    Channel cachedChannel = map.remove(channel.id);
                    // A remote channel that is disabled or deleted disables the cached copy, which
                    // is still written, and all its logos are queued for deletion.
                    if(!channel.status || channel.isDeleted()) {
                        cachedChannel.status = false;
                        finalList.add(cachedChannel);
                        if(cachedChannel.logos != null) {
                            removedLogos.addAll(cachedChannel.logos);    
                        }
                        continue;
                    } 
                    
                    boolean needUpdate = false;
                    // Example: an enabled cached channel that differs only in num gives needUpdate
                    // true; identical fields on an enabled cached channel give false and nothing
                    // is written for it.
                    if (cachedChannel != null && channel != null && 
                            StringUtil.isEqualsString(cachedChannel.id, channel.id)) {
                        // An update is written when the cached channel is disabled or one of
                        // these six fields differs.
                        needUpdate = !(StringUtil.isEqualStringList(channel.logos, cachedChannel.logos) 
                                && cachedChannel.status
                                && cachedChannel.type == channel.type 
                                && cachedChannel.num == channel.num
                                && StringUtil.isEqualsString(cachedChannel.name, channel.name)
                                && StringUtil.isEqualStringList(cachedChannel.categories, channel.categories)
                                && StringUtil.isEqualsString(cachedChannel.description, channel.description));
                    }
                    
                    if(needUpdate) {
                        keepSrc = cachedChannel.logos;
                        // Only cached logos that the remote channel no longer has are queued for
                        // deletion; a null logo list is walked as empty.
                        for(String logoPath : keepSrc != null ? keepSrc : new ArrayList<String>()) {
                            if(!channel.hasLogo(logoPath)) {
                                removedLogos.add(logoPath);
                            }
                        }
                        
                        // Fields are copied onto the cached object, which is what gets written
                        // back; the remote object itself is not added.
                        cachedChannel.logos = channel.logos;
                        cachedChannel.num = channel.num;
                        cachedChannel.name = channel.name;
                        cachedChannel.description = channel.description;
                        cachedChannel.categories = channel.categories;
                        cachedChannel.type = channel.type;
                        cachedChannel.status = channel.status;
                        
                        finalList.add(cachedChannel);
                    }
                } else if(channel.status && !channel.isDeleted()) {
                    // A channel not in the cache is added as-is only when it is enabled and not
                    // deleted.
                    finalList.add(channel);
                }
            }
            
            // Cached channels missing from the remote list are disabled rather than dropped, and
            // their logos are queued for deletion.
            if(!map.isEmpty()) {
                for(Channel channel : map.values()) {
                    channel.status = false;
                    finalList.add(channel);
                    if(channel.logos != null) {
                        removedLogos.addAll(channel.logos);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onCustomChannelsLoaded(int status, Object channelMap) {
        LogUtil.v(TAG, "onLocalCustomChannelsLoaded >>>>>>> " + status);
        if(1 == status && (channelMap instanceof Map)) {
            Map<String, Channel> remoteChannelMap = (Map<String, Channel>) channelMap;
            if(!remoteChannelMap.isEmpty()) {
                List<Channel> localCustomChannels = channelStore.getCustomChannels();
                List<Channel> pendingSaveList = new ArrayList<Channel>();
                if(localCustomChannels != null && !localCustomChannels.isEmpty()) {
                    Channel cachedChannel, remoteChannel;
                    for(Iterator<Channel> it = localCustomChannels.iterator(); it.hasNext();) {
                        cachedChannel = it.next();
                        remoteChannel = remoteChannelMap.remove(cachedChannel.name);
                        // Only channels that updateFrom reports as changed are written; it is also
                        // called when no remote entry has the same name.
                        if(cachedChannel.updateFrom(remoteChannel)) {
                            pendingSaveList.add(cachedChannel);
                        }
                    }
                }
                
                if(!remoteChannelMap.isEmpty()) {//some custom channels are not exist in local database
                    // Example: stored custom numbers 1000 and 1003 give the new channels 1004,
                    // 1005 and so on.
                    int nextChannelNumber = getNextChannelNumber(localCustomChannels);
                    Collection<Channel> values = remoteChannelMap.values();
                    for(Channel channel : values) {
                        channel.num = nextChannelNumber;
                        nextChannelNumber++;
                        pendingSaveList.add(channel);
                    }
                }
                
                // The PendingLoad carries the count later sent with event 260 from
                // onDatabaseChanged, with an empty source.
                if(pendingSaveList.size() > 0) {
                    requestId++;
                    pendingLoads.put(requestId, new PendingLoad(pendingSaveList.size(), ""));
                    channelStore.updateChannels(pendingSaveList, 260, requestId);
                }
            }
        }
    }
    
    /**
     * Returns one more than the largest number seen, never less than 1000. Example: a null or
     * empty list gives 1000; numbers 998 and 1002 give 1003.
     */
    private static int getNextChannelNumber(List<Channel> channels) {
        int number = 999;
        if(channels != null) {
            for(Channel channel : channels) {
                if(channel != null) {
                    number = channel.num > number ? channel.num : number;
                }
            }
        }
        
        return number+1;
    }
}
