// Stands in for the Tencent video player SDK's video view (a View the player draws into) and the
// callbacks on its drawing surface.
package com.tencent.qqlive.mediaplayer.view;

public interface IVideoViewBase {
    interface IVideoViewCallBack {
        void onSurfaceCreated(Object surface);

        void onSurfaceChanged(Object surface);

        void onSurfaceDestory(Object surface);

        void onVideoViewSize(int width, int height, int videoWidth, int videoHeight);
    }

    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);
}
