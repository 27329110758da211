/*
 * Handler on the given Looper that applies loaded data to ProgramReplaceActivity by message code:
 * 1 for search results, 2 for a search UI refresh, 3 for category labels, 5 for recommendation
 * data. It works directly on the activity's mHolder, mTopLinear, mController and
 * mCategoryController fields.
 */
package com.alvilin.livevideo.newprogramlist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.controller.ProgramListController;
import com.alvilin.livevideo.program.model.ProgramSearchResult;
import com.alvilin.livevideo.program.model.RecommendList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ReplaceActivityHandler extends Handler {
    final ProgramReplaceActivity activity;

    ReplaceActivityHandler(ProgramReplaceActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int type = msg.what;
        switch (type) {
            case 1: // 搜索结果
                // Any other obj, null included, clears the results through
                // updateSearchResult(null) and leaves totalCount unchanged.
                if (msg.obj instanceof ProgramSearchResult) {
                    ProgramSearchResult result = (ProgramSearchResult)msg.obj;
                    this.activity.updateSearchResult(result.programs);
                    activity.mHolder.totalCount = result.count;
                    this.activity.mTopLinear.setOtherInfo(activity.mHolder.totalCount);
                } else {
                    this.activity.updateSearchResult(null);
                }
                break;
            case 2: // 刷新搜索界面
                // The obj must be a JSONObject or null, or the cast throws.
                JSONObject json = (JSONObject)msg.obj;
                this.activity.refreshSearchUi(json);
                break;
            case 3: // 分类标签
                RecommendList filterList = null;
                // Network labels are saved locally under the holder's categoryId. Without them,
                // the labels are parsed back from that saved copy.
                if (msg.obj instanceof RecommendList) {
                    Log.d("ProgramReplaceActivity", "Label list is refreshed by network content and save to local file");
                    filterList = (RecommendList)msg.obj;
                    activity.getController().saveLabelList(activity, activity.mHolder.categoryId, filterList.json);
                } else {
                    Log.d("ProgramReplaceActivity", "Label list is refreshed by local content");

                    ProgramListController controller = activity.mController;
                    filterList = RecommendList.parse(controller.getLabelList(activity, activity.mHolder.categoryId));
                }

                // When no label list can be obtained, the search results are cleared instead.
                if (filterList != null) {
                    ArrayList<RecommendList.RecommendItem> labels = filterList.items;
                    // setCategories also fires the initial category callbacks.
                    this.activity.mCategoryController.setCategories(labels);
                } else {
                    LogUtil.w("ProgramReplaceActivity", "can not get filter datas >>>>>");
                    this.activity.updateSearchResult(null);
                }
                break;
            case 5: // 推荐位数据
                // The raw List is stored as is. This case falls through into the empty default.
                this.activity.mRecommendData = (List)msg.obj;
                Log.i("ProgramReplaceActivity", "接收到了推荐位数据-->" + (this.activity.mRecommendData == null ? false : true));
            default:
        }
    }
}
