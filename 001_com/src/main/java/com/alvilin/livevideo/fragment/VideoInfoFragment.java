/*
 * Shows the detail panel for one program: a title line with subtitle and rating, an intro text,
 * two artist tabs, play and favourite buttons, and a set of purchase-related buttons. Those
 * buttons are inflated from ViewStubs only when first needed. The host is expected to call
 * setContentData and then checkAndSetVipView. An integer style code then decides which single
 * purchase button is visible. A click on the intro opens a scrollable detail panel inside the
 * fragment. Other button clicks and artist-tab clicks go to the host activity when it implements
 * InfoController. Views that come from stubs stay null until first shown, so every hide and price
 * setter checks for null first.
 */
package com.alvilin.livevideo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvilin.account.VipPriceConfig;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ActionEntry;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.controller.InfoController;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.livevideo.widget.BookmarkBtn;
import com.alvilin.livevideo.widget.ProgramInfoTvodNotVipView;
import com.alvilin.livevideo.widget.ProgramInfoTvodPayView;
import com.alvilin.livevideo.widget.ProgramInfoTvodVoucherView;
import com.alvilin.livevideo.widget.ProgramTabView;
import shared.util.text.helper.LogHelper;
import app.display.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for clicks on its own buttons and on the artist tabs, and routes each click either to
 * the intro detail panel or to the host controller.
 */
public class VideoInfoFragment extends Fragment implements View.OnClickListener, ProgramTabView.OnTabItemClickListener {

    private static final String TAG = "VideoInfoFragment";

    private TextView mTitle;

    private TextView mSubTitle;

    private ProgramTabView mTab1;

    private ProgramTabView mTab2;

    TextView mIntro;

    View mIntroArrow;

    private BookmarkBtn mFavBtn;

    private TextView mPlayBtn;

    private TextView mTrailerBtn;

    private StateGradientTextView mPriceView;

    ScrollView mProgramIntroScrollView;

    private LinearLayout mProgramIntroDetailLayout;

    private View mBuyBtn;

    private StateGradientTextView mRating;

    /**
     * Each stub can be inflated only once, because inflating removes it from its parent. For that
     * reason each show method keeps the inflated view in its own field and inflates again only
     * while that field is null.
     */
    private ViewStub mVSRating;
    private ViewStub mVSDetail;
    private ViewStub mVSBuyVip;
    private ViewStub mVSTrailer;
    private ViewStub mVSTvodOfVoucher;
    private ViewStub mVSTvodOfNotVip;
    private ViewStub mVSTvodOfPay;

    private TextView mInfoText;
    private StateGradientTextView mEffectiveTime;
    private View mParentEffectiveTime;
    private ViewStub mVSEffectiveTime;
    /**
     * Kept so onDestroyView can detach it from the detail scroll view's observer. It is set only
     * once the detail panel has been inflated.
     */
    private android.view.ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private ProgramInfoTvodPayView mTvodOfPayBtn;
    private ProgramInfoTvodVoucherView mTvodOfVoucherBtn;
    private ProgramInfoTvodNotVipView mTvodOfNotVipBtn;

    private Context mContext;
    /**
     * Flags flipped by changePositiveState and changedNegativeState. After either method returns,
     * at most one of them is true.
     */
    private boolean mIsPositived = false;
    private boolean mIsNegatived = false;
    /**
     * Null when the attached activity does not implement InfoController. In that case button and
     * tab clicks are dropped.
     */
    private InfoController mController;
    /**
     * The last intro text passed to setContentData. It is copied into the detail panel each time
     * that panel is opened.
     */
    private String mIntroInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the always-present views are looked up here. Views behind the stubs are resolved
        // later, when their show method first inflates them.
        View v = inflater.inflate(R.layout.program_info, container, false);
        mTitle = (TextView) v.findViewById(R.id.title);
        mSubTitle = (TextView) v.findViewById(R.id.sub_title);
        mTab1 = (ProgramTabView) v.findViewById(R.id.program_tab_1);
        mTab2 = (ProgramTabView) v.findViewById(R.id.program_tab_2);
        mIntro = (TextView) v.findViewById(R.id.intro);
        mPlayBtn = (TextView) v.findViewById(R.id.fullscreen_btn);
        mFavBtn = (BookmarkBtn) v.findViewById(R.id.favourite_btn);

        mVSRating = (ViewStub) v.findViewById(R.id.vs_rating);
        mVSDetail = (ViewStub) v.findViewById(R.id.vs_detail);
        mVSBuyVip = (ViewStub) v.findViewById(R.id.vs_buy_vip);
        mVSTrailer = (ViewStub) v.findViewById(R.id.vs_trailer);
        mVSTvodOfVoucher = (ViewStub) v.findViewById(R.id.vs_tvod_of_voucher);
        mVSTvodOfPay = (ViewStub) v.findViewById(R.id.vs_tvod_of_pay);
        mVSTvodOfPay = (ViewStub) v.findViewById(R.id.vs_tvod_of_pay);
        mVSEffectiveTime = (ViewStub) v.findViewById(R.id.vs_effective_time);
        mVSTvodOfNotVip = (ViewStub) v.findViewById(R.id.vs_tvod_of_not_vip);

        // Trailer, buy and purchase buttons get this listener when they are shown, not here,
        // because they do not exist until inflated.
        mPlayBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        mIntro.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setRating, which returns false without touching the rating when this is still
        // null.
        mContext = activity;
        if (activity instanceof InfoController) {
            mController = (InfoController) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private ViewTreeObserver.OnGlobalLayoutListener mIntroTextLayoutListener = new IntroLayoutListener(this);

    /**
     * 
     * 描述：设置节目数据.
     * @param video the program detail data for current program
     */
    public void setContentData(Video video, int episodeCount, boolean requestFocus, boolean isFree,
            int requestedVideoStyle) {
        // A null video changes nothing, so whatever content was shown before stays on screen.
        if (video == null) {
            return;
        }

        setTitleLine(video, episodeCount);

        // 设置简介
        mIntroInfo = video.intro;
        // The tabs are only updated when the subtitle list has entries. With an empty or null list
        // they keep the data from an earlier call.
        if (video.subtitles != null && !video.subtitles.isEmpty()) {
            mTab1.setData(video.subtitles.get(0));
            ActionEntry secondTab = video.subtitles.size() > 1 ? video.subtitles.get(1) : null;
            if (secondTab != null) {
                // The second entry's action is blanked before it is bound. This mutates the shared
                // ActionEntry object inside the video's list.
                secondTab.action = "";
                mTab2.setData(secondTab);
            }
        }
        // INVISIBLE rather than GONE keeps the intro's space in the layout when the text is empty.
        if (StringUtil.isNotEmpty(video.intro)) {
            mIntro.getViewTreeObserver().addOnGlobalLayoutListener(mIntroTextLayoutListener);
            mIntro.setText(video.intro);
            mIntro.setVisibility(View.VISIBLE);
            mIntro.setFocusable(true);
        } else {
            mIntro.setVisibility(View.INVISIBLE);
        }
        initFavText(video.isVip());
    }

    /**
     * Makes play and favourite visible and applies the purchase button set for the style code.
     * When the video is VIP, it also recolours the play button and then picks the trailer
     * visibility and which button gets focus.
     */
    public void checkAndSetVipView(Video video, boolean requestFocus, boolean isVipVideo, boolean isFreeTrialMode,
            int requestedVideoStyle) {
        if (video == null) {
            return;
        }
        mFavBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        showButtonStytle(requestedVideoStyle);
        if (isVipVideo) {
            changedVipState();
            // In free trial mode the trailer is always hidden and focus goes to play, whatever
            // tryTime is.
            if (isFreeTrialMode) {
                hideTrailerBtn();
                requestFocusAfterCheckAndSet(requestFocus, mPlayBtn);
            } else {
                if (video.hasEpisodes()) {
                    showTrailerBtn();
                } else {
                    hideTrailerBtn();
                }
                // Focus goes to play when tryTime is above 0, otherwise to the buy button. A
                // buy button that was never inflated is null and is skipped.
                requestFocusAfterCheckAndSet(requestFocus, video.tryTime > 0 ? mPlayBtn : mBuyBtn);
            }
        } else {
            hideTrailerBtn();
            mPlayBtn.requestFocus();
            requestFocusAfterCheckAndSet(requestFocus, mPlayBtn);
        }
    }

    /**
     * Does nothing when focus was not asked for, or when the target button was never inflated.
     */
    private void requestFocusAfterCheckAndSet(boolean requestFocus, View btn) {
        if (!requestFocus || btn == null) {
            return;
        }
        btn.requestFocus();
    }

    /**
     * Lets the host take the intro out of the focus chain. setContentData makes it focusable again
     * whenever it has text.
     */
    public void disableFocus() {
        if (mIntro != null) {
            mIntro.setFocusable(false);
        }
    }

    /**
     * Shows at most one of the purchase-style buttons and hides all the others. For example, 7
     * shows the pay button, 2019 the not-VIP pay button, 9 the effective-time button and 4 the
     * voucher button. Both 5 and 6 show the buy button, while 10 and any unlisted code hide them
     * all.
     */
    private void showButtonStytle(int requestedVideoStyle) {
        switch (requestedVideoStyle) {
        case 5:
        case 6:
            showBuyBtn();
            hidePurchaseBtn();
            hideUseCouponBtn();
            hideEffectiveTimeBtn();
            hideTvodNotVipBtn();
            break;
        case 7:
            showPurchaseBtn();
            hideBuyBtn();
            hideUseCouponBtn();
            hideEffectiveTimeBtn();
            hideTvodNotVipBtn();
            break;
        case 2019:
            showTvodNotVipBtn();
            hideBuyBtn();
            hideUseCouponBtn();
            hidePurchaseBtn();
            hideEffectiveTimeBtn();
            break;
        case 9:
            showEffectiveTimeBtn();
            hideBuyBtn();
            hidePurchaseBtn();
            hideUseCouponBtn();
            hideTvodNotVipBtn();
            break;
        case 4:
            showUseVoucherBtn();
            hideBuyBtn();
            hidePurchaseBtn();
            hideEffectiveTimeBtn();
            hideTvodNotVipBtn();
            break;
        case 10:
        default:
            hideBuyBtn();
            hidePurchaseBtn();
            hideUseCouponBtn();
            hideEffectiveTimeBtn();
            hideTvodNotVipBtn();
            break;
        }
    }

    /**
     * Each hide method is a no-op until its view has been inflated, so hiding a button that was
     * never shown is allowed.
     */
    private void hideTvodNotVipBtn() {
        if (mTvodOfNotVipBtn != null) {
            mTvodOfNotVipBtn.setVisibility(View.GONE);
        }
    }

    private void hideEffectiveTimeBtn() {
        if (mParentEffectiveTime != null) {
            mParentEffectiveTime.setVisibility(View.GONE);
        }
    }

    private void hideBuyBtn() {
        if (mBuyBtn != null) {
            mBuyBtn.setVisibility(View.GONE);
        }
    }

    private void hideRating() {
        if (mRating != null) {
            mRating.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the subtitle and rating, then picks the title length limit. The limit is 10 by default.
     * For 2: 10 with a Chinese name, 12 without, and 2 more when no rating is shown, so 12 or 14.
     * Otherwise: 9 with verbose info text; with only info text, 9 when videoNum is 3, else 10; with
     * neither, 13.
     */
    private void setTitleLine(Video video, int videoNum) {
        // An empty title returns before anything is set, so the title, subtitle and rating
        // keep their earlier content.
        if (StringUtil.isEmpty(video.title)) {
            return;
        }

        int maxNameSize = 10;
        switch (videoNum) {

        // Only the two-episode layout shows a rating. Every other count hides it below.
        case 2:
            if (StringUtil.isNotEmpty(video.chineseName)) {
                // Prefixes the name with a middle dot and a space, so a name "X" shows as "· X".
                mSubTitle.setText(String.format("\u00B7 %s", video.chineseName));
            } else {
                maxNameSize = 12;
                mSubTitle.setText("");
            }

            // The empty branch leaves the limit unchanged when a rating is visible. When there is
            // no rating, the two extra characters use the space the rating would have taken.
            if (setRating(video.rating)) {
            } else {
                maxNameSize += 2;
            }
            break;
        default:
            if (StringUtil.isNotEmpty(video.verboseInfoText)) {
                maxNameSize--;
                mSubTitle.setText(String.format("\u00B7 %s", video.verboseInfoText));

            } else {
                if (StringUtil.isNotEmpty(video.infoText)) {
                    if (videoNum == 3) {
                        maxNameSize--;
                    }
                    mSubTitle.setText(String.format("\u00B7 %s", video.infoText));
                } else {
                    maxNameSize = 13;
                    mSubTitle.setText("");
                }

            }
            hideRating();
            break;
        }

        LogHelper.d("set title ems:", maxNameSize, TAG);

        showTitleText(maxNameSize, video.title);
    }

    /**
     * Ellipsizes by character count, not by measured width. For example, "ABCDEFGHIJKL" with limit
     * 10 becomes "ABCDEFGHIJ...".
     */
    private void showTitleText(int maxNameSize, String title) {
        if (title.length() > maxNameSize) {
            mTitle.setText(title.substring(0, maxNameSize) + "...");
        } else {
            mTitle.setText(title);
        }
    }

    /**
     * Returns true only when a rating is actually displayed. setTitleLine uses that result to size
     * the title.
     */
    private boolean setRating(float rating) {
        // Inflates the rating stub first, so the null check below only fails if that inflation
        // threw.
        showRating();
        if (mRating == null || mContext == null) {
            return false;
        }
        // Ratings under 0.01, including 0 and negatives, count as absent. INVISIBLE keeps the
        // slot's width while reporting no rating.
        if (rating < 0.01F) {
            mRating.setVisibility(View.INVISIBLE);
            return false;
        }
        mRating.setText(String.format("%1.1f", rating));

        // The rating is rendered with one decimal, with the character at index 2 set in a smaller
        // font. For 8.3 the text "8.3" becomes "8." followed by a small "3".
        String ratingText = String.format("%1.1f", rating);
        StringBuilder sb = new StringBuilder();
        sb.append(ratingText.substring(0, 2));
        sb.append("<font><small>");
        sb.append(ratingText.charAt(2));
        sb.append("</small></font>");

        mRating.setText(Html.fromHtml(sb.toString()));
        mRating.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * The price setters and showLifeTime only reach views already inflated by showButtonStytle.
     * Values set before checkAndSetVipView has shown the matching button are dropped.
     */
    public void showTvodNotVipText(String currentPrice, String originPrice) {
        if (mTvodOfNotVipBtn != null) {
            mTvodOfNotVipBtn.setPrice(currentPrice, originPrice);
        }
    }

    public void showTvodPayPriceText(String currentPrice, String originPrice) {
        if (mTvodOfPayBtn != null) {
            mTvodOfPayBtn.setPrice(currentPrice, originPrice);
        }
    }

    public void showTvodVoucherText(String voucherCount) {
        if (mTvodOfVoucherBtn != null) {
            mTvodOfVoucherBtn.setVoucherCount(voucherCount);
        }
    }

    public void showLifeTime(String description) {
        if (mEffectiveTime != null) {
            mEffectiveTime.setText(description);
        }
    }

    /**
     * Colours the range from the start of the first digit run to the end of the last one,
     * including the text between them. For "ep 12 of 40", characters 3 to 11 ("12 of 40") get the
     * key-word colour.
     */
    private void showInfoText(String info) {

        String patternStr = "\\d+";
        Pattern p = Pattern.compile(patternStr);
        Matcher matcher = p.matcher(info);
        int findIndexStart = -1, findIndexEnd = -1;
        while (matcher.find()) {
            if (findIndexStart == -1) {
                findIndexStart = matcher.start();
            }
            findIndexEnd = matcher.end();
        }
        if (findIndexStart != -1 && findIndexEnd != -1) {
            SpannableString sp = new SpannableString(info);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_key_word)), findIndexStart,
                    findIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSubTitle.setText(sp);
        } else {
            mSubTitle.setText(info);
        }
    }

    /**
     * Picks between two pairs of strings, one for the unselected state and one for the selected
     * state, depending on whether the video is VIP.
     */
    private void initFavText(boolean isVip) {
        if (isVip) {
            mFavBtn.setText(R.string.fav_vip_tip, R.string.fav_vip_selected);
        } else {
            mFavBtn.setText(R.string.fav_tip, R.string.fav_selected);
        }
    }

    /**
     * Callable before onCreateView, when the button does not exist yet, in which case it does
     * nothing.
     */
    public void setFaved(boolean faved) {
        if (mFavBtn == null) {
            return;
        }
        mFavBtn.setFaved(faved);
    }

    public boolean isFavSelected() {
        return mFavBtn.isSelected();
    }

    /**
     * If inflation or the lookup throws, the outer catch leaves the button hidden or uninflated. A
     * later focus request then skips a null mBuyBtn.
     */
    private void showBuyBtn() {
        try {
            if (mBuyBtn == null) {
                mBuyBtn = mVSBuyVip.inflate();
            }
            mPriceView = (StateGradientTextView) mBuyBtn.findViewById(R.id.buy_btn_price);
            // Default price text, used when the online parameter is missing, empty, or fails to
            // parse.
            String price = "\uffe530";

            // Catching Throwable keeps a malformed JSON config, or any other failure while reading
            // it, from stopping the button being shown. The default price is shown instead.
            try {
                String priceConfig = OnlineParamsLoader.getString("vip_price_config", null);
                if (!StringUtil.isEmpty(priceConfig)) {
                    VipPriceConfig config = (new Gson()).fromJson(priceConfig, VipPriceConfig.class);
                    if (config != null) {
                        price = config.getPrice();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mPriceView.setText(price);
            mBuyBtn.setVisibility(View.VISIBLE);
            mBuyBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTrailerBtn() {
        try {
            if (mTrailerBtn == null) {
                mTrailerBtn = (TextView) mVSTrailer.inflate();
            }
            mTrailerBtn.setVisibility(View.VISIBLE);
            mTrailerBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTrailerBtn() {
        if (mTrailerBtn != null) {
            mTrailerBtn.setVisibility(View.GONE);
        }
    }

    private void showPurchaseBtn() {
        try {
            if (mTvodOfPayBtn == null) {
                mTvodOfPayBtn = (ProgramInfoTvodPayView) mVSTvodOfPay.inflate();
            }
            mTvodOfPayBtn.setVisibility(View.VISIBLE);
            mTvodOfPayBtn.setOnClickListener(this);
            // Focus moves to the newly shown button only when another purchase-style view held it.
            // This hands focus over from the button the style switch is hiding.
            if (isHasFocusView(mTvodOfPayBtn)) {
                mTvodOfPayBtn.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUseVoucherBtn() {
        try {
            if (mTvodOfVoucherBtn == null) {
                mTvodOfVoucherBtn = (ProgramInfoTvodVoucherView) mVSTvodOfVoucher.inflate();
            }
            mTvodOfVoucherBtn.setVisibility(View.VISIBLE);
            mTvodOfVoucherBtn.setOnClickListener(this);
            if (isHasFocusView(mTvodOfVoucherBtn)) {
                mTvodOfVoucherBtn.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEffectiveTimeBtn() {
        try {
            if (mParentEffectiveTime == null) {
                mParentEffectiveTime = mVSEffectiveTime.inflate();
                mEffectiveTime = (StateGradientTextView) mParentEffectiveTime.findViewById(R.id.btn_effective_time);
            }
            mParentEffectiveTime.setVisibility(View.VISIBLE);
            mParentEffectiveTime.setOnClickListener(this);
            if (isHasFocusView(mParentEffectiveTime)) {
                mParentEffectiveTime.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTvodNotVipBtn() {
        try {
            if (mTvodOfNotVipBtn == null) {
                mTvodOfNotVipBtn = (ProgramInfoTvodNotVipView) mVSTvodOfNotVip.inflate();
            }
            mTvodOfNotVipBtn.setVisibility(View.VISIBLE);
            mTvodOfNotVipBtn.setOnClickListener(this);
            if (isHasFocusView(mTvodOfNotVipBtn)) {
                mTvodOfNotVipBtn.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when one of the pay, voucher, not-VIP or effective-time views, other than the
     * one passed in, currently has focus.
     */
    public boolean isHasFocusView(View viewRequesting) {
        if (viewRequesting != mVSTvodOfNotVip && mTvodOfNotVipBtn != null && mTvodOfNotVipBtn.isFocused()) {
            return true;
        }
        if (viewRequesting != mTvodOfVoucherBtn && mTvodOfVoucherBtn != null && mTvodOfVoucherBtn.isFocused()) {
            return true;
        }
        if (viewRequesting != mTvodOfPayBtn && mTvodOfPayBtn != null && mTvodOfPayBtn.isFocused()) {
            return true;
        }
        if (viewRequesting != mEffectiveTime && mEffectiveTime != null && mEffectiveTime.isFocused()) {
            return true;
        }
        return false;
    }

    private void hidePurchaseBtn() {
        if (mTvodOfPayBtn != null) {
            mTvodOfPayBtn.setVisibility(View.GONE);
        }
    }

    private void hideUseCouponBtn() {
        if (mTvodOfVoucherBtn != null) {
            mTvodOfVoucherBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves mRating null when inflation throws, and setRating then reports that no rating is
     * shown.
     */
    private void showRating() {
        try {
            if (mRating == null) {
                mRating = (StateGradientTextView) mVSRating.inflate();
            }
            mRating.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the trailer and buy buttons are hidden. The play button keeps its VIP styling.
     */
    public void onBuyVipSuccess() {
        hideTrailerBtn();
        hideBuyBtn();
    }

    /**
     * Inflates the detail panel once and wires its scroll listener. Later calls do nothing, and
     * the caller controls visibility.
     */
    private void showProgramInfoDetail() {
        try {
            if (mProgramIntroDetailLayout == null) {
                mProgramIntroDetailLayout = (LinearLayout) mVSDetail.inflate();
                mProgramIntroScrollView = (ScrollView) mProgramIntroDetailLayout.findViewById(R.id.sv_description);
                mIntroArrow = mProgramIntroDetailLayout.findViewById(R.id.iv_arrow);
                mInfoText = (TextView) mProgramIntroDetailLayout.findViewById(R.id.tv_info_text);
                mOnScrollChangedListener = new ScrollArrowListener(this);
                mProgramIntroScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public View getFullPlayBtn() {
        return mPlayBtn;
    }

    /**
     * Only the intro is handled here. Every other registered view's id is passed to the
     * controller, which decides what each button does.
     */
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.intro) {
            showProgramInfoDetail();
            // Null here means inflation failed, so the click is ignored. Each open resets the text
            // and scrolls to the top before the arrow update is posted to run after layout.
            if (mProgramIntroDetailLayout != null) {
                mProgramIntroDetailLayout.setVisibility(View.VISIBLE);
                mInfoText.setText(mIntroInfo);
                mProgramIntroScrollView.setVisibility(View.VISIBLE);
                mProgramIntroScrollView.requestFocus();
                mProgramIntroScrollView.scrollTo(0, 0);
                mIntroArrow.post(new IntroArrowUpdater(this));
            }
        } else if (mController != null) {
            mController.onInfoButtonClick(btnId);
        }
    }

    @Override
    public void onTabItemClick(String artistId, ArrayList<String> searchUrls, int menuId) {
        // Records the entrance path under a fixed label before handing the artist and its search
        // URLs to the host.
        PathStatistics.getInstance().setEntranceNeedPop(false);
        PathStatistics.getInstance().handleForInfoActivity("演员关联", menuId);
        if (mController != null) {
            mController.onArtistClick(artistId, searchUrls, menuId);
        }

    }

    private void changedVipState() {
        mPlayBtn.setBackgroundResource(R.drawable.program_fullplay_btn_vip_selector);
        mPlayBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_vip), null, null);
        ColorStateList mCSvip = getResources().getColorStateList(R.color.vip_text_color);
        mPlayBtn.setTextColor(mCSvip);
        // Jumps the new selector background to its current state so it shows the right state at
        // once, without a transition animation.
        mPlayBtn.getBackground().jumpToCurrentState();
    }

    /**
     * Chooses a drawable from the flag's value before toggling it. If both flags end up set, it
     * toggles the positive one back, which leaves only the negative flag true.
     */
    private void changedNegativeState() {
        Drawable negativeDrawable = (mIsNegatived ? getResources().getDrawable(R.drawable.ic_edit_down_active)
                : getResources().getDrawable(R.drawable.ic_edit_down));
        mIsNegatived = !mIsNegatived;
        ScaleUtil.scale(negativeDrawable);
        if (mIsPositived && mIsNegatived) {
            changePositiveState();
        }
    }

    private void changePositiveState() {
        Drawable positiveDrawable = (mIsPositived ? getResources().getDrawable(R.drawable.ic_edit_up_active) : getResources()
                .getDrawable(R.drawable.ic_edit_up));
        mIsPositived = !mIsPositived;
        ScaleUtil.scale(positiveDrawable);
        if (mIsNegatived && mIsPositived) {
            changedNegativeState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is only non-null once the detail panel exists, so the scroll view it was
        // added to is also set.
        if (mOnScrollChangedListener != null) {
            mProgramIntroScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    public void changeDefinition(int videotype) {
    }

    public boolean isShowInfoScroll() {
        return mProgramIntroDetailLayout != null && mProgramIntroDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Focus is moved back to the intro before the panel is hidden, so focus does not stay on the
     * scroll view as it disappears.
     */
    public void closeInfoScroll() {
        if (mProgramIntroDetailLayout != null && mProgramIntroDetailLayout.getVisibility() == View.VISIBLE) {
            mIntro.requestFocus();
            mProgramIntroDetailLayout.setVisibility(View.GONE);
        }
    }
}
