/*
 * Base class for handlers that turn pushed text messages into popup messages. Each instance
 * creates its own PushCallback at construction. That callback's onPushMessage logs the text and
 * forwards it to the subclass's processMessage, which is expected to build a PopupMessage and pass
 * it to the ProcessListener through onEntityReady. The static downloadBitmap gives subclasses a
 * retrying image fetch for the popup picture.
 */
package com.alvilin.common.notification.popup;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.alvilin.backend.PushMessageCallback;
import com.alvilin.common.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import app.display.scale.ScaleUtil;

public abstract class AbstractPushMsgProcessEntity {
    /**
     * Computed once per class load by scaling 200 through ScaleUtil, and passed as the size
     * argument to every image download.
     */
    protected static final int imageSize = ScaleUtil.scale(200);
    protected ProcessListener listener = null;
    protected String key = null;

    protected PushCallback callback = null;

    public interface ProcessListener {

        void onEntityReady(PopupMessage entity);
    }

    public AbstractPushMsgProcessEntity(String key, ProcessListener listener) {
        this.key = key;
        this.listener = listener;
        this.callback = new PushCallback();
    }

    public void stop() {

    }

    protected abstract void processMessage(String msg);

    protected abstract void reset();

    public final String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return true;
    }

    public final PushCallback getCallback() {
        return callback;
    }

    protected final class PushCallback extends PushMessageCallback.PushMessageCallbackStub {

        @Override
        public final void onPushCode(int code, String info) throws RemoteException {

        }

        @Override
        public final synchronized void onPushConnected() throws RemoteException {
            LogUtil.d("AbstractPushMsgProcessEntity", "AbstractPushMsgProcessEntity onConnected");
        }

        /**
         * Synchronized on the callback instance, so messages that reach one callback are handed to
         * processMessage one at a time, each only after the previous call returns.
         */
        @Override
        public final synchronized void onPushMessage(String msg)
                throws RemoteException {
            LogUtil.d("AbstractPushMsgProcessEntity", "AbstractPushMsgProcessEntity onReceiveMessage:" + msg);
            processMessage(msg);
        }

        @Override
        public final void onPushClear() throws RemoteException {

        }

    }

    /**
     * Returns null at once for an empty URL. Otherwise it makes up to three attempts and returns
     * the first bitmap with positive width and height. A null or zero-sized result, or an
     * exception (printed, then retried), uses up one attempt; after the third failure it returns
     * null.
     */
    public static Bitmap downloadBitmap(String picUrl) {
        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(picUrl)) {
            /* 图片下载尝试3次 */
            for (int i = 0; (i < 3); i++) {
                try {
                    // Thread.interrupted also clears the flag, and checking it before each attempt
                    // lets an interrupt from stop() end the retries early.
                    if (Thread.interrupted()) {
                        break;
                    }
                    bitmap = ImageUtils.getBitmapFromUrl(picUrl, 10 * 1000, imageSize);


                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        return bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
