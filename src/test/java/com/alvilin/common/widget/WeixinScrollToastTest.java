package com.alvilin.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixinScrollToastTest {

    /** A chat without a head image opens the toast; the next chat, while it shows, loads its sender's. */
    @Test
    public void laterChatLoadsItsSendersIcon() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(screen);
        screen.setContentView(anchor);
        WeixinScrollToast.show(anchor, "Ann : hi", "");
        WeixinScrollToast.show(anchor, "Bob : hello", "http://127.0.0.1/bob.png");
        FrameLayout toast = (FrameLayout) WeixinScrollToast.instance.popupWindow.getContentView();
        assertEquals("http://127.0.0.1/bob.png", toast.findViewById(R.id.user_icon).getTag(ImageFetcher.TAG_URL_KEY));
        WeixinScrollToast.instance.popupWindow.dismiss();
        WeixinScrollToast.instance = null;
    }
}
