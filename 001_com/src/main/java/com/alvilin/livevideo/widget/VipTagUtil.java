/*
 * Decides from an item's id list whether it carries the VIP mark, and shows or hides a tag image
 * accordingly.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.data.IdListSource;

import java.util.List;

public final class VipTagUtil {

    public static boolean setVipTag(final ImageView tagView, final IdListSource item,
            boolean isSmall) {
        // A null view or item leaves the view as it is and returns false.
        boolean vipTagVisible = false;
        if (tagView != null && item != null) {
            if (isVip(item)) {
                vipTagVisible = true;
                tagView.setVisibility(View.VISIBLE);
                // isSmall picks the small or the big tag drawable.
                tagView.setImageResource(isSmall ? R.drawable.vip_tag_small
                        : R.drawable.vip_tag_big);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }

        return vipTagVisible;
    }

    public static boolean isVip(IdListSource item) {
        boolean vipTagVisible = false;
        List<Integer> vipTag = item.getIds();
        // Ids 1 or 2 count as VIP, and a null id list counts as not VIP. The item itself must not
        // be null.
        if (vipTag != null && vipTag.contains(Integer.valueOf(1))) {
            vipTagVisible = true;
        } else {
            vipTag = item.getIds();
            if (vipTag != null && vipTag.contains(Integer.valueOf(2))) {
                vipTagVisible = true;
            }
        }
        return vipTagVisible;
    }
}
