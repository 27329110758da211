/*
 * Adapts a TVK proxy factory to the KTTV factory interface. Each create call forwards to the
 * wrapped factory and wraps the returned player or view in a new KTTV adapter object.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class KTTV_IProxyFactoryInstance implements KTTV_IProxyFactory{
    private TVK_IProxyFactory mFactory = null;


    public KTTV_IProxyFactoryInstance(TVK_IProxyFactory factory){
        this.mFactory = factory;
    }

    /**
     * The view must come from createVideoView here, because it is cast to
     * KTTV_IVideoViewBaseInstance to reach the wrapped TVK view. Any other implementation throws
     * ClassCastException, and a null view throws NullPointerException.
     */
    public KTTV_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoview){
        KTTV_IVideoViewBaseInstance videoviewbase = (KTTV_IVideoViewBaseInstance)videoview;
        TVK_IMediaPlayer player = this.mFactory.createMediaPlayer(context, videoviewbase.mIVideoViewBase);
        return new KTTV_IMediaPlayerInstance(player);
    }
    public KTTV_IVideoViewBase createVideoView(Context context){
        IVideoViewBase videoview = this.mFactory.createVideoView(context);
        return new KTTV_IVideoViewBaseInstance(videoview);
    }

}
