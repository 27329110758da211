/*
 * Supplies views for a grid of media items, each showing a thumbnail, a formatted date and the
 * sender's nickname and avatar, optionally preceded by one header cell that renders a QR code from
 * a string. When hasQrHeader is set, adapter position 0 is the header and each media index is the
 * position minus one; getCount, getItem, getItemViewType, getView and removeMedia all apply that
 * shift. Thumbnails go through the ImageCache2 passed in, choosing a local path over a remote URL,
 * while avatars go through the shared ImageLoaderManager after the sender is looked up in the user
 * list. setItemSize, setQrCode, setUsers and setMediaList only store values, and views pick them
 * up the next time they are built or bound.
 */
package com.alvilin.weixin.weixinphoto.a;

import com.alvilin.livevideo.R;
import com.google.zxing.WriterException;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.weixin.WeixinManager;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;

public class WeixinPhotoAdapter extends BaseAdapter
{
    /**
     * Assigned directly from the caller, so removeMedia removes from the caller's own list object.
     */
    private List<WeixinMediaData> mediaList;
    
    private Context context = null;
    
    private ImageCache2 imageLoader;
    
    /**
     * Cell size in pixels, applied only when a cell view is first inflated, so setItemSize must
     * come before the grid builds its views; recycled views keep the size they were created with.
     */
    private int itemWidth;
    
    private int itemHeight;

    /**
     * Fixed at construction; decides whether position 0 is the QR cell and shifts every media
     * index by one.
     */
    private boolean hasQrHeader = false;
    
    /**
     * Read on each bind of the header cell; while it is empty the header keeps its progress bar
     * and shows no code.
     */
    private String qrCode = "";
    /**
     * Searched by openId in getView to fill nickname and avatar; stays null until setUsers is
     * given a non-null list.
     */
    private List<WeixinUser> users = null;
    
    public WeixinPhotoAdapter(Context context, ImageCache2 imageLoader,
            boolean hasQrHeader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
        this.hasQrHeader = hasQrHeader;
    }
    
    public void setMediaList(List<WeixinMediaData> mediaList)
    {
        // A null list is ignored so the existing list is kept; no change notification is sent,
        // unlike refreshMediaList.
        if (mediaList != null)
        {
            this.mediaList = mediaList;
        }
    }
    
    public void setUsers(List<WeixinUser> users)
    {
        if (users != null)
        {
            this.users = users;
        }
    }
    
    public void refreshMediaList(List<WeixinMediaData> mediaList)
    {
        if (mediaList != null)
        {
            this.mediaList = mediaList;
            // Invalidated rather than changed, so the grid treats the old data as gone and
            // rebuilds its views.
            this.notifyDataSetInvalidated();
        }
    }
    
    @Override
    public int getCount()
    {
        // With the header the count is one more than the media list and stays 1 when the list is
        // null or empty, e.g. 5 items give 6 cells and none give 1.
        if (hasQrHeader)
        {
            if (mediaList != null && mediaList.size() > 0)
            {
                return mediaList.size() + 1;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            if (mediaList == null)
            {
                return 0;
            }
            else
            {
                return mediaList.size();
            }
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the media item after the header shift; for the header cell, or when the lookup
        // throws, it falls back to returning the position itself as a boxed Integer.
        try
        {
            if (!hasQrHeader)
            {
                return mediaList.get(position);
            }
            else
            {
                if (position != 0)
                {
                    return mediaList.get(position - 1);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types, 0 for the QR cell and 1 for media, so the grid recycles a view only into a
        // cell of the same type and the tag casts in getView match.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (hasQrHeader)
        {
            if (position == 0)
            {
                return 0;
            }
            return 1;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recomputes the same type as getItemViewType, which decides which holder the convertView
        // carries.
        int type = 1;
        if (hasQrHeader)
        {
            if (position == 0)
            {
                type = 0;
            }
        }
        if (type == 0)
        {
            // 显示二维码
            QrHolder qrHolder;
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.weixin_part,
                        null);
                // Size is applied only when both dimensions are set; otherwise no layout params
                // are set on the QR cell here.
                if (itemWidth != 0 && itemHeight != 0)
                {
                    AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
                            itemWidth, itemHeight);
                    convertView.setLayoutParams(ll);
                }
                qrHolder = new QrHolder();
                qrHolder.progress = (ProgressBar) convertView
                        .findViewById(R.id.io_loading);
                qrHolder.qrImage = (ImageView) convertView
                        .findViewById(R.id.submit_qr_image);
                convertView.setTag(qrHolder);
            }
            else
            {
                qrHolder = (QrHolder) convertView.getTag();
            }
            // 加载二维码
            String code = qrCode;
            if (qrHolder != null)
            {
                if (StringUtil.isEmpty(code))
                {
                    Log.e("weixin", "qrcode isEmpty-------------------------");
                }
                else
                {
                    // The progress bar is hidden only once a non-empty code exists; the image is
                    // built at a fixed size of 300 and regenerated on every bind of this cell.
                    qrHolder.progress.setVisibility(View.GONE);
                    try
                    {
                        if (!StringUtil.isEmpty(code))
                        {
                            int imageSize = 300;
                            qrHolder.qrImage.setImageBitmap(
                                    g.createQrCode(
                                            code, imageSize));
                        }
                    }
                    catch (WriterException e)
                    {
                        // An encoding failure leaves the progress bar hidden and the image
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // 显示图片
            MediaHolder mediaHolder;
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.weixin_image,
                        null);
                // Unlike the QR cell, media cells always get these params, even while the size is
                // still 0.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        itemWidth, itemHeight));
                mediaHolder = new MediaHolder();
                mediaHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.weixin_thumbnail);
                mediaHolder.avatar = (ImageView) convertView
                .findViewById(R.id.avatar);
                mediaHolder.nickname = (TextView) convertView
                .findViewById(R.id.nickname);
                mediaHolder.dateText = (TextView) convertView
                        .findViewById(R.id.photo_date);
                convertView.setTag(mediaHolder);
            }
            else
            {
                mediaHolder = (MediaHolder) convertView.getTag();
            }

            // 加载图片
            WeixinMediaData data = null;
            if (hasQrHeader)
            {
                // Header shift: grid position 1 maps to media index 0.
                data = mediaList.get(position - 1);
            }
            else
            {
                data = mediaList.get(position);
            }
            if (imageLoader != null && data != null && imageLoader !=
                    null)
            {
                // A refreshFlag of 1 with a local file drops both the path and URL entries from
                // the memory cache before loading, so an updated file is read again; the flag is
                // then cleared so this happens once.
                if (data.refreshFlag == 1 && !StringUtil.isEmpty(data.savePath))
                {
                    imageLoader.evictFromMemory(data.savePath);
                    imageLoader.evictFromMemory(data.picUrl);
                    data.refreshFlag = 0;
                }
                // 如果是本地的、照片的缩略图不一样
                if (StringUtil.isEmpty(data.savePath))
                {
                    imageLoader.loadRemoteImage(data.picUrl,
                            mediaHolder.thumbnail, data.mediaId);
                }
                else
                {
                    imageLoader.loadLocalImage(data.savePath,
                            mediaHolder.thumbnail, data.mediaId);
                }
            }
            // The multiplication by a long literal happens in long arithmetic; createTime is taken
            // as seconds and turned into milliseconds for formatting.
            mediaHolder.dateText
            .setText(DateTimeUtil.formatDate(data.createTime * 1000l));
            // Cleared before the lookup so a recycled cell never shows the previous item's sender
            // when this item has no openId or no matching user.
            mediaHolder.nickname.setText("");
            mediaHolder.avatar.setImageDrawable(null);
            if (!StringUtil.isEmpty(data.openId))
            {
                WeixinUser user = WeixinManager.findWeixinUser(users, data.openId);
                if (user != null)
                {
                    mediaHolder.nickname.setText(user.nickName);
                    ImageLoaderManager imageLoaderManger = 
                            ImageLoaderManager.getInstance();
                    ImageRequest.Builder builder = new ImageRequest.Builder();
                    builder.setImageUrl(user.headImg);
                    builder.setDiskCacheStrategy(3);
                    ImageRequest request = builder.build();
                    imageLoaderManger.displayImage(context, mediaHolder.avatar,
                            request);
                }
            }
        }
        return convertView;
    }
    
    public boolean isUsersEmpty()
    {
        // True both before any non-null user list is set and when the set list is empty.
        return users == null || users.size() == 0;
    }
    
    /**
     * @param position
     *            在gridview中的位置
     * @return 是否移除成功
     */
    public boolean removeMedia(int position)
    {
        // Converts the grid position to a list index; e.g. grid position 3 removes media index 2
        // when the header is shown.
        if (hasQrHeader)
        {
            position--;
        }
        if (mediaList != null && mediaList.size() > position)
        {
            mediaList.remove(position);
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Holder kept as the tag of each media cell so rebinding skips the findViewById lookups.
     */
    private class MediaHolder
    {
        ImageView thumbnail;
        TextView dateText;
        TextView nickname;
        ImageView avatar;
    }

    /**
     * Holder kept as the tag of the QR header cell.
     */
    private class QrHolder
    {
        ProgressBar progress;

        ImageView qrImage;
    }

    /**
     * @param width
     *            item的宽度px
     * @param height
     *            item的高度px
     */
    public void setItemSize(int width, int height)
    {
        itemWidth = width;
        itemHeight = height;
    }
    
    /**
     * @param qr
     *            二维码的内容
     */
    public void setQrCode(String qr)
    {
        qrCode = qr;
    }
}
