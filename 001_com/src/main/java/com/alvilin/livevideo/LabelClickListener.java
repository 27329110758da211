/*
 * Handles a click on a filter label whose view tag holds a RecommendItem. It saves the old
 * subtype, stores the clicked title and action on the activity, reports a page statistic and
 * points the controller at the item's url, then branches on the action. A second click on the
 * current label only re-runs filter or search. A new label with action "search", "total" or
 * "filter" goes to the matching activity method, and any other label resets the activity and runs
 * the tasks for its url. The clicked view is checked at the end, except when search or a repeated
 * click returns early.
 */
package com.alvilin.livevideo;

import android.view.View;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;
import com.alvilin.common.application.ServiceBindHelper;

class LabelClickListener implements View.OnClickListener {

    final ProgramListActivity activity;

    LabelClickListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views without a RecommendItem tag are ignored, so nothing is reported or changed for
        // them.
        RecommendList.RecommendItem subType = (RecommendList.RecommendItem) v.getTag();
        if (subType == null) {
            return;
        }
        activity.mSubTypeAction = subType.action;

        activity.mOldSubType = activity.mCurrentSubType;
        // set the subtype object
        activity.mCurrentSubType = subType.title;
        // notify the video list to reset pv event collector
        activity.resetCollectPVEvent();
        // collect subtype data
        StatisticEvent<String, Object> params = StatisticEventBuilder.buildPage(
                activity.mThisLabel, activity.mCurrentSubType);
        ServiceBindHelper.reportStat(params);

        activity.statisticsTagClicked(true);

        // The request tag follows every click, including a repeated click on the current label; it
        // is skipped only while no controller exists.
        if (activity.mController != null) {
            activity.mController.setRequestTag(subType.url);
        }

        // the same label is clicked again
        if (activity.mCurrentLabelListItem != null && activity.mCurrentLabelListItem.equals(subType)) {
            // Repeated click on the current label. A filter label calls clickFilter(true) only
            // when the adapter exists and is empty, otherwise clickFilter(false). A search label
            // opens search with this click's event path. No other state changes, and the view is
            // not re-checked.
            if ("filter".equals(subType.action)) {
                if (activity.mProgramAdapter != null && activity.mProgramAdapter.isEmpty()) {
                    activity.clickFilter(true);
                } else {
                    activity.clickFilter(false);
                }
            } else if ("search".equals(subType.action)) {
                activity.clickSearch(params.buildEventPath());
            }
            return;
        }
        // From here the clicked item is the current label, so clicking it again takes the
        // repeated-click branch above, which relies on equals.
        activity.mCurrentLabelListItem = subType;
        // Stays false for an empty or unrecognised action, which then falls through to the generic
        // load below; search returns before it matters.
        boolean dataLoaded = false;
        // not the same as the old type, load data
        if (StringUtil.isNotEmpty(subType.action)) {
            if (subType.action.equals("search")) {
                activity.clickSearch(params.buildEventPath());
                return;
            } else if (subType.action.equals("total")) {
                if (activity.mProgramScrollView != null) {
                    // Label state is the inverse of showTopRecommend, and the recommend strip
                    // scrolls only when top recommend is shown and the activity is not in touch
                    // mode.
                    activity.mProgramScrollView.setLabelState(!subType.showTopRecommend);
                }
                if (activity.mRecommendView != null) {
                    activity.mRecommendView.setScrollVisible(subType.showTopRecommend && !activity.mIsTouchMode);
                }
                activity.clickTotal();
                dataLoaded = true;
            } else if (subType.action.equals("filter")) {
                // Filter always sets label state true and hides the recommend scroll, whatever
                // showTopRecommend holds.
                if (activity.mProgramScrollView != null) {
                    activity.mProgramScrollView.setLabelState(true);
                }
                activity.clickFilter(true);
                dataLoaded = true;
                if (activity.mRecommendView != null) {
                    activity.mRecommendView.setScrollVisible(false);
                }
            }
        }

        // Generic path for labels without a handled action: the activity is reset to default
        // status before the label's url tasks run, so their results start from a clean state.
        if (!dataLoaded) {
            if (activity.mProgramScrollView != null) {
                activity.mProgramScrollView.setLabelState(!subType.showTopRecommend);
            }
            // user clicks to load another label, so reset all
            activity.changeToDefaultStatus();
            // process the task belong to this label
            activity.executeTagTasks(subType.url);
            if (activity.mRecommendView != null) {
                activity.mRecommendView.setScrollVisible(subType.showTopRecommend && !activity.mIsTouchMode);
            }
        }
        ((FilterLabelItemView) v).setChecked(true);
    }
}
