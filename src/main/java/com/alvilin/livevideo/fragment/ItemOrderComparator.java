package com.alvilin.livevideo.fragment;

import com.alvilin.common.entity.livevideo.LiveVideoSection;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be LiveVideoSection, or the casts throw ClassCastException.
 * The constructor argument is ignored.
 */
class ItemOrderComparator implements Comparator {
    ItemOrderComparator(VideoRecommendFragment videoRecommendFragment) {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Orders ascending by getPosition(), e.g. positions 3 and 7 give -4, so 3 sorts first.
        return ((LiveVideoSection) obj1).getPosition() - ((LiveVideoSection) obj2).getPosition();
    }
}
