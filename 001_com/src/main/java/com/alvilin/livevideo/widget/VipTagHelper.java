/*
 * Shows a VIP badge image when VideoAccountCenter.containsVipFlag accepts the given list of VIP
 * type ids, using a small or big drawable, and hides the image otherwise. Each public method
 * delegates to one private method and differs only in the size flag or in taking the list from a
 * Video.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.livevideo.R;

import com.alvilin.common.api.impl.types.Video;

import java.util.List;

public final class VipTagHelper {
    public static boolean showSmallVipTag(ImageView mVipTag, List<Integer> vipTypes) {
        return applyVipTag(mVipTag, vipTypes, true);
    }
    
    public static boolean showBigVipTag(ImageView mVipTag, List<Integer> vipTypes) {
        return applyVipTag(mVipTag, vipTypes, false);
    }
    
    /**
     * The tag of a video from its tag ids; isSmallTag picks the small drawable.
     */
    public static boolean showVipTag(ImageView mVipTag, Video video, boolean isSmallTag) {
        // The video must be non-null, because its vipTypes field is read directly.
        return applyVipTag(mVipTag, video.vipTypes, isSmallTag);
    }

    private static boolean applyVipTag(ImageView mVipTag, List<Integer> vipTypes, boolean isSmallTag) {
        boolean ret = false;
        // A null image view is skipped, and the result stays false.
        if(mVipTag != null) {
            if(VideoAccountCenter.containsVipFlag(vipTypes)) {
                mVipTag.setVisibility(View.VISIBLE);
                mVipTag.setImageResource(isSmallTag ? R.drawable.vip_tag_small : R.drawable.vip_tag_big);
                ret = true;
            } else {
                // The badge is hidden without taking layout space, and false is returned.
                mVipTag.setVisibility(View.GONE);
            }
        }
        return ret;
    }
}
