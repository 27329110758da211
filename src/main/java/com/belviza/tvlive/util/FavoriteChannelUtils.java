/*
 * Maintains the user's favorite channels as two parallel structures: a set of channel ids saved in
 * the FAVORITE preferences, and a list of Channel objects. The constructor loads the saved ids,
 * then builds the list from the favorites category supplied by ChannelCategoryUtils plus each
 * saved id it can resolve. Adding and deleting update both structures and rewrite the whole id set
 * to preferences.
 */
package com.belviza.tvlive.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belviza.tvlive.entity.Channel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FavoriteChannelUtils extends BaseSingleton {

    private static FavoriteChannelUtils mFavoriteChannelUtils;

    private HashSet<String> mFavoriteSet;
    private ArrayList<Channel> mFavoriteChannels;

    /**
     * The saved ids are copied into a new HashSet, and each is logged, before the channel list is
     * built from them.
     */
    public FavoriteChannelUtils(Context context) {
        mFavoriteSet = new HashSet<String>();
        PreferencesUtils preferencesUtils = new PreferencesUtils(
                Constant.PREFERENCE_XML_NAME_FAVORITE, context);
        Set<String> set = preferencesUtils
                .getSet(Constant.PREFERENCE_FAVORITE_SET_KEY);
        if (set != null) {
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String id = it.next();
                mFavoriteSet.add(id);
                Log.e("id", id);
            }
        }
        initAllFavoriteChannel();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance and ignore it.
     */
    public static FavoriteChannelUtils getInstance(Context context) {
        if (mFavoriteChannelUtils == null) {
            mFavoriteChannelUtils = new FavoriteChannelUtils(context);
            MyApplication.getInstance().addSingleTon(mFavoriteChannelUtils);
        }
        return mFavoriteChannelUtils;
    }

    /**
     * Starts from the favorites category's channel list as returned, without copying it; a lookup
     * exception is caught and leaves an empty list. Saved ids that ChannelCategoryUtils cannot
     * resolve are skipped, and contains keeps a channel already in the category from being added
     * twice.
     */
    private void initAllFavoriteChannel() {
        try {
            mFavoriteChannels = ChannelCategoryUtils.getInstance()
                    .getChannelCategoryByIdentifier(
                            Constant.IDENTIFIER_TVLIVE_FAVORITES_IDENTIFIER).channels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mFavoriteChannels == null) {
            mFavoriteChannels = new ArrayList<Channel>();
        }
        if (mFavoriteSet.size() != 0) {
            ChannelCategoryUtils channelCategoryUtils = ChannelCategoryUtils
                    .getInstance();
            Iterator<String> it = mFavoriteSet.iterator();
            while (it.hasNext()) {
                String channelId = it.next();
                Channel channel = channelCategoryUtils.getChannelById(channelId);
                if (channel != null && !mFavoriteChannels.contains(channel)) {
                    mFavoriteChannels.add(channel);
                }
            }
        }
    }

    private boolean saveToPreferences(Context context) {
        return new PreferencesUtils(Constant.PREFERENCE_XML_NAME_FAVORITE,
                context)
                .putSet(Constant.PREFERENCE_FAVORITE_SET_KEY, mFavoriteSet);
    }

    /**
     * add the channel id to the HashSet and save it to preferences
     */
    public boolean addFavoriteChannel(Context context, Channel channel) {
        boolean ret = false;
        if (channel != null) {
            String id = channel.getId();
            // HashSet.add returns false for an id already present, so a repeated add neither
            // touches the list nor saves, and returns false. Otherwise the result is whether the
            // save succeeded.
            if (!TextUtils.isEmpty(id) && mFavoriteSet.add(id)) {
                if (!mFavoriteChannels.contains(channel)) {
                    mFavoriteChannels.add(channel);
                }
                ret = saveToPreferences(context);
            }
        }
        return ret;
    }

    /**
     * delete the channel id from the HashSet then save to preferences
     */
    public boolean deleteFavoriteChannel(Context context, Channel channel) {
        boolean ret = false;
        if (channel != null) {
            String id = channel.getId();
            if (!TextUtils.isEmpty(id) && mFavoriteSet.remove(id)) {
                // The list entry is removed only when the id was actually in the set; remove drops
                // the first element equal to channel.
                mFavoriteChannels.remove(channel);
                ret = saveToPreferences(context);
            }
        }
        return ret;
    }

    /**
     * Returns the live list, so changes made by callers alter this object's state.
     */
    public ArrayList<Channel> getFavoriteChannels() {
        return mFavoriteChannels;
    }

    public boolean isFavorite(Channel channel) {
        boolean ret = false;
        try {
            // A null channel throws here; the exception is caught and the channel is reported as
            // not a favorite.
            ret = mFavoriteSet.contains(channel.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void clear() {
        mFavoriteChannelUtils = null;
    }
}
