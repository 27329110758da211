/*
 * Forwards a click on one recommended item to the owning adapter's itemClickListener, with the
 * owner's source and extra read at click time. Nothing happens when no listener is set, and any
 * error thrown is printed.
 */
package com.alvilin.livevideo.adapter;

import android.view.View;

import com.alvilin.common.entity.livevideo.LiveVideoSection;

class RecommendClickListener implements View.OnClickListener {
    final LiveVideoSection.SectionItem item;
    final RecommendItemAdapter owner;

    RecommendClickListener(RecommendItemAdapter owner,
            LiveVideoSection.SectionItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if(owner.itemClickListener!=null){
            try {
                owner.itemClickListener.onRecommendItemClick(owner.source, item, owner.extra);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
