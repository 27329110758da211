package com.alvilin.livevideo;

import android.content.Intent;
import android.view.View;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.livevideo.widget.HorizontalEllipsisControlView;

/**
 * Clicks in the search page's actor row: an actor opens that actor's page, "more" opens the list
 * of all matching actors.
 */
class ActorItemClickListener implements HorizontalEllipsisControlView.ItemClickListener {

    final SearchActivity activity;

    ActorItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        if (activity.mActorsData == null || position < 0 || position >= activity.mActorsData.size()) {
            return;
        }
        ActorSearchResult actor = activity.mActorsData.get(position);
        Intent intent = new Intent(activity, ActorDetailInfoActivity.class);
        intent.putExtra("intent.extra.actor_data", actor);
        intent.putExtra("entrance_type", "搜索");
        activity.mPauseForProgram = true;
        SystemUtil.startActivity(activity, intent);
    }

    @Override
    public void onMoreClick() {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.alvilin.livevideo.ActorsAllListActivity");
        intent.putParcelableArrayListExtra("intent.extra.actor_list", activity.mActorsData);
        intent.putExtra("intent.search_keyword", activity.mKeyWord);
        intent.putExtra("intent.extra.ACTOR_LIST_TOTAL", activity.mActorsNumber);
        intent.putExtra("intent.extra.CATEGORY_ID", activity.mCategory);
        SystemUtil.startActivity(activity, intent);
    }
}
