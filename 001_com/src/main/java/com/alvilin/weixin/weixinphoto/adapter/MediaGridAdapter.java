/*
 * Shows a grid of media items for an adapter-backed list view, optionally preceded by one cell at
 * position 0 that renders a QR code from qrCodeText. Every media position is shifted by one when
 * that cell is shown, in getCount, getItem, getView and removeMediaItem alike. Media cells load
 * their picture through the shared DownloadImageCache, either from a local file or by url into a
 * cache file named by fileName. The uploader's name and avatar come from the users list via
 * WeixinManager.findUser. setMediaList and setUsers only store data, while refreshMediaList and
 * removeMediaItem also tell the grid to redraw.
 */
package com.alvilin.weixin.weixinphoto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.qrcode.QrCodeException;
import com.alvilin.common.qrcode.QrCodeUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.util.TimeUtils;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.WeixinManager;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.cache.DownloadImageCache;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;

public final class MediaGridAdapter extends BaseAdapter {

    /**
     * These two view type ids must stay within 0..getViewTypeCount()-1, because the list recycles
     * convertViews separately for each id and getView casts getTag() to the holder of that type.
     */
    private final int qrCodeViewType = 0;
    private final int mediaViewType = 1;
    /**
     * Cell size set by setItemSize; it stays 0 until that is called.
     */
    private int itemWidth;
    private int itemHeight;
    private Context context = null;
    private DownloadImageCache imageCache;
    /**
     * Held by reference, so removeMediaItem removes from the caller's own list.
     */
    private List<WeixinMediaData> mediaList;
    private boolean showQrCode = false;
    private String qrCodeText = "";
    private List<WeixinUser> users = null;

    public MediaGridAdapter(Context context, DownloadImageCache imageCache, boolean showQrCode) {
        this.context = context;
        this.imageCache = imageCache;
        this.showQrCode = showQrCode;
    }

    /**
     * Stores the list without notifying the grid, and a null argument keeps the previous list; use
     * refreshMediaList once the grid is on screen.
     */
    public final void setMediaList(List<WeixinMediaData> list) {
        if (list != null) {
            mediaList = list;
        }
    }

    public final void setUsers(List<WeixinUser> list) {
        if (list != null) {
            users = list;
        }
    }

    public final boolean isUsersEmpty() {
        return users == null || users.size() == 0;
    }

    /**
     * Same null rule as setMediaList, but also invalidates the grid so every cell is rebuilt.
     */
    public final void refreshMediaList(List<WeixinMediaData> list) {
        if (list != null) {
            this.mediaList = list;
            notifyDataSetInvalidated();
        }
    }

    /**
     * Takes a grid position, not a list index: with the QR cell shown, position 3 removes list
     * item 2. Returns false when the mapped index is past the end of the list or the list is null.
     */
    public final boolean removeMediaItem(int index) {
        // the first cell is the QR code when it is shown
        if (showQrCode) {
            index -= 1;
        }
        if (mediaList != null && mediaList.size() > index) {
            mediaList.remove(index);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private class MediaViewHolder {
        ImageView mediaImage;
        TextView nameText;
        TextView timeText;
        ImageView userAvatar;
    }

    private class QrCodeViewHolder {
        ProgressBar loadingBar;
        ImageView qrImage;
    }

    public final void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public final void setQrCodeText(String text) {
        qrCodeText = text;
    }

    @Override
    public final int getCount() {
        // Example: with the QR cell and 5 items there are 6 cells; with the QR cell and no items
        // there is 1 cell, showing only the QR code.
        if (showQrCode) {
            return (mediaList != null && mediaList.size() > 0) ? (mediaList.size() + 1) : 1;
        } else {
            return mediaList == null ? 0 : mediaList.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // The QR cell (position 0 when shown) and any failed lookup, such as a null list or an
        // out-of-range index, return the position boxed as an Integer.
        try {
            if (!showQrCode) {
                return mediaList.get(position);
            } else if (position != 0) {
                return mediaList.get(position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they shift after removeMediaItem.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == qrCodeViewType) {
            QrCodeViewHolder qrCodeHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_weixin_qrcode_itemview, null);
                // The QR cell is only resized when both dimensions are set. Layout params are
                // applied only at inflation, so recycled views keep the size they were created
                // with.
                if (itemWidth != 0 && itemHeight != 0) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                }
                qrCodeHolder = new QrCodeViewHolder();
                qrCodeHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.qrcode_loading);
                qrCodeHolder.qrImage = (ImageView) convertView.findViewById(R.id.qrcode_view);
                convertView.setTag(qrCodeHolder);
            } else {
                qrCodeHolder = (QrCodeViewHolder) convertView.getTag();
            }
            // The QR bitmap is rebuilt on every bind of this cell.
            showQrCode(qrCodeHolder, qrCodeText);
        } else {
            WeixinMediaData mediaData;
            MediaViewHolder mediaHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_weixin_media_view, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                mediaHolder = new MediaViewHolder();
                mediaHolder.mediaImage = (ImageView) convertView.findViewById(R.id.media_view);
                mediaHolder.userAvatar = (ImageView) convertView.findViewById(R.id.user_view);
                mediaHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                mediaHolder.timeText = (TextView) convertView.findViewById(R.id.creat_time);
                convertView.setTag(mediaHolder);
            } else {
                mediaHolder = (MediaViewHolder) convertView.getTag();
            }
            // Step back past the QR cell to get the list index.
            if (showQrCode) {
                mediaData = mediaList.get(position - 1);
            } else {
                mediaData = mediaList.get(position);
            }
            if (imageCache != null) {
                if (mediaData != null) {
                    if (imageCache != null && mediaData != null) {
                        // drop stale cached bitmaps before reloading an updated item
                        if (mediaData.updateState == 1 && !StringUtil.isEmpty(mediaData.localPath)) {
                            imageCache.removeBitmapFromMemoryCache(mediaData.localPath);
                            imageCache.removeBitmapFromMemoryCache(mediaData.url);
                            // Resetting the flag makes the eviction happen once per update rather
                            // than on every rebind.
                            mediaData.updateState = 0;
                        }
                        // Without a local file the image is fetched by url into the cache file
                        // named fileName; otherwise the local file is decoded and cached under its
                        // own path.
                        if (StringUtil.isEmpty(mediaData.localPath)) {
                            imageCache.loadImage(mediaData.url, mediaHolder.mediaImage, mediaData.fileName);
                        } else {
                            imageCache.loadImageFromPath(mediaData.localPath, mediaHolder.mediaImage, mediaData.fileName);
                        }
                    }
                }
            }
            // The 1000L factor makes the multiplication long arithmetic before TimeUtils formats
            // the value as a date.
            mediaHolder.timeText.setText(TimeUtils.getTime(mediaData.createTime * 1000L, TimeUtils.DATE_FORMAT_DATE));
            // Clear name and avatar first so a recycled cell does not keep the previous user when
            // there is no userId or findUser returns null.
            mediaHolder.nameText.setText("");
            mediaHolder.userAvatar.setImageDrawable(null);
            if (!StringUtil.isEmpty(mediaData.userId)) {
                WeixinUser user = WeixinManager.findUser(users, mediaData.userId);
                if (user != null) {
                    mediaHolder.nameText.setText(user.nickname);
                    ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
                    ImageRequest.Builder builder = new ImageRequest.Builder().setImageUrl(user.avatarUrl).setPriority(3);
                    imageLoader.displayImage(context, mediaHolder.userAvatar, builder.build());
                }
            }
        }
        return convertView;
    }

    /**
     * With empty text the loading bar stays visible and no image is set; otherwise the bar is
     * hidden and a QR bitmap of size 300 is rendered, with encoding errors only printed.
     */
    private static void showQrCode(QrCodeViewHolder holder, String qrCodeStr) {
        if (holder != null) {
            if (StringUtil.isEmpty(qrCodeStr)) {
                Log.e("weixin", "qrcode isEmpty-------------------------");
                return;
            }
            holder.loadingBar.setVisibility(View.GONE);
            try {
                if (!StringUtil.isEmpty(qrCodeStr)) {
                    holder.qrImage.setImageBitmap(QrCodeUtil.createQrCodeBitmap(qrCodeStr, 300));
                }
            } catch (QrCodeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 is the QR cell, and only when showQrCode is set.
        return (showQrCode && position == 0) ? qrCodeViewType : mediaViewType;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
