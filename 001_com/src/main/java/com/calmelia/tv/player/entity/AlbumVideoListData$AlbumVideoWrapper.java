/*
 * Adapts an AlbumVideo record to the BaseMediaItemInfo interface so album episodes can be shown
 * like other media items. Each getter reads from the wrapped record and returns an empty string or
 * 0 when none is held. The album name, media id, coloured name and total-set text are returned as
 * null. The category id is kept separately and set by the caller.
 */
package com.calmelia.tv.player.entity;

import android.text.SpannableString;

import com.calmelia.tv.player.util.play.PlayUtil;

import java.io.Serializable;

public class AlbumVideoListData$AlbumVideoWrapper
    implements BaseMediaItemInfo, Serializable
{

    @Override
    public String getAlbumName()
    {
        return null;
    }

    @Override
    public int getCid()
    {
        return cid;
    }

    @Override
    public String getDescription()
    {
        String s = "";
        if (map != null)
        {
            s = map.gettvIssue();
        }
        return s;
    }

    public AlbumVideo getMap()
    {
        return map;
    }

    @Override
    public String getMediaId()
    {
        return null;
    }

    @Override
    public String getName()
    {
        String s = "";
        if (map != null)
        {
            s = map.getTv_name();
        }
        return s;
    }

    @Override
    public SpannableString getNameColor()
    {
        return null;
    }

    @Override
    public int getOrder()
    {
        int i = 0;
        if (map != null)
        {
            i = map.getVideo_order();
        }
        return i;
    }

    @Override
    public String getPosterUrl()
    {
        String s = "";
        if (map != null)
        {
            s = map.getVideo_big_pic();
        }
        return s;
    }

    @Override
    public String getTime()
    {
        String s = "";
        if (map != null)
        {
            // The record's update time is formatted by PlayUtil rather than returned raw.
            s = PlayUtil.formatUpdateTime(map.getUpdate_time());
        }
        return s;
    }

    @Override
    public String getTimeOrTotalSet()
    {
        return null;
    }

    public void setCid(int i)
    {
        cid = i;
    }

    private static final long serialVersionUID = 4469405896167724489L;
    private int cid;
    private AlbumVideo map;
}
