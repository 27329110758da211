/*
 * Shows the result of a voice search. The intent carries JSON with the recognized text and a
 * nested request result, which is parsed into a list of videos. getDataString reads the extra and
 * either shows an error or posts MSG_PARSE_RESULT_STR to mHandler. parseDataString then sets
 * mIsResult and posts MSG_UPDATE_SEARCH_RESULT when the count is nonzero and MSG_UPDATE_RECOMMEND
 * otherwise. mIsResult, mTitleStr and the single shared mProgramAdapter carry state between
 * parsing, drawing, clicks and the next intent.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.account.parser.ItemListParser;
import app.account.parser.VideoInfoParser;
import app.display.scale.ScaleUtil;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.util.AnimationUtil;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livevideo.adapter.ProgramResultAdapter;
import com.alvilin.livevideo.program.model.ProgramSearchResult;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 语音搜索结果页面
 */
public class VoiceSearchResultActivity extends AlvilinActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "VoiceSearchResultActivity";

    private TextView mTitle;
    private SlideGridView mProgramList;
    private TextView mNoProgramText;
    private TextView mRecommendTitle;
    ProgramHorizontalListView mRecommendListView;
    String mDataStr;
    /**
     * True when the last parse found a nonzero count; it chooses which views fade out on a new
     * intent and which page name the click statistic uses.
     */
    private boolean mIsResult;
    /**
     * Recognized speech text from the JSON; shown in the title and sent as the keywords of the
     * click statistic.
     */
    private String mTitleStr;
    private String mTotalNum;
    private ProgramResultAdapter mProgramAdapter;

    static final int MSG_UPDATE_SEARCH_RESULT = 0;
    static final int MSG_UPDATE_RECOMMEND = 1;
    static final int MSG_PARSE_RESULT_STR = 100;

    private static final int NEW_INTENT_ANIMATION_DURATION = 300;

    /**
     * Bound to the main looper, so messages posted here are handled on the UI thread, where the
     * views may be touched.
     */
    private Handler mHandler = new ResultHandler(this, Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_search_result);

        mTitle = (TextView) findViewById(R.id.title);
        mProgramList = (SlideGridView) findViewById(R.id.programlist);

        // Row spacing is scaled on the vertical axis and column spacing on the horizontal axis, so
        // the grid gaps follow the screen scale.
        int rowSpace = ScaleUtil.scaleY((int) getResources().getDimension(R.dimen.search_result_vertical_spacing));
        int columnSpace = ScaleUtil.scaleX((int) getResources().getDimension(R.dimen.search_result_horizontal_spacing));
        mProgramList.setHorizontalSpacing(columnSpace);
        mProgramList.setVerticalSpacing(rowSpace);

        mRecommendListView = (ProgramHorizontalListView) findViewById(R.id.recommend_horizontal_view);
        mNoProgramText = (TextView) findViewById(R.id.no_program_text);
        mRecommendTitle = (TextView) findViewById(R.id.recommend_title);

        getDataString(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Clearing the adapter matters because setRecommendData attaches it to the recommend list
        // only when it creates a new one, so a leftover adapter would never reach that list.
        mProgramAdapter = null;
        mDataStr = null;
        mTitleStr = null;
        mTotalNum = null;
        
        // mIsResult still holds the previous screen's mode here, so only the views that were
        // showing fade out before the new data is read.
        if(mIsResult) {
            AnimationUtil.alphaOut(mProgramList, NEW_INTENT_ANIMATION_DURATION, null);
        } else {
            AnimationUtil.alphaOut(mNoProgramText, NEW_INTENT_ANIMATION_DURATION, null);
            AnimationUtil.alphaOut(mRecommendListView, NEW_INTENT_ANIMATION_DURATION, null);
            AnimationUtil.alphaOut(mRecommendTitle, NEW_INTENT_ANIMATION_DURATION, null);
        }
        getDataString(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        Intent intent = new Intent();
        intent.setAction("com.alvilin.voicecontroller.answer");
        intent.putExtra("answer_text", "");
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        Video program = (Video) parent.getItemAtPosition(position);
        LogUtil.t(TAG, "onItemClick:" + program.title);

        // Items whose categoryId is 0 are ignored entirely: no statistic is reported and nothing
        // opens.
        if (program.categoryId != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.pre_info",
                StatisticUtils.getChannelId(program.categoryId));
            bundle.putInt("position", position);

            // The page name follows mIsResult, so clicks in the result grid and the recommend list
            // are reported apart; program_id and keywords are added only when the event is not
            // null.
            StatisticEvent<String, Object> data
                    = StatisticEventBuilder.buildPage(
                    "语音搜索", mIsResult ? "搜索结果" : "影片推荐");
            ArrayList<HashMap<String, Object>> parentEvents = null;
            if (data != null) {
                parentEvents = data.buildEventPath();
                data.put("program_id", program.id);
                data.put("keywords", mTitleStr);
            }

            ServiceBindHelper.reportStat(data);

            if (parentEvents != null) {
                bundle.putSerializable("parent_events", parentEvents);
            }
            // The expand JSON is turned into a map so it can travel in the bundle as a
            // Serializable.
            JSONObject json = program.expand;
            if (json != null) {
                bundle.putSerializable("expand", JsonUtil.jsonObject2Map(json));
            }

            // A non-empty play URL goes straight to playback; only the program-info path receives
            // the bundle with position, statistics path and expand data.
            if (program.playInfo != null && StringUtil.isNotEmpty(program.playInfo.getUrl())) {
                ProgramUtil.openZonePlayActivity(this, program.playInfo.getUrl(), program.id);
            } else {
                ProgramUtil.openProgramInfoActivity(this, program,
                    bundle, "VoiceSearchResultActivity");
            }
        }
    }

    /**
     * An empty or missing extra shows the error text at once; otherwise parsing runs later from a
     * handler message rather than inline.
     */
    private void getDataString(Intent intent) {
        mDataStr = SystemUtil.getStringExtra(intent, "intent.extra.data");
        if (StringUtil.isEmpty(mDataStr)) {
            LogUtil.e(TAG, "get empty input string");
            showErrorMsg();
        } else {
            mHandler.sendEmptyMessage(MSG_PARSE_RESULT_STR);
        }
    }

    /**
     * Both top-level keys and the inner data array are required: if one is missing, the exception
     * is only printed, no update message is posted, and the screen keeps what it showed. Example:
     * count "12" sets mIsResult true and posts MSG_UPDATE_SEARCH_RESULT; count "0" or no count
     * posts MSG_UPDATE_RECOMMEND.
     */
    final void parseDataString(String dataStr) {
        if (StringUtil.isEmpty(dataStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            // 获取识别文字
            mTitleStr = jsonObject.getString("recognizerResultText");
            // The request result arrives as a string holding JSON, so it is parsed a second time
            // below.
            String requestResult = jsonObject.getString("requestResultText");
            // 解析结果Json
            JSONObject requestObject = new JSONObject(requestResult);
            // 获取总个数
            mTotalNum = requestObject.optString("count");
            // 解析节目数据
            JSONArray programArray = requestObject.getJSONArray("data");
            ItemList<Video> programs = (ItemList<Video>) new ItemListParser(new VideoInfoParser()).parse(programArray);

            ProgramSearchResult result = new ProgramSearchResult();
            result.programs = programs;

            if (StringUtil.isEmpty(mTotalNum) || mTotalNum.equals("0")) {
                mIsResult = false;
                Message msg = mHandler.obtainMessage(MSG_UPDATE_RECOMMEND, result);
                msg.sendToTarget();
            } else {
                mIsResult = true;
                Message msg = mHandler.obtainMessage(MSG_UPDATE_SEARCH_RESULT, result);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an HTML title in three colored parts: the quoted recognized text, a fixed label and
     * the count. Example: mTitleStr "abc" with num 3 gives “abc”搜索结果（共3部）. The count is the list
     * size or 0, never mTotalNum.
     */
    private void setTitleText(int num) {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("<font color='#ffbc46'>“").append(mTitleStr).append("”</font>");
        textBuilder.append("<font color='#eeeeee'>搜索结果</font>");
        textBuilder.append("<font color='#656565'>（共").append(num).append("部）</font>");
        String result = textBuilder.toString();
        mTitle.setText(Html.fromHtml(result));
    }

    /**
     * Serves both an empty intent extra and an empty result list; the recommend views are hidden
     * too, so only the failure text shows.
     */
    private void showErrorMsg() {
        /**
         * 逻辑错误界面处理
         */
        mProgramList.setVisibility(View.INVISIBLE);
        mRecommendTitle.setVisibility(View.INVISIBLE);
        mRecommendListView.setVisibility(View.INVISIBLE);
        mNoProgramText.setVisibility(View.VISIBLE);
        mNoProgramText.setText(R.string.reset_recommend_fail);
    }

    /**
     * A null or empty list falls back to the error screen. Otherwise the adapter is cleared and
     * refilled, attached to the grid again on every call, the title counts programs.size(), and
     * focus moves to the grid so key input lands there.
     */
    final void updateSearchResult(ItemList<Video> programs) {
        if (programs != null && !programs.isEmpty()) {
            if (mProgramAdapter == null) {
                mProgramAdapter = new ProgramResultAdapter(this, false);
            }
            mProgramList.setVisibility(View.VISIBLE);
            mNoProgramText.setVisibility(View.INVISIBLE);
            mRecommendTitle.setVisibility(View.INVISIBLE);
            mRecommendListView.setVisibility(View.INVISIBLE);
            // 设置点击事件
            mProgramList.setOnItemClickListener(this);

            mProgramAdapter.clearAll();
            mProgramAdapter.addPrograms(programs);
            mProgramList.setAdapter(mProgramAdapter);
            setTitleText(programs.size());
            mProgramList.requestFocus();
        } else {
            showErrorMsg();
        }
    }

    /**
     * A null or empty list does nothing here, unlike updateSearchResult, so the previous screen
     * stays. Adapter, divider spacing, shadow and click listener are wired to the recommend list
     * only when a new adapter is created.
     */
    public void setRecommendData(ItemList<Video> programs) {
        if (!CollectionUtil.isEmpty(programs)) {
            if (mProgramAdapter == null) {
                int numSpace = ScaleUtil.scaleX(getResources().getDimensionPixelSize(
                    R.dimen.tag_channel_list_space));
                mProgramAdapter = new ProgramResultAdapter(this, false);
                mRecommendListView.setAdapter(mProgramAdapter);
                mRecommendListView.setDividerWidth(numSpace);

                mRecommendListView.setDrawShadow(true);
                mRecommendListView.setShadowView(R.id.ll_recommend);
                
                // 设置点击事件
                mRecommendListView.setOnItemClickListener(this);
            }
            mProgramAdapter.clearAll();
            mProgramAdapter.addPrograms(programs);

            // The title shows a count of 0 while the no-program text and the recommend list are
            // both visible.
            setTitleText(0);
            mProgramList.setVisibility(View.INVISIBLE);
            mNoProgramText.setVisibility(View.VISIBLE);
            mRecommendTitle.setVisibility(View.VISIBLE);
            mRecommendListView.setVisibility(View.VISIBLE);
            mRecommendListView.setSelection(0);
            runOnUiThread(new RecommendShowRunnable(this));
        }
    }
}
