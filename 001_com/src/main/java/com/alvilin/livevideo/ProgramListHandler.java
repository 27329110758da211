/*
 * Applies results to ProgramListActivity on the looper it is given, choosing the action by message
 * code: 1 search results and page count, 2 a search UI refresh from JSON, 3 the label list, 4 the
 * end of fast-forward mode, 5 recommended programs. For the label list, a RecommendList received
 * in the message is saved locally; otherwise the stored copy is parsed. The first label then
 * becomes current, sets the request tag and decides between running tag tasks and selecting
 * "total". Any exception during handling is printed and swallowed.
 */
package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.program.model.ProgramSearchResult;
import com.alvilin.livevideo.program.model.RecommendList;

import java.util.List;

import org.json.JSONObject;

class ProgramListHandler extends Handler {

    final ProgramListActivity activity;

    ProgramListHandler(ProgramListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        RecommendList tagList;
        try {
            switch (msg.what) {
                case 1: // search result
                    // Any other obj, null included, clears the results through
                    // updateSearchResult(null); the count is stored in the holder and then shown
                    // in the top bar.
                    if (msg.obj instanceof ProgramSearchResult) {
                        ProgramSearchResult result = (ProgramSearchResult) msg.obj;
                        activity.updateSearchResult(result.programs);
                        activity.mHolder.pageCount = result.count;
                        activity.mTopLinear.setOtherInfo(activity.mHolder.pageCount);
                    } else {
                        activity.updateSearchResult(null);
                    }
                    return;
                case 2: // refresh search ui
                    activity.refreshSearchUi((JSONObject) msg.obj);
                    return;
                case 3: // label list
                    // A RecommendList in the message is fresh content; its JSON is saved under the
                    // category id so that a later message without one can parse it from the stored
                    // copy.
                    if (msg.obj instanceof RecommendList) {
                        Log.d("ProgramListActivity", "Label list is refreshed by network content and save to local file");
                        tagList = (RecommendList) msg.obj;
                        activity.getController().saveLabelList(activity, activity.mHolder.categoryId, tagList.json);
                    } else {
                        Log.d("ProgramListActivity", "Label list is refreshed by local content");
                        tagList = RecommendList.parse(activity.getController().getLabelList(activity, activity.mHolder.categoryId));
                    }
                    // With no label list, the results are cleared and nothing else is set up.
                    if (tagList == null) {
                        LogUtil.w("ProgramListActivity", "can not get filter datas >>>>>");
                        activity.updateSearchResult(null);
                        return;
                    }
                    // The VIP button is shown when the VIP type is non-zero or the flag is set;
                    // this code never hides it.
                    if (activity.mVipType != 0 || activity.mShowVipButton) {
                        activity.mVipButton.setVisibility(View.VISIBLE);
                    }
                    activity.mFilterLabelsLayout.setFilterLabelDatas(tagList.items);
                    activity.mCurrentLabelListItem = activity.mFilterLabelsLayout.getFirstLabelListItem();
                    if (activity.mCurrentLabelListItem != null) {
                        activity.mCurrentSubType = activity.mCurrentLabelListItem.title;
                        activity.statisticsTagClicked(false);
                        // The request tag is set only when mController is non-null, and
                        // recommended programs are requested only outside touch mode.
                        if (!(activity.mController == null || activity.mController == null)) {
                            activity.mController.setRequestTag(activity.mCurrentLabelListItem.url);
                            if (!activity.mIsTouchMode) {
                                activity.mController.requestRecommendPrograms(activity.mHolder.categoryId);
                            }
                        }
                        if (activity.mProgramScrollView != null) {
                            activity.mProgramScrollView.setLabelState(!activity.mCurrentLabelListItem.showTopRecommend);
                        }
                        String currentTagAction = activity.mCurrentLabelListItem.action;
                        // A null action, or any action other than "total" and "filter", runs the
                        // tag tasks for the label's url; for example "filter" goes to clickTotal
                        // instead.
                        if (currentTagAction == null || (
                                !currentTagAction.equals("total") &&
                                        !activity.mCurrentLabelListItem.action.equals("filter"))) {
                            activity.executeTagTasks(activity.mCurrentLabelListItem.url);
                            return;
                        } else {
                            activity.clickTotal();
                            return;
                        }
                    }
                    // When the filter layout has no first label, the "total" selection is used.
                    activity.clickTotal();
                    return;
                case 5: // recommend programs
                    // While the program list is empty, the recommendations are only kept in
                    // mRecommendData instead of being shown.
                    if (activity.mProgramList.getCount() == 0) {
                        activity.mRecommendData = (List) msg.obj;
                        return;
                    } else {
                        activity.setRecommendProgram((List) msg.obj);
                        return;
                    }
                case 4: // end fast forward
                    activity.endFastForwardMode();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
