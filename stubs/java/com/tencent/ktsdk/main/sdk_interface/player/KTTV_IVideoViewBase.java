// Stands in for the Tencent TV SDK's video view interface (KTTV_IProxyFactory.createVideoView;
// com.tencent.ktsdk.mediaplayer.KTTV_IVideoViewBaseInstance implements it): surface callbacks and
// the View to put on screen.
package com.tencent.ktsdk.main.sdk_interface.player;

import android.view.View;

public interface KTTV_IVideoViewBase {
    interface IVideoViewCallBack {
        void onSurfaceCreated(Object surface);

        void onSurfaceChanged(Object surface);

        void onSurfaceDestory(Object surface);
    }

    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);

    View translateView();
}
