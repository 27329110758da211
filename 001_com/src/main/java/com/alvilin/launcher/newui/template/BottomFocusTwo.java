/*
 * Shows a two-line caption below a focused poster: a name, and a second line such as an episode
 * label or a score, filled from several kinds of media item. Views are found once in
 * onFinishInflate, so every other method must run after inflation. Each setDataByMe overload
 * ignores null input, pulls a title and a secondary string from its item and passes them toward
 * loadTextData. init resets both lines and the normal styling for reuse.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class BottomFocusTwo extends ScaleLayoutParamsLinearLayout implements TemplateMarker {
    private static final String TAG = "MyFavorBaseItemView";
    // 电视剧名字
    private TextView mTvFocusName;
    // 电视剧集数
    private TextView mTvFocusEpso;
    // 正下方的焦点图片背景
    private LinearLayout mRlFocus;

    public BottomFocusTwo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFocusTwo(Context context) {
        super(context);
    }

    public BottomFocusTwo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvFocusName = (TextView) findViewById(R.id.tv_bottom_name);
        mTvFocusEpso = (TextView) findViewById(R.id.tv_bottom_epso);
        mRlFocus = (LinearLayout) findViewById(R.id.rl_focus);

    }

    private void loadData(String name, String epso, boolean isVip) {
        loadTextData(name, epso);
    }

    private void loadTextData(String name, String epso) {
        // An empty name leaves the previous text in place, while an empty second line is hidden
        // with GONE so it takes no space.
        if (!TextUtils.isEmpty(name)){
            mTvFocusName.setText(name);
        }

        if (!TextUtils.isEmpty(epso)) {
            mTvFocusEpso.setVisibility(VISIBLE);
            mTvFocusEpso.setText(epso);
        } else {
            mTvFocusEpso.setVisibility(GONE);
        }
    }

    /**
     * Selects VIP or normal styling; either one changes the focus-area background and the color of
     * both text lines.
     */
    private void showBackground(boolean isVip) {
        if (isVip) {
            setVipBg();
        } else {
            setNormalBg();
        }
    }

    private void setNormalBg() {
        mRlFocus.setBackgroundResource(R.drawable.iv_focus_bg);
        mTvFocusName.setTextColor(getResources().getColor(R.color.gray_962C));
        mTvFocusEpso.setTextColor(getResources().getColor(R.color.gray_962C));
    }

    private void setVipBg() {
        mRlFocus.setBackgroundResource(R.drawable.iv_focus_vip_bg);
        mTvFocusName.setTextColor(getResources().getColor(R.color.orange_vip));
        mTvFocusEpso.setTextColor(getResources().getColor(R.color.orange_vip));

    }

    /**
     * 初始化缺省状态UI显示
     */
    public void init() {
        // Blanks both lines and restores the normal background and text colors.
        mTvFocusName.setText("");
        mTvFocusEpso.setText("");
        setNormalBg();
    }

    /**
     * A finished bookmark shows its tag, any other its subtitle; a null bookmark gives an empty
     * string.
     */
    private String getDesc(Bookmark book) {
        if (book != null) {
            if (book.isFinished()) {
                return book.tag;
            } else {
                return book.subtitle;
            }
        } else {
            return "";
        }
    }

    public void setDataByMe(Video video) {
        if (video == null) {
            return;
        }
        // The title goes in the name line and mark in the second line.
        loadTextData(video.title, video.mark);
    }

    public void setDataByMe(LiveVideoSection.SectionItem video) {
        if (video == null) {
            return;
        }
        // A section item shows its score in the second line.
        loadData(video.getTitle(), video.getScore(), false);
    }

    public void setDataByMe(DataHelper.DataWrapper dataWrapper) {
        if (dataWrapper == null) {
            return;
        }
        // Assumes the wrapper holds a non-null bookmark, because its image field is read before
        // getDesc checks for null.
        loadData(dataWrapper.getBookmark().image, getDesc(dataWrapper.getBookmark()), false);
    }
    public void setDataByMe(ModuleDetailBean video) {
        if (video == null) {
            return;
        }
        String color = video.getFocusColor();
        if(!TextUtils.isEmpty(color)){
            color.equals("1");
        }
        loadData(video.getTitle(), video.getMark(), false);
    }
    public void setDataByMe(ProgramInfo video) {
        if (video == null) {
            return;
        }
        loadData(video.title,video.mark, false);
    }
}
