/*
 * Wraps ChannelDatabase in one process-wide instance that splits access into two paths. Writes
 * become numbered messages that sendMessage posts to a single background HandlerThread, which runs
 * them one at a time in the order they were posted. Reads call the database directly on the
 * caller's thread. Because writes are queued, a read made right after a write call may not yet see
 * that write. The count listener is called on the background thread after a channel-list update
 * succeeds.
 */
package com.alvilin.backend.databaseIO.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.livetv.db.ChannelDatabase;

import java.util.List;

public final class ChannelDbManager {
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static ChannelDbManager instance = null;
    /**
     * Shared by every instance. The static block starts it, so its looper exists before any
     * handler is built on it.
     */
    private static HandlerThread dbThread = new HandlerThread("TvChannelDbThread");
    private ChannelDatabase database;
    private ChangeListener updater;
    private ChannelCountListener listener;
    /**
     * Bound to dbThread's looper, so handleMessage runs on that thread. what selects the database
     * operation, obj carries the payload, and arg1/arg2 are passed through to the listener.
     */
    private Handler handler = new Handler(dbThread.getLooper()) {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // A null or non-List payload is dropped without any effect; saveStrings(null),
                    // for example, does nothing.
                    if (message.obj instanceof List) {
                        database.deleteUrls((List) message.obj);
                        return;
                    } else {
                        return;
                    }
                case 2:
                    database.deleteAllUrls();
                    return;
                case 3:
                    database.deleteCustomUrls();
                    return;
                case 4:
                    if (message.obj != null) {
                        database.saveUrl((ChannelUrl) message.obj);
                        return;
                    }
                    return;
                case 5:
                    // The listener fires only when obj is a List and updateChannels returns true.
                    // arg1 and arg2 are the channelType and requestCode given to updateChannels.
                    if ((message.obj instanceof List) && database.updateChannels((List) message.obj)) {
                        if (listener != null) {
                            listener.onChannelsChanged(message.arg1, message.arg2);
                        }
                        if (updater != null) {
                            ChangeListener changeListener = updater;
                            ChannelDbManager channelDbManager = instance;
                            int channelType = message.arg1;
                        }
                        return;
                    }
                    return;
                case 6:
                    database.deleteInactiveChannels();
                    return;
                case 7:
                    database.deleteCustomChannels();
                    return;
                case 8:
                    database.clearFavorites();
                    return;
                case 9:
                    database.resetAccessTimes();
                    return;
                case 10:
                    if (message.obj != null) {
                        database.updateChannel((Channel) message.obj);
                        return;
                    }
                    return;
                case 11:
                    // Same update and notify path as message 5, reached through insertChannels.
                    if ((message.obj instanceof List) && database.updateChannels((List) message.obj) && listener != null) {
                        listener.onChannelsChanged(message.arg1, message.arg2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    static {
        // Runs during class initialization, before any constructor. HandlerThread.getLooper
        // returns null for a thread that has not been started, so this order gives the handler
        // initializer a real looper.
        dbThread.start();
    }

    private ChannelDbManager(Context context) {
        this.database = ChannelDatabase.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first caller's
     * context is used, and it is reduced to the application context so the singleton does not hold
     * an Activity.
     */
    public static synchronized ChannelDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDbManager(context.getApplicationContext());
        }
        return instance;
    }

    public final void setListener(ChannelCountListener listener) {
        this.listener = listener;
    }

    /**
     * Queues database.deleteUrls with the given list and returns before the deletion runs.
     */
    public final void saveStrings(List<String> list) {
        sendMessage(1, list, 0, 0);
    }

    /**
     * Queues deleteCustomUrls as message 3.
     */
    public final void clearChannels() {
        sendMessage(3, null, 0, 0);
    }

    /**
     * Queues deleteAllUrls as message 2.
     */
    public final void compact() {
        sendMessage(2, null, 0, 0);
    }

    public final void saveChannelUrl(ChannelUrl source) {
        sendMessage(4, source, 0, 0);
    }

    /**
     * Synchronous lookup on the caller's thread that bypasses the write queue.
     */
    public final ChannelUrl findChannelUrl(String address) {
        return this.database.getUrl(address);
    }

    /**
     * channelType and requestCode travel in arg1/arg2 and come back through onChannelsChanged only
     * if the update succeeds.
     */
    public final void updateChannels(List<Channel> list, int channelType, int requestCode) {
        sendMessage(5, list, channelType, requestCode);
    }

    /**
     * Queues deleteInactiveChannels.
     */
    public final void resetTable() {
        sendMessage(6, null, 0, 0);
    }

    /**
     * Queues deleteCustomChannels.
     */
    public final void purge() {
        sendMessage(7, null, 0, 0);
    }

    /**
     * Queues clearFavorites.
     */
    public final void optimize() {
        sendMessage(8, null, 0, 0);
    }

    /**
     * Queues resetAccessTimes.
     */
    public final void backup() {
        sendMessage(9, null, 0, 0);
    }

    public final void saveChannel(Channel channel) {
        sendMessage(10, channel, 0, 0);
    }

    public final void insertChannels(List<Channel> list, int channelType, int requestCode) {
        sendMessage(11, list, channelType, requestCode);
    }

    /**
     * True when the database counts zero active channels. Runs synchronously.
     */
    public final boolean isEmpty() {
        return this.database.countActiveChannels() == 0;
    }

    /**
     * Returns the database's most recently accessed channel.
     */
    public final Channel getFirstChannel() {
        return this.database.getLastAccessedChannel();
    }

    /**
     * Returns the database's first active channel.
     */
    public final Channel getLastChannel() {
        return this.database.getFirstActiveChannel();
    }

    public final Channel findChannel(String title) {
        return this.database.getChannel(title);
    }

    public final List<Channel> getAllChannels() {
        return this.database.getNormalChannels();
    }

    public final List<Channel> getLocalChannels() {
        return this.database.getCustomChannels();
    }

    /**
     * Counts favorite channels.
     */
    public final int getChannelCount() {
        return this.database.countFavoriteChannels();
    }

    /**
     * Counts frequent channels.
     */
    public final int getUrlCount() {
        return this.database.countFrequentChannels();
    }

    /**
     * Every write passes through here. The single-threaded handler runs writes serially, in the
     * order they were sent.
     */
    private void sendMessage(int what, Object datas, int arg1, int arg2) {
        Message message = SystemUtil.getMessage(what, datas, arg1, arg2);
        this.handler.sendMessage(message);
    }

    public interface ChangeListener {
    }

    /**
     * Called on dbThread with channelType and requestCode after message 5 or 11 updates
     * successfully.
     */
    public interface ChannelCountListener {
        void onChannelsChanged(int i, int i2);
    }
}
