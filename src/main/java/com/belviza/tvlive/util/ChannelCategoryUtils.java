/*
 * Holds the app's channel list in memory as categories of channels, and tracks a current
 * (category, channel) position that callers read, set and step forward or back with wraparound.
 * initChannelCategories loads the categories, appends a fixed apps category, and rebuilds the
 * visible list (categories that are not hidden) and an id-to-channel table under the write lock.
 * Loading tries a serialized ChannelObj file first; if that fails, it parses JSON supplied by
 * ChannelFileUtils and merges extra stream lines from a text file. Every index-based lookup works
 * on the visible list, where "absolute" indices count channels across visible categories in order.
 * When no server URL is configured, a delayed handler message starts a background task that saves
 * network categories and rewrites the serialized file.
 */
package com.belviza.tvlive.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.belviza.tvlive.MainActivity;
import com.belviza.tvlive.R;
import com.belviza.tvlive.entity.Channel;
import com.belviza.tvlive.entity.ChannelCategory;
import com.belviza.tvlive.entity.ChannelObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChannelCategoryUtils extends BaseSingleton {
    /**
     * Shared parser for the category JSON read in getLocalChannelCategories.
     */
    static Gson mGsonObj = new Gson();
    private static ChannelCategoryUtils mSingleton = null;
    /**
     * Fair read/write lock around the collections below; only the constructor and
     * initChannelCategories take the write lock, and the lookup and navigation methods take the
     * read lock.
     */
    private final ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock(true);
    /**
     * Every loaded category, hidden ones included; it is read only to rebuild the visible list.
     */
    private ArrayList<ChannelCategory> mAllChannelCategoryList;
    /**
     * Non-hidden categories in load order; every category index taken or returned by this class is
     * a position in this list.
     */
    private ArrayList<ChannelCategory> mVisibleChannelCategoryList;
    /**
     * Channel id to channel, filled from visible categories; initChannelCategories only puts
     * entries and never clears the table, so ids from an earlier load remain unless a channel with
     * the same id replaces them.
     */
    private Hashtable<String, Channel> mChannelCacheWithID;
    /**
     * With mCurrentChannelIndex, this is the current position, starting at the first channel of
     * the first visible category.
     */
    private int mCurrentCategoryIndex = 0;
    private int mCurrentChannelIndex = 0;
    /**
     * The handler is created without an explicit looper, so it binds to the thread that builds the
     * singleton; initChannelCategories posts to it with a 10 s delay, and it ignores the message
     * contents.
     */
    private Handler GetNetworkChannelCategoriesHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            getNetworkChannelCategories();
        }
    };

    /**
     * Starts with empty collections, so lookups made before initChannelCategories find nothing
     * rather than hitting null lists.
     */
    public ChannelCategoryUtils() {
        mDataLock.writeLock().lock();
        mAllChannelCategoryList = new ArrayList<ChannelCategory>();
        mVisibleChannelCategoryList = new ArrayList<ChannelCategory>();
        mChannelCacheWithID = new Hashtable<String, Channel>();
        mDataLock.writeLock().unlock();
    }

    /**
     * Creates the instance lazily and registers it with MyApplication; after clear() drops the
     * static reference, the next call here builds a new instance with empty lists and the position
     * reset to 0,0.
     */
    public static ChannelCategoryUtils getInstance() {
        if (mSingleton == null) {
            mSingleton = new ChannelCategoryUtils();
            MyApplication.getInstance().addSingleTon(mSingleton);
        }
        return mSingleton;
    }

    /**
     * Returns the categories from the serialized file when it holds a non-null list. Otherwise it
     * parses the JSON and merges text-file streams into it, and it returns null when both sources
     * yield nothing or the JSON path throws.
     */
    private ArrayList<ChannelCategory> getLocalChannelCategories(final Context context) {
        ObjectInputStream ois = null;
        BufferedInputStream bis = null;
        FileInputStream fis = null;

        ArrayList<ChannelCategory> categories = null;

        // saveToObj writes this same path and deleteChannelObj removes it.
        File objFile = new File(context.getFilesDir().getAbsolutePath() + "/channel/channelobj");
        if (objFile.exists()) {
            // Leaves the file readable and executable by everyone and writable only by the owner.
            objFile.setExecutable(true, false);
            objFile.setReadable(true, false);
            objFile.setWritable(false, false);
            objFile.setWritable(true, true);
            try {
                fis = new FileInputStream(objFile);
                bis = new BufferedInputStream(fis);
                ois = new ObjectInputStream((bis));

                // A cast failure or a stream error jumps to the catch below, as any other read
                // exception does.
                ChannelObj obj = (ChannelObj) ois.readObject();
                if (obj != null && obj.channelCategories != null) {
                    categories = obj.channelCategories;
                    return categories;
                }
            } catch (final Exception e2) {
                e2.printStackTrace();
                // Deleting an unreadable file makes this call and later ones fall through to the
                // JSON source.
                objFile.delete();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when the object file is absent, unreadable, or holds no category list.
        final String json = ChannelFileUtils.getInstance().getChannelCategoryJsonString(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                categories = mGsonObj.fromJson(json,
                        new TypeToken<ArrayList<ChannelCategory>>(){}.getType());
                if (categories != null) {
                    // The CONFIG preference CHANNEL_TXTFILE_NAME names a text file in the same
                    // channel directory; when it is empty or the file is missing, the JSON result
                    // is returned unchanged.
                    String categoryTxtName = new PreferencesUtils(
                            "CONFIG", context).getString(
                            "CHANNEL_TXTFILE_NAME");
                    File file = new File(context.getFilesDir().getAbsolutePath()
                            + "/channel/" + categoryTxtName);

                    // Merge extra stream URLs ("name,url" lines) into the first channel with a matching name
                    if (!TextUtils.isEmpty(categoryTxtName) && file.exists()) {
                        fis = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                        String line = "";
                        // The label lets a matched line jump straight to the next line, so each
                        // line's stream goes only to the first channel whose name matches,
                        // scanning categories and then channels in order.
                        nextLine:
                        while ((line = reader.readLine()) != null) {
                            line = line.trim();
                            // Lines are trimmed first, so blank lines and lines whose first
                            // non-space character is # are skipped.
                            if (!line.startsWith("#") && !TextUtils.isEmpty(line)) {
                                String[] channelInfo = line.split(",");
                                // Two or three comma-separated fields are accepted and any third
                                // field is ignored; for example, "A,B,C" gives channel name A and
                                // stream B, while a line with four fields is dropped.
                                if (channelInfo != null && channelInfo.length >= 2
                                        && channelInfo.length <= 3) {
                                    String auxSrc = channelInfo[0];
                                    String src = channelInfo[1];
                                    if (!TextUtils.isEmpty(auxSrc) && !TextUtils.isEmpty(src)) {
                                        for (int i = 0; i < categories.size(); i++) {
                                            ArrayList<Channel> channels = categories.get(i).channels;
                                            if (channels == null) {
                                                continue;
                                            }
                                            for (int j = 0; j < channels.size(); j++) {
                                                Channel channel = channels.get(j);
                                                if (channel != null && !TextUtils.isEmpty(channel.name)
                                                        && channel.name.equalsIgnoreCase(auxSrc)) {
                                                    ArrayList<String> streams = channel.streams;
                                                    if (streams == null) {
                                                        streams = new ArrayList<String>();
                                                        channel.streams = streams;
                                                    }
                                                    boolean isExisted = false;
                                                    // Duplicate streams are detected after trimming both
                                                    // sides and ignoring case, so " B" and "b" count as
                                                    // the same stream and only the first is kept.
                                                    for (int m = 0; m < streams.size(); m++) {
                                                        String stream = streams.get(m);
                                                        if (!TextUtils.isEmpty(stream)
                                                                && src.trim().equalsIgnoreCase(stream.trim())) {
                                                            isExisted = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isExisted) {
                                                        streams.add(src.trim());
                                                    }
                                                    continue nextLine;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while reading the text file also discards the JSON categories
                // parsed above, so the whole method returns null.
                categories = null;
            }
        }
        return categories;
    }

    /**
     * Always returns null, so initChannelCategories adds nothing from this source.
     */
    private ArrayList<ChannelCategory> getUserDefinedChannelCategories() {
        return null;
    }

    @Override
    public void clear() {
        // Only the static reference is dropped; this object's lists and position are left as they
        // are.
        mSingleton = null;
    }

    /**
     * Returns true only when the file existed and was deleted, and false when there was nothing to
     * delete.
     */
    public boolean deleteChannelObj(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/channel/channelobj");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * The result counts from 1, whereas getChannelByAbsoluteIndex and
     * setCurrentChannelByAbsoluteIndex count from 0. For visible categories of 5 and 3 channels,
     * (1, 2) gives 5 + 2 + 1 = 8. A categoryIndex past the end gives the total channel count.
     */
    public int getChannelAbsoluteIndex(final int categoryIndex, final int channelIndex) {
        int absoluteIndex = 0;
        mDataLock.readLock().lock();
        for (int i = 0; i < mVisibleChannelCategoryList.size(); i++) {
            ChannelCategory category = mVisibleChannelCategoryList.get(i);
            if (i < categoryIndex) {
                absoluteIndex += category.channels.size();
            } else if (i == categoryIndex) {
                absoluteIndex += channelIndex + 1;
                break;
            }
        }
        mDataLock.readLock().unlock();
        return absoluteIndex;
    }

    /**
     * Walks the visible categories and subtracts each size until the index falls inside one. With
     * sizes 5 and 3, index 6 becomes 6 - 5 = 1 in the second category, so it returns that
     * category's channel 1; an index at or past the total returns null.
     */
    public Channel getChannelByAbsoluteIndex(int absoluteIndex) {
        Channel channel = null;
        mDataLock.readLock().lock();
        for (ChannelCategory category : mVisibleChannelCategoryList) {
            if (category.isHidden) {
                continue;
            }
            if (absoluteIndex < category.channels.size()) {
                channel = category.channels.get(absoluteIndex);
                break;
            }
            absoluteIndex -= category.channels.size();
        }
        mDataLock.readLock().unlock();
        return channel;
    }

    public Channel getChannelById(final String channelId) {
        // Hashtable rejects null keys, so a null id is answered here without reaching the table.
        if (channelId == null) {
            return null;
        }
        mDataLock.readLock().lock();
        Channel channel = mChannelCacheWithID.get(channelId);
        mDataLock.readLock().unlock();
        return channel;
    }

    /**
     * Returns null when either index is past the end or the category has no channel list; the
     * category bound is checked before the read lock is taken.
     */
    public Channel getChannelByInCategoryIndex(final int categoryIndex, final int channelIndex) {
        if (categoryIndex > mVisibleChannelCategoryList.size() - 1) {
            return null;
        }
        Channel channel = null;
        mDataLock.readLock().lock();
        ChannelCategory category = mVisibleChannelCategoryList.get(categoryIndex);
        if (category.channels == null) {
            mDataLock.readLock().unlock();
            return null;
        }
        if (channelIndex > category.channels.size() - 1) {
            mDataLock.readLock().unlock();
            return null;
        }
        channel = category.channels.get(channelIndex);
        mDataLock.readLock().unlock();
        return channel;
    }

    /**
     * Returns the first visible category whose identifier matches without regard to case, or null
     * if none matches.
     */
    public ChannelCategory getChannelCategoryByIdentifier(final String identifier) {
        mDataLock.readLock().lock();
        ChannelCategory result = null;
        for (ChannelCategory category : mVisibleChannelCategoryList) {
            if (category.identifier.equalsIgnoreCase(identifier)) {
                result = category;
                break;
            }
        }
        mDataLock.readLock().unlock();
        return result;
    }

    /**
     * Returns null for an index past the end and reads the list without taking the lock.
     */
    public ChannelCategory getChannelCategoryByIndex(final int index) {
        if (index > mVisibleChannelCategoryList.size() - 1) {
            return null;
        }
        return mVisibleChannelCategoryList.get(index);
    }

    /**
     * Hands out the field itself, so the caller sees the same list that initChannelCategories
     * clears and refills.
     */
    public ArrayList<ChannelCategory> getChannelCategoryList() {
        return mVisibleChannelCategoryList;
    }

    /**
     * Sums the channels of visible, non-hidden categories that have a channel list; nextChannel
     * and preChannel use a zero result to stop recursing.
     */
    public int getChannelCount() {
        int count = 0;
        mDataLock.readLock().lock();
        for (ChannelCategory category : mVisibleChannelCategoryList) {
            if (!category.isHidden && category.channels != null) {
                count += category.channels.size();
            }
        }
        mDataLock.readLock().unlock();
        return count;
    }

    public int getCurrentCategoryIndex() {
        return mCurrentCategoryIndex;
    }

    /**
     * The read lock is reentrant, so the nested lock inside getChannelByInCategoryIndex is
     * allowed. If the stored position is out of range, nextChannel moves the position forward and
     * its channel is returned instead.
     */
    public Channel getCurrentChannel() {
        mDataLock.readLock().lock();
        Channel channel = getChannelByInCategoryIndex(mCurrentCategoryIndex, mCurrentChannelIndex);
        mDataLock.readLock().unlock();
        if (channel == null) {
            channel = nextChannel();
        }
        return channel;
    }

    /**
     * Counts from 1, as getChannelAbsoluteIndex does.
     */
    public int getCurrentChannelAbsoluteIndex() {
        return getChannelAbsoluteIndex(mCurrentCategoryIndex, mCurrentChannelIndex);
    }

    public ChannelCategory getCurrentChannelCategory() {
        mDataLock.readLock().lock();
        ChannelCategory category = mVisibleChannelCategoryList.get(mCurrentCategoryIndex);
        mDataLock.readLock().unlock();
        return category;
    }

    public int getCurrentChannelIndex() {
        return mCurrentChannelIndex;
    }

    public void getNetworkChannelCategories() {
        // Runs on the shared thread pool so the network save and file writes happen off the
        // calling thread.
        new GetNetworkChannelCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads from local sources, appends the apps category, swaps the lists under the write lock,
     * and then may schedule a network fetch.
     */
    public void initChannelCategories(final Context context) {
        ArrayList<ChannelCategory> localChannelCategories = new ArrayList<ChannelCategory>();
        ArrayList<ChannelCategory> category = getLocalChannelCategories(context);
        if (category != null) {
            localChannelCategories.addAll(category);
        }
        category = getUserDefinedChannelCategories();
        if (category != null) {
            localChannelCategories.addAll(category);
        }

        // This category is appended on every call, so the list always has at least one entry and
        // the size check below always passes.
        ChannelCategory appCategory = new ChannelCategory();
        appCategory.chineseName = "应用管理";
        appCategory.englishName = "Apps";
        appCategory.classIdentifier = "GridFlipper";
        appCategory.identifier = "tvlive_app_identifier";
        appCategory.channels = new ArrayList<Channel>();
        localChannelCategories.add(appCategory);

        mDataLock.writeLock().lock();
        if (localChannelCategories.size() > 0) {
            // Both lists are emptied and refilled in place, so any reference returned by
            // getChannelCategoryList sees the new contents.
            mAllChannelCategoryList.clear();
            mVisibleChannelCategoryList.clear();
            mAllChannelCategoryList.addAll(localChannelCategories);

            for (ChannelCategory categoryTmp : mAllChannelCategoryList) {
                if (categoryTmp == null) {
                    continue;
                }
                if (!categoryTmp.isHidden) {
                    mVisibleChannelCategoryList.add(categoryTmp);
                }
            }

            for (ChannelCategory categoryTmp : mVisibleChannelCategoryList) {
                ArrayList<Channel> channels = categoryTmp.channels;
                if (channels == null) {
                    continue;
                }
                for (Channel channel : channels) {
                    if (channel == null) {
                        continue;
                    }
                    String channelId = channel.id;
                    // Channels without an id are left out of the table; if two channels share an
                    // id, the one visited later wins.
                    if (!TextUtils.isEmpty(channelId)) {
                        mChannelCacheWithID.put(channelId, channel);
                    }
                }
            }

        }
        mDataLock.writeLock().unlock();
        PreferencesUtils pref = new PreferencesUtils("CONFIG", context);
        // A network fetch is scheduled only when SERVER_URL is missing or empty, 10 * 1000 ms = 10
        // s after this call.
        if (!pref.contains("SERVER_URL")
                || TextUtils.isEmpty(pref.getString("SERVER_URL"))) {
            GetNetworkChannelCategoriesHandler.sendEmptyMessageDelayed(0, 10 * 1000);
        }
    }

    /**
     * Compares against the stored pair only and does not check that the position is valid.
     */
    public boolean isCurrentPlayingIndex(final int categoryIndex, final int channelIndex) {
        return (categoryIndex == mCurrentCategoryIndex)
                && (channelIndex == mCurrentChannelIndex);
    }

    /**
     * Advances one channel and rolls over to the next category, wrapping from the last category to
     * the first. If it lands on an empty category, it releases the lock and recurses. For example,
     * with sizes [2, 0, 3] at (0, 1): the index becomes 2, so it moves to category 1, which is
     * empty; the recursion then moves to category 2 and returns its channel 0.
     */
    public Channel nextChannel() {
        Channel channel = null;
        if (mVisibleChannelCategoryList == null || mVisibleChannelCategoryList.size() == 0) {
            return null;
        }
        mDataLock.readLock().lock();
        ChannelCategory channelCategory = mVisibleChannelCategoryList.get(mCurrentCategoryIndex);
        mCurrentChannelIndex++;
        if (mCurrentChannelIndex >= channelCategory.channels.size()) {
            mCurrentChannelIndex = 0;
            mCurrentCategoryIndex++;
            if (mCurrentCategoryIndex >= mVisibleChannelCategoryList.size()) {
                mCurrentCategoryIndex = 0;
            }
            channelCategory = mVisibleChannelCategoryList.get(mCurrentCategoryIndex);
            if (channelCategory == null || channelCategory.channels == null
                    || channelCategory.channels.size() == 0) {
                mDataLock.readLock().unlock();
                // The lock is released before recursing so each level holds it only once; when no
                // channel exists anywhere, the method returns null instead of looping.
                return getChannelCount() == 0 ? null : nextChannel();
            }
        }
        channel = channelCategory.channels.get(mCurrentChannelIndex);
        mDataLock.readLock().unlock();
        return channel;
    }

    /**
     * Mirror of nextChannel that lands on the last channel of the previous category, wrapping from
     * the first category to the last. With sizes [2, 0, 3] at (2, 0), it steps to empty category
     * 1, sets the channel index to 0 and recurses, then ends on category 0 at index 1.
     */
    public Channel preChannel() {
        Channel channel = null;
        mDataLock.readLock().lock();
        ChannelCategory channelCategory = mVisibleChannelCategoryList.get(mCurrentCategoryIndex);

        mCurrentChannelIndex--;
        if (mCurrentChannelIndex < 0) {
            mCurrentCategoryIndex--;
            if (mCurrentCategoryIndex < 0) {
                mCurrentCategoryIndex = mVisibleChannelCategoryList.size() - 1;
            }
            channelCategory = mVisibleChannelCategoryList.get(mCurrentCategoryIndex);
            if (channelCategory == null || channelCategory.channels == null
                    || channelCategory.channels.size() == 0) {
                mCurrentChannelIndex = 0;
                mDataLock.readLock().unlock();
                return getChannelCount() == 0 ? null : preChannel();
            }
            mCurrentChannelIndex = channelCategory.channels.size() - 1;
        }
        // If the lookup throws, the exception is printed and null is returned, with the index
        // already moved.
        try {
            channel = channelCategory.channels.get(mCurrentChannelIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDataLock.readLock().unlock();
        return channel;
    }

    /**
     * Deletes the old file first so getLocalChannelCategories takes the JSON-plus-text path, then
     * serializes that result. Note that it reads from MainActivity.m_mainActivity, not the context
     * argument.
     */
    public void saveToObj(Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        if (context == null) {
            return;
        }

        File objFile = new File(context.getFilesDir().getAbsolutePath() + "/channel/channelobj");
        try {
            if (objFile.exists()) {
                objFile.delete();
            }

            ArrayList<ChannelCategory> localChannelCategories = getLocalChannelCategories(MainActivity.m_mainActivity);
            fos = new FileOutputStream(objFile);
            oos = new ObjectOutputStream(fos);
            // When no categories load, the file is left holding only the stream header; the next
            // read then fails and deletes it, so the JSON path is used again.
            if (localChannelCategories != null && localChannelCategories.size() != 0) {
                ChannelObj obj = new ChannelObj();
                obj.channelCategories = localChannelCategories;
                oos.writeObject(obj);
                // A trailing null object follows the ChannelObj; getLocalChannelCategories reads
                // only the first object.
                oos.writeObject(null);
                oos.flush();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses a 0-based index over visible categories. With sizes 5 and 3, 6 sets position (1, 1). A
     * negative index, or one at or past the total, returns false and leaves the position
     * unchanged.
     */
    public boolean setCurrentChannelByAbsoluteIndex(final int absoluteIndex) {
        int index = absoluteIndex;
        boolean result = false;
        if (index < 0) {
            return result;
        }
        mDataLock.readLock().lock();
        for (int i = 0; i < mVisibleChannelCategoryList.size(); i++) {
            ChannelCategory category = mVisibleChannelCategoryList.get(i);
            int currentCount = category.channels.size();
            if (index < currentCount) {
                mCurrentCategoryIndex = i;
                mCurrentChannelIndex = index;
                result = true;
                break;
            } else {
                index -= currentCount;
            }
        }
        mDataLock.readLock().unlock();
        return result;
    }

    /**
     * Matches ids exactly, including case. The break leaves only the inner loop, so the scan
     * continues, and if the same id appears in a later category, the later position is the one
     * kept.
     */
    public boolean setCurrentChannelById(final String channelId) {
        boolean result = false;
        if (TextUtils.isEmpty(channelId)) {
            return result;
        }
        mDataLock.readLock().lock();
        if (mVisibleChannelCategoryList == null) {
            mDataLock.readLock().unlock();
            return result;
        }

        for (int i = 0; i < mVisibleChannelCategoryList.size(); i++) {
            ChannelCategory category = mVisibleChannelCategoryList.get(i);
            ArrayList<Channel> channels = category.channels;
            if (channels == null) {
                continue;
            }
            for (int j = 0; j < channels.size(); j++) {
                Channel channel = channels.get(j);
                if (channel != null) {
                    String id = channel.id;
                    if (!TextUtils.isEmpty(channel.id)) {
                        if (id.equals(channelId)) {
                            mCurrentCategoryIndex = i;
                            mCurrentChannelIndex = j;
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        mDataLock.readLock().unlock();
        return result;
    }

    /**
     * The position changes only when both indices are in range; otherwise it returns false with
     * nothing changed.
     */
    public boolean setCurrentChannelByIndex(final int categoryIndex, final int channelIndex) {
        if (categoryIndex < 0 || categoryIndex > mVisibleChannelCategoryList.size() - 1) {
            return false;
        }
        mDataLock.readLock().lock();
        ChannelCategory category = mVisibleChannelCategoryList.get(categoryIndex);
        mDataLock.readLock().unlock();
        if (channelIndex < 0 || channelIndex > category.channels.size() - 1) {
            return false;
        }
        mCurrentCategoryIndex = categoryIndex;
        mCurrentChannelIndex = channelIndex;
        return true;
    }

    /**
     * The background step saves network categories through ChannelFileUtils and then rewrites the
     * serialized file. onPostExecute runs back on the main thread to show the notice.
     */
    private class GetNetworkChannelCategoriesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = ChannelFileUtils.getInstance().saveNetworkCategory();
            // The serialized file is rewritten whether or not the network save succeeded.
            ChannelCategoryUtils.this.saveToObj(MainActivity.m_mainActivity);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The toast appears only when the save reported success and the activity reference is
            // still set.
            if (result && MainActivity.m_mainActivity != null) {
                Toast.makeText(MainActivity.m_mainActivity, R.string.new_channel_info, Toast.LENGTH_LONG).show();
            }
        }
        
    }

}
