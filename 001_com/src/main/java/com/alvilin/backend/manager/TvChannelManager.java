/*
 * Keeps TV channel data in step between a channel database, a channel updater and registered
 * ITvChannelCallback clients, doing loads on a private HandlerThread. The constructor queues a
 * message that fetches the database on that thread, so the database stays null until then and the
 * public wrappers do nothing or return defaults before it. Updater results arrive in onUpdate, get
 * merged with the stored channels and are written back under a numbered PendingLoad. When the
 * database reports the write in onChannelsChanged, the matching PendingLoad is consumed, a full
 * reload is queued and the list is pushed to every callback in pages.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alvilin.backend.BackendManager;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.ITvChannelCallback;
import com.alvilin.backend.ListenerList;
import com.alvilin.backend.databaseIO.channel.ChannelDbManager;
import com.alvilin.backend.databaseIO.channel.ChannelUpdater;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.launcher.app.LauncherSettings;
import com.alvilin.livetv.prefs.LiveTvPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TvChannelManager extends BackendManager implements
ChannelUpdater.ChannelUpdateListener, ChannelDbManager.ChannelCountListener {
    private static final String TAG = "TvChannelManager";

    static final int MSG_LOAD_IO = 1;
    static final int MSG_LOAD_LAST_USED_CHANNEL = 2;
    static final int MSG_LOAD_ALL_CHANNELS = 3;
    static final int MSG_DEFAULT_CHANNELS_LOADED = 6;

    /**
     * Only this result code counts as success in onUrlAdded and onLocalCustomChannelsLoaded; any
     * other code drops the payload.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int OPERATION_DEFAULT_CHANNELS = 258;
    private static final int OPERATION_CUSTOM_CHANNELS = 260;
    /**
     * Markers sent as the second argument of onChannelListLoaded: INIT opens a list, CHAIN carries
     * one page, FINISHED closes it.
     */
    private static final int LIST_TYPE_INIT = 1;
    private static final int LIST_TYPE_CHAIN = 2;
    private static final int LIST_TYPE_FINISHED = 3;
    /**
     * Largest number of channels given to a single onChannelListLoaded call.
     */
    private static final int PAGE_SIZE = 1000;
   
    private BackendService service;
    private ChannelDbManager database;
    private ChannelUpdater channelIo;
    /**
     * Set when no usable last channel was found, so the next full load from an empty database
     * picks one from the default list. Both reads and writes happen in handler messages.
     */
    private boolean lastUsedChannelMissing = false;
    
    /**
     * Grows by one for each database write that has a PendingLoad, giving that write its key in
     * pendingLoads.
     */
    private int loadCounter;
    private Handler handler;
    /**
     * Writes waiting for onChannelsChanged, keyed by the loadCounter value passed to the database
     * as the write's argument.
     */
    private SparseArray<PendingLoad> pendingLoads;
    private final ListenerList callbacks = new ListenerList();

    public TvChannelManager(BackendService service) {
        this.pendingLoads = new SparseArray<PendingLoad>();
        this.service = service;
        this.channelIo = new ChannelUpdater(this.service);
        this.channelIo.setListener(this);
        
        // Queued first, so that on the handler thread the database is set before any load message
        // later queued from this instance.
        sendLoadMessage(MSG_LOAD_IO, null);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
    
    public final void registerCallback(ITvChannelCallback cb) {
    	// The region query runs on every call, even when the callback is already registered.
    	this.channelIo.queryRegion();
        if (this.callbacks.contains(cb) || !this.callbacks.register(cb)) {
            Log.v(TAG, "tv channel callback already exist");
            return;
        }

        if (this.database != null) {
        	// Only reached for a newly registered callback, and skipped while the database is
        	// still null.
        	this.database.resetTable();
        }
    }

    public final void unregisterCallback(ITvChannelCallback cb) {
        this.callbacks.unregister(cb);
    }

    @Override
    protected final void createHandler() {
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("TvChannelManagerThread");
            thread.start();
            this.handler = new ChannelHandler(thread.getLooper());
        }
    }

    @Override
    protected final void releaseHandler() {
        if (handler != null) {
            // Clears every queued load before the looper is stopped; the main looper is never
            // quit.
            handler.removeCallbacksAndMessages(null);
            final Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected final Handler getHandler() {
        // Builds the handler thread on first use, so the first message sent also starts the
        // thread.
        if (this.handler == null) createHandler();
        return this.handler;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    protected final String getActionName(int what) {
        // Only the two load messages get a readable name; MSG_LOAD_IO and
        // MSG_DEFAULT_CHANNELS_LOADED are reported as MSG_UNKNOWN.
        String action;
        switch (what) {
            case MSG_LOAD_LAST_USED_CHANNEL:
                action = "ACTION_LOAD_LAST_USED_CHANNEL";
                break;
            case MSG_LOAD_ALL_CHANNELS:
                action = "ACTION_LOAD_ALL_CHANNELS";
                break;
            default:
                action = "MSG_UNKNOWN";
                break;
        }
        return action;
    }

    final class ChannelHandler extends BaseHandler {

        public ChannelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each case runs on the handler thread, one at a time, so the shared
            // lastUsedChannelMissing flag is read and written in order; the outer catch keeps one
            // failing message from reaching the looper.
            try {
                switch (msg.what) {
                    case MSG_LOAD_LAST_USED_CHANNEL:
                        try {
                            Channel channel = null;
                            channel = database.findChannel((String) msg.obj);
                            // A saved channel that is missing, has an empty id or is hidden is
                            // replaced with the first channel, then with the last. Only a usable
                            // first channel is stored back as the new last channel id.
                            if (isInvalidChannel(channel) || !channel.status) {
                            	channel = database.getFirstChannel();
                            	if (isInvalidChannel(channel)) {
                            		channel = database.getLastChannel();
                            	} else {
                            		LauncherSettings.setLastChannelId(service, channel.id);
                            	}
                            }
                            
                            if (!isInvalidChannel(channel)) {
                                for (IInterface callback : callbacks.getCallbacks()) ((ITvChannelCallback) callback).onChannelChanged(channel);
                                lastUsedChannelMissing = false;
                            } else {
                            	Log.v(TAG, "last used channel is null");
                            	// Left for MSG_LOAD_ALL_CHANNELS, which then picks a channel from
                            	// the default list if the database turns out to be empty.
                            	lastUsedChannelMissing = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MSG_LOAD_ALL_CHANNELS:
                        try {
                        	List<Channel> channelUrls = null;
                        	List<Channel> customList = null;
                        	// An empty database is seeded from the local default list, which is
                        	// then also the list sent out; the custom list stays null and
                        	// dispatchChannels skips it.
                        	if (database.isEmpty()) {
                        		Log.v(TAG, "channel database is empty, load channels from local file");
                        		List<Channel> defaultChannelUrls = ChannelUpdater.loadLogoChannels(service);
                        		if (lastUsedChannelMissing) {
                        			Channel lastUsedChannel = null;
            	                	String channelId = LauncherSettings.getLastChannelId(service);
            	                	if (defaultChannelUrls != null && !defaultChannelUrls.isEmpty()) {
            	                		// With no saved id the first default channel is used; with
            	                		// a saved id that is not in the list, the first one is
            	                		// used too.
            	                		if (StringUtil.isEmpty(channelId)) {
            	                			lastUsedChannel = defaultChannelUrls.get(0);
            	                		} else {
						                	for (Channel channel : defaultChannelUrls) {
						                		if (channel != null && StringUtil.isEquals(channelId, channel.id)) {
						                			lastUsedChannel = channel;
						                			break;
						                		}
						                	}
						                	// fall back to the first channel when the saved one is gone
						                	if (lastUsedChannel == null) {
						                		lastUsedChannel = defaultChannelUrls.get(0);
						                	}
            	                		}
            	                	}
                                	
        	                    	if (lastUsedChannel != null) {
            	                    	for (IInterface callback : callbacks.getCallbacks()) ((ITvChannelCallback) callback).onChannelChanged(lastUsedChannel);
        	                        	lastUsedChannelMissing = false;
                                	}
                        		}
                        		
                        		// Written with operation and argument 0, which match no case in
                        		// onChannelsChanged and no PendingLoad key, since loadCounter is
                        		// at least 1 when used.
                        		database.updateChannels(defaultChannelUrls, 0, 0);
                        		channelUrls = defaultChannelUrls;
                        	} else {
                        		channelUrls = database.getAllChannels();
                        		customList = database.getLocalChannels();
                        	}
                            // Each callback gets the whole sequence in turn: INIT, the pages of
                            // all channels, the pages of custom channels, then FINISHED.
                            for (IInterface callback : callbacks.getCallbacks()) {
                            	ITvChannelCallback cb = (ITvChannelCallback) callback;
                            	cb.onChannelListLoaded(null, LIST_TYPE_INIT);
                            	dispatchChannels(channelUrls, cb);
                            	dispatchChannels(customList, cb);
                            	cb.onChannelListLoaded(null, LIST_TYPE_FINISHED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MSG_LOAD_IO:
                        // Runs on the handler thread; from here on the database may send change
                        // events back through onChannelsChanged.
                        database = ChannelDbManager.getInstance(service);
                        database.setListener(TvChannelManager.this);
                        break;
                        
                    case MSG_DEFAULT_CHANNELS_LOADED:
                    	// A null source, as in the pending loads made for custom channels, is
                    	// stored as an empty string.
                    	if (msg.obj instanceof String) {
                    		LiveTvPrefs.setDefaultChannelLastModify(service, (String)msg.obj);
                    	} else {
                    		LiveTvPrefs.setDefaultChannelLastModify(service, "");
                    	}
                    	break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty lists send nothing. A list of up to 1000 goes out as is; larger ones go as
     * subList views, for example 2500 channels go as 0–1000, 1000–2000 and 2000–2500, each marked
     * CHAIN.
     */
    private static void dispatchChannels(List<Channel> channelUrls, ITvChannelCallback cb) {
    	if (channelUrls != null && channelUrls.size() > 0) {
	    	try {
	    		if (channelUrls.size() <= PAGE_SIZE) {
	    			cb.onChannelListLoaded(channelUrls, LIST_TYPE_CHAIN);
	    		} else {
	    			int size = channelUrls.size();
	    			for (int start = 0; start < size; start += PAGE_SIZE) {
	    				cb.onChannelListLoaded(channelUrls.subList(start, Math.min(start + PAGE_SIZE, size)), LIST_TYPE_CHAIN);
	    			}
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }

    /**
     * What onChannelsChanged needs once a write ends: how many channels were written and the
     * source string passed with the updater result.
     */
    final class PendingLoad {
        int count;
        String source;

        PendingLoad(int count, String source) {
            this.count = count;
            this.source = source;
        }
    }

	@Override
	public final void onUpdate(int operation, int error, Object result, String arg) {
        try {
            // Operation codes other than the two below are ignored.
            switch (operation) {
		        case OPERATION_DEFAULT_CHANNELS:
		        	onUrlAdded(error, result, arg);
		        	break;
		        case OPERATION_CUSTOM_CHANNELS:
		        	onLocalCustomChannelsLoaded(error, result);
		        	break;
	        }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    	
	}

    /**
     * Keys by channel id and skips null entries; with duplicate ids the last one wins. Returns
     * null for a null list, which onUrlAdded treats like an empty database.
     */
    private static HashMap<String, Channel> indexByName(List<Channel> channelList) {
    	HashMap<String, Channel> channels = null;
        if (channelList != null) {
        	channels = new HashMap<String, Channel>();
            for (Channel channel : channelList) {
                if (channel != null) {
                	channels.put(channel.id, channel);
                }
            }
        }
    	return channels;
    }
    
    /**
     * Works in place through the iterator, so the list passed in must support removal.
     */
    private static void removeHiddenChannels(List<Channel> targets) {
        if (targets != null) {
	    	Iterator<Channel> iterator = targets.iterator();
	    	while (iterator.hasNext()) {
	    		Channel channel = iterator.next();
	            if (channel != null && !channel.status) {
	                iterator.remove();
	            }
	    	}
        }
    }
    
    /**
     * Sorts incoming channels against the stored ones in targets, which are removed from the map
     * as they match. Only changed, new or newly hidden channels go into channels, and urls no
     * longer used go into oldUrls.
     */
    private static void mergeChannels(List<Channel> sources, List<Channel> channels, ArrayList<String> oldUrls, HashMap<String, Channel> targets) {
    	if (sources != null && targets != null) {
            Channel channel = null;
            Channel oldChannel = null;

	        for (Channel newChannel : sources) {
	        	if (targets.containsKey(newChannel.id)) {
	                oldChannel = targets.remove(newChannel.id);
	                if (newChannel.status && !newChannel.isDisabled()) {
	                	// True only when the ids match and the stored channel is invisible or at
	                	// least one of urls, type, num, name, tags or icon differs.
	                	boolean updated = oldChannel != null && newChannel != null && StringUtil.isEquals(oldChannel.id, newChannel.id)
	                			&& !(StringUtil.isEqualStringList(newChannel.urls, oldChannel.urls)
	                			&& oldChannel.status
	                			&& oldChannel.type == newChannel.type
	                			&& oldChannel.num == newChannel.num
	                			&& StringUtil.isEquals(oldChannel.name, newChannel.name)
	                            && StringUtil.isEqualStringList(oldChannel.tags, newChannel.tags)
	                            && StringUtil.isEquals(oldChannel.icon, newChannel.icon));
	                	// An unchanged, visible stored channel is left out of the write
	                	// altogether.
	                	if (!updated) continue;
	                	
	                	// The stored object is updated in place and kept, so any fields not copied
	                	// here keep their stored values.
	                	channel = oldChannel;
	                    if (oldChannel.urls != null) {
	                    for (String oldUrl : oldChannel.urls) {
		                    if (!newChannel.hasUrl(oldUrl)) {
		                    	oldUrls.add(oldUrl);
		                    }
	                    }
	                    }

	                    channel.urls = newChannel.urls;
	                    channel.num = newChannel.num;
	                    channel.name = newChannel.name;
	                    channel.icon = newChannel.icon;
	                    channel.tags = newChannel.tags;
	                    channel.type = newChannel.type;
	                    channel.status = newChannel.status;
	                    channels.add(channel);
	                } else {
	                	// The incoming channel is hidden or disabled, so the stored one is written
	                	// as hidden and all its urls are dropped.
	                	oldChannel.status = false;
	                	channels.add(oldChannel);
	                    if (oldChannel.urls != null) {
	                    	oldUrls.addAll(oldChannel.urls);
	                    }
	                }
	        	} else {
	        		// Unknown channels are added only when visible and enabled; hidden new ones
	        		// are never stored.
	        		if (newChannel.status && !newChannel.isDisabled()) {
	        			channels.add(newChannel);
	        		}
	        	}
	        }
	
	        // Whatever is left in targets was not in the update, so those channels are written as
	        // hidden and their urls dropped.
	        if (!targets.isEmpty()) {
		        for (Channel channelUrl : targets.values()) {
		            channelUrl.status = false;
		            channels.add(channelUrl);
		            if (channelUrl.urls != null) {
		            	oldUrls.addAll(channelUrl.urls);
		            }
		        }
	        }
    	}
    }

    // custom channel numbers are kept above 999
    private static int getMaxChannelId(List<Channel> channels) {
        // For example, stored numbers 5, 1005 and 1010 give 1010, and an empty or null list gives
        // 999, so the next custom channel gets 1000.
        int maxId = 999;
        if (channels != null) {
            for (Channel channel : channels) {
            	if (channel != null) {
                    maxId = channel.num > maxId ? channel.num : maxId;
            	}
            }
        }
        return maxId;
    }
    
    @Override
	public final void onChannelsChanged(int command, int arg) {
    	try {
    		LogUtil.v(TAG, "onDatabaseChanged >>>>>> " + command);
    		// Every change event, whatever its command, queues a full reload for the callbacks.
    		this.sendAction(MSG_LOAD_ALL_CHANNELS, 0);
    		PendingLoad pending = this.pendingLoads.get(arg);
    		// Each PendingLoad is used at most once; an argument with no entry (such as 0) leaves
    		// pending null and nothing more is sent.
    		this.pendingLoads.remove(arg);
    		switch (command) {
	    		case OPERATION_DEFAULT_CHANNELS:
	                if (pending != null) {
	                	// Passes the updater's source string on to the handler, which stores it as
	                	// the default channel last-modify value.
	                	this.sendLoadMessage(MSG_DEFAULT_CHANNELS_LOADED, pending.source);
	                }
	                break;
	    		case OPERATION_CUSTOM_CHANNELS:
	                if (pending != null) {
	                	// Tells callbacks how many custom channels the finished write held.
	                	for (IInterface callback : this.callbacks.getCallbacks()) ((ITvChannelCallback) callback).onChannelSelected(OPERATION_CUSTOM_CHANNELS, pending.count);
	                }
	    			break;
	    	}
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
	}
    
    @Override
    public final void onStop() {
    	super.onStop();
    }

    private static boolean isInvalidChannel(Channel channelUrl) {
        // An empty id counts as invalid just like a null channel.
        return channelUrl == null || StringUtil.isEmpty(channelUrl.id);
    }
    
    public final void saveChannelUrl(ChannelUrl channelUrl) {
    	// These wrappers forward one call each to the database and do nothing, or return null or
    	// 0, until MSG_LOAD_IO has run.
    	if (this.database != null) this.database.saveChannelUrl(channelUrl);
    }
    
    public final void syncChannels() {
    	if (this.database != null) this.database.clearChannels();
    }

    public final void flushChannels() {
    	if (this.database != null) this.database.compact();
    }

    public final ChannelUrl findChannelUrl(String url) {
    	return this.database != null ? this.database.findChannelUrl(url) : null;
    }
    
    private void onUrlAdded(int result, Object arg1, String arg2) {
        try {
        	if (RESULT_SUCCESS == result && arg1 instanceof List) {
            	List<Channel> originals = (List<Channel>)arg1;
                List<Channel> channels = new ArrayList<Channel>();
                ArrayList<String> oldUrls = new ArrayList<String>();
                if (!originals.isEmpty()) {
                	HashMap<String, Channel> oldChannels = indexByName(this.database.getAllChannels());
                    // With no stored channels there is nothing to merge: hidden entries are
                    // dropped and the rest are written whole with updateChannels.
                    if (oldChannels == null || oldChannels.isEmpty()) {
                    	removeHiddenChannels(originals);
                    	if (!originals.isEmpty()) {
	                    	this.loadCounter++;
	                        this.pendingLoads.put(this.loadCounter, new PendingLoad(originals.size(), arg2));
	                        LogUtil.t(TAG, "onDefaultChannelsLoadSuccess :: " + channels);
	                        this.database.updateChannels(originals, OPERATION_DEFAULT_CHANNELS, loadCounter);
                    	}
                    } else {
                    	// With stored channels only the merged difference is inserted, and urls no
                    	// longer used are handed to saveStrings.
                    	mergeChannels(originals, channels, oldUrls, oldChannels);
                    	if (!channels.isEmpty()) {
                        	this.loadCounter++;
	                        this.pendingLoads.put(this.loadCounter, new PendingLoad(channels.size(), arg2));
	                        LogUtil.t(TAG, "onDefaultChannelsLoadSuccess :: " + channels);
	                        this.database.insertChannels(channels, OPERATION_DEFAULT_CHANNELS, loadCounter);
                    	}
                    	
                    	if (!oldUrls.isEmpty()) {
                    		this.database.saveStrings(oldUrls);
                    	}
                    }
                }
        	}
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    private void onLocalCustomChannelsLoaded(int result, Object arg1) {
    	LogUtil.v(TAG, "onLocalCustomChannelsLoaded >>>>>>> " + result);  
        if (RESULT_SUCCESS == result && arg1 instanceof Map) {
        	@SuppressWarnings("unchecked")
			Map<String, Channel> targets = (Map<String, Channel>)arg1;
        	if (!targets.isEmpty()) {
        		List<Channel> customList = this.database.getLocalChannels();
        		List<Channel> channels = new ArrayList<Channel>();
                if (customList != null && !customList.isEmpty()) {
                    for (Channel channel : customList) {
                    	// Each stored custom channel is matched by name; it is rewritten only when
                    	// update reports a change.
                    	if (channel.update(targets.remove(channel.name))) {
                        	channels.add(channel);
                        }
                    }
                }
            	
                if (!targets.isEmpty()) {
                	// Names not matched are new channels, numbered upward from the highest stored
                	// custom number, for example 1011 and 1012 after 1010.
                	int maxId = getMaxChannelId(customList);
                	for (Channel channelUrl : targets.values()) {
                		channelUrl.num = ++maxId;
                        channels.add(channelUrl);
                    }
                }
                
                if (channels.size() > 0) {
		        	this.loadCounter++;
		            // An empty source string, so MSG_DEFAULT_CHANNELS_LOADED is never queued for
		            // custom writes.
		            this.pendingLoads.put(this.loadCounter, new PendingLoad(channels.size(), ""));
                	this.database.insertChannels(channels, OPERATION_CUSTOM_CHANNELS, loadCounter);
                }
        	}
        }
	}
    
    public final void loadLastUsedChannel(String lastUsedChannelId) {
        // The id rides as the message object; a newer request replaces one still queued.
        sendLoadMessage(MSG_LOAD_LAST_USED_CHANNEL, lastUsedChannelId);
    }

    public final void loadAllChannels() {
        sendLoadMessage(MSG_LOAD_ALL_CHANNELS, null);
    }
    
    public final void selectSource(int type) {
    	this.channelIo.handleUpdateType(type);
    }
    
    public final void saveChannel(Channel channel) {
    	if (this.database != null) this.database.saveChannel(channel);
    }

    public final void clearChannels() {
    	if (this.database != null) this.database.purge();
    }
    
    public final void resetChannels() {
    	if (this.database != null) this.database.optimize();
    }

    public final void sortChannels() {
    	if (this.database != null) this.database.backup();
    }
    
    public final int getChannelCount() {
    	return this.database != null ? this.database.getChannelCount() : 0;
    }
    
    public final int getCurrentIndex() {
    	// Returns the database's url count, and 0 before the database is loaded.
    	return this.database != null ? this.database.getUrlCount() : 0;
    }
    
    public final void reloadDatabase() {
    	this.channelIo.queryRegion();
    }
    
    private void sendLoadMessage(int what, Object obj) {
        // Drops any queued message of the same kind first, so repeated requests collapse into the
        // latest one and its object.
        getHandler().removeMessages(what);
        Message msg = getHandler().obtainMessage(what, obj);
        getHandler().sendMessage(msg);
    }
}
