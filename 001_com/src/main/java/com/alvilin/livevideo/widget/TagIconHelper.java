package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.ImageView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.livevideo.R;

import java.util.List;

public class TagIconHelper {

    /**
     * Shows the regular VIP icon when the tags carry the VIP flag, hides the view otherwise.
     */
    public static boolean showTagIcon(ImageView view, List<Integer> tagIds) {
        return applyTagIcon(view, tagIds, false);
    }

    /**
     * Shows the alternative VIP icon when the tags carry the VIP flag, hides the view otherwise.
     */
    public static boolean showAltTagIcon(ImageView view, List<Integer> tagIds) {
        return applyTagIcon(view, tagIds, true);
    }

    /**
     * Returns true only when the icon is shown; callers use false to fall back to a text tag. A
     * null view returns false and nothing changes, even when the tags carry the VIP flag.
     */
    private static boolean applyTagIcon(ImageView view, List<Integer> tagIds,
            boolean useAltVIPIcon) {
        if (view != null) {
            boolean isVip = VideoAccountCenter.containsVipFlag(tagIds);
            if (isVip) {
                view.setVisibility(View.VISIBLE);
                if (useAltVIPIcon) {
                    view.setImageResource(R.drawable.vip_play_icon_richman_);
                } else {
                    view.setImageResource(R.drawable.play_vip);
                }
                return true;
            } else {
                // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
                view.setVisibility(View.GONE);
            }
        }
        return false;
    }
}
