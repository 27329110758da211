/*
 * Orders LiveVideoSection objects by ascending position by subtracting positions; the fragment
 * passed to the constructor is not used.
 */
package com.alvilin.livevideo.fragment;

import com.alvilin.common.entity.livevideo.LiveVideoSection;

import java.util.Comparator;

class ItemOrderComparator implements Comparator {
    ItemOrderComparator(VideoRecommendFragment videoRecommendFragment) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return ((LiveVideoSection) lhs).getPosition() - ((LiveVideoSection) rhs).getPosition();
    }
}
