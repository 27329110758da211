/*
 * Keeps the main and sub programs of a playback plus the latest LiveVideoState, and decides play
 * restrictions, trial counting and episode selection icons. Every method that takes a type or
 * source id picks subProgram when the value is 3 and mainProgram otherwise. payStatus drives the
 * trial checks: 4 counts as paid and 7 as free, and syncPlayCountWithState can overwrite it from
 * the state's type. setPlayable passes the negation of isPlayable to a PlayableStateListener.
 * reset clears programs, counters and types but keeps the state object.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.LiveVideoState;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.tvod.PlayableStateListener;

public class PlayAuthController {
    /**
     * Static and shared by every instance. It starts at 1, and each constructor replaces it with
     * OnlineParamsLoader.getInt, passing the current value as the second argument.
     */
    private static int maxTryPlayCount = 1;
    private PlayableStateListener playableListener;
    private Video mainProgram;
    private Video subProgram;
    private LiveVideoState playableInfo;
    private int categoryType;

    private String playSource;

    /**
     * Trial plays consumed since the last reset, compared against maxTryPlayCount by
     * consumeTryPlay and canShowTryPrompt.
     */
    private int tryPlayCount = 0;
    /**
     * The flag last sent by a later setPlayable call; the listener is notified again only when a
     * new flag differs from it.
     */
    private boolean playableState;
    private int playType;

    public PlayAuthController() {
        int workflowIndex = OnlineParamsLoader.getInt("prompt_pay_for_try_play_finish", maxTryPlayCount);
        maxTryPlayCount = workflowIndex;
    }

    public boolean checkPayRequired(int type) {
        return isPayRequired(type);
    }

    /**
     * When isPlayable(type) is false, the result is true. When it is true, the result is true only
     * if playType is not 2 and the selected program has an episode with payType 0. For example,
     * payTypes 1 and 0 give true, and all 1 give false.
     */
    private boolean isPayRequired(int type) {
        Video program = type == 3 ? subProgram : mainProgram;
        if (playType != 2 && program != null && isPlayable(type)
                && program.episodes != null) {
            for (int i = 0, size = program.episodes.size(); i < size; i++) {
                Episode episode = program.episodes.get(i);
                if (episode != null && episode.payType == 0) {
                    return true;
                }
            }
        }
        return !isPlayable(type);
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    /**
     * Maps payStatus to a play type: 4→2, 5 or 6→1, 7→3. Any other value, or no main program,
     * gives 0.
     */
    public int getPlayTypeByCount() {
        if (mainProgram != null) {
            if (mainProgram.payStatus == 4) {
                return 2;
            }
            if (mainProgram.payStatus == 5 || mainProgram.payStatus == 6) {
                return 1;
            }
            if (mainProgram.payStatus == 7) {
                return 3;
            }
        }
        return 0;
    }

    public boolean isPaidType(int type) {
        return getPlayCount(type) == 4;
    }

    public boolean isFreeType(int type) {
        return getPlayCount(type) == 7;
    }

    /**
     * Trial means the selected program exists and its payStatus is 4 or 7.
     */
    public boolean isTrial(int type) {
        return (type == 3 ? subProgram : mainProgram) != null && (isPaidType(type)
                || isFreeType(type));
    }

    public LiveVideoState getPlayable() {
        return playableInfo;
    }

    /**
     * Returns -1 when the selected program is missing, so isPaidType and isFreeType are both false
     * in that case.
     */
    public int getPlayCount(int type) {
        Video p = type == 3 ? subProgram : mainProgram;
        return p == null ? -1 : p.payStatus;
    }

    public String getSourceId(int type) {
        Video p = type == 3 ? subProgram : mainProgram;
        return p != null ? p.cid : null;
    }

    public String getProgramId(int type) {
        Video p = type == 3 ? subProgram : mainProgram;
        return p != null ? p.id : null;
    }

    public String getPosterForMode(int type) {
        Video p = type == 3 ? subProgram : mainProgram;
        return p != null ? p.poster : null;
    }

    public String getTitleForMode(int type) {
        Video p = type == 3 ? subProgram : mainProgram;
        return p != null ? p.title : null;
    }

    public String getSourceName() {
        return mainProgram == null ? null : mainProgram.cid;
    }

    /**
     * Only the first listener set is kept; later calls are ignored.
     */
    public void setPlayableListener(PlayableStateListener playableListener) {
        if (this.playableListener == null) {
            this.playableListener = playableListener;
        }
    }

    /**
     * The first call, with no state stored yet, always notifies and leaves playableState
     * unchanged. Later calls notify only when the flag differs from playableState.
     */
    public void setPlayable(LiveVideoState result, int currentSourceID) {
        if (playableInfo == null) {
            playableInfo = result;
            playableListener.onPlayableStateChanged(!isPlayable(currentSourceID));
        } else {
            playableInfo = result;
            boolean tmp = !isPlayable(currentSourceID);
            if (playableState != tmp && playableListener != null) {
                playableState = tmp;
                playableListener.onPlayableStateChanged(tmp);
            }
        }
    }

    /**
     * Always replaces the main program. Category and play type come from the program that
     * currentSourceID selects, so for source 3 they come from subProgram and stay unchanged when
     * it is null.
     */
    public void setProgram(Video vod, int currentSourceID) {
        setMainProgram(vod);
        Video program = currentSourceID == 3 ? subProgram : mainProgram;
        if (program != null) {
            setCategoryType(program.categoryId);
            setPlayType(ProgramUtil
                    .getProgramTypeByCategory(getCategoryType()));
        }
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setMainProgram(Video vod) {
        mainProgram = vod;
    }

    public void setSubProgram(Video vod) {
        subProgram = vod;
    }

    public void syncPlayCountWithState() {
        if (mainProgram != null && playableInfo != null) {
            // Copies the state type into payStatus so the paid and free checks follow the latest
            // state.
            mainProgram.payStatus = playableInfo.type;
        }
    }

    public void setPlayType(int type) {
        this.playType = type;
    }

    public int getPlayType() {
        return playType;
    }

    /**
     * Play type 2 always gives false. Otherwise, when isPlayable is true and position is below the
     * episode count, that episode's isPaid decides; past the end of the list, the isPlayable
     * result stands.
     */
    public boolean isPlayableAt(int position, int currentSourceID) {
        if (getPlayType() == 2) {
            return false;
        }
        final boolean result = isPlayable(currentSourceID);
        Video program = currentSourceID == 3 ? subProgram : mainProgram;
        if (result && position < program.episodes.size()) {
            return program.episodes.get(position).isPaid();
        }
        return result;
    }

    /**
     * Returns true for a trial program whose state is missing or inactive, or for an
     * account-limited program when the account is not VIP. Otherwise it returns false. The trial
     * test comes first, so a trial program with an active state returns false even when it is also
     * account limited.
     */
    public boolean isPlayable(int currentSourceID) {
        if (isTrial(currentSourceID)) {
            LiveVideoState result = playableInfo;
            return !(result != null && result.isActive());
        }
        if (isAccountLimited(currentSourceID)) {
            return !VideoAccountCenter.isVipAccount2();
        }
        return false;
    }

    public boolean isAccountLimited(int currentSourceID) {
        // The VIP limit is read from the selected program's vipTypes.
        return (currentSourceID == 3 ? subProgram : mainProgram) != null && VideoAccountCenter
                .containsVipFlag((currentSourceID == 3 ? subProgram : mainProgram).vipTypes);
    }

    /**
     * Counts a trial play and returns its play type while trials remain; otherwise returns 0.
     */
    public int consumeTryPlay(int currentSourceID) {
        try {
            if (isPlayable(currentSourceID)) {
                // The counter grows on every call where isPlayable is true, even past the limit.
                // With a limit of 1, the first such call returns getPlayTypeByCount and the second
                // returns 0.
                ++tryPlayCount;
                if (tryPlayCount <= maxTryPlayCount) {
                    return getPlayTypeByCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a drawable id, or -1 for no icon; -1 is also returned when the episode or the
     * selected program is missing.
     */
    public int getPlayPromptRes(int currentSourceID, Episode episode) {
        Video program = currentSourceID == 3 ? subProgram : mainProgram;
        if (episode == null || program == null) {
            return -1;
        }
        if (isFreeType(program.payStatus)) {
            if (episode.isChecked()) {
                return R.drawable.ic_tick;
            } else {
                return R.drawable.ic_selection_pay;
            }
        } else if (!isPaidType(program.payStatus)) {
            // In the account-limited case, a VIP non-series program or a paid episode shows the
            // account icon even when the episode is checked.
            if (isAccountLimited(currentSourceID)) {
                if (program.isVip() && !program.isSeries() || episode.isPaid()) {
                    return R.drawable.ic_selection_account;
                }
                if (episode.isChecked()) {
                    return R.drawable.ic_tick;
                }
                return -1;
            }
            if (episode.isChecked()) {
                return R.drawable.ic_tick;
            }
            if (!episode.isPaid()) {
                return -1;
            }
            return R.drawable.ic_selection_account;
        } else {
            if (episode.isChecked()) {
                return R.drawable.ic_tick;
            }
            return R.drawable.ic_selection_pay;
        }
    }

    public void resetTryPlayCount() {
        tryPlayCount = 0;
    }

    public void reset() {
        // Runs before the fields are cleared. playableInfo itself is kept, with its state set to
        // 0, while categoryType and playType become -1.
        resetPlayableState();
        mainProgram = null;
        subProgram = null;
        categoryType = -1;
        playSource = null;
        playType = -1;
        resetTryPlayCount();
    }

    public Video getProgram(int currentSourceID) {
        return currentSourceID == 3 ? subProgram : mainProgram;
    }

    public boolean canTryPlay(int currentSourceID) {
        // Requires isPayRequired to be false and the selected program to exist.
        boolean canPlay = !isPayRequired(currentSourceID) && (currentSourceID == 3 ? subProgram
                : mainProgram) != null;
        // Only programs with tryTime <= 0 can be tried.
        if (canPlay && (currentSourceID == 3 ? subProgram : mainProgram).tryTime <= 0) {
            return true;
        }
        return false;
    }

    public boolean canShowTryPrompt(int currentSourceID, int position) {
        // For play type 2, only isPlayable and the remaining trials matter. Otherwise only source
        // 3 can show the prompt, and it also uses the episode check in isPlayableAt.
        if (playType == 2) {
            return isPlayable(currentSourceID) && tryPlayCount < maxTryPlayCount;
        }
        if (currentSourceID != 3) {
            return false;
        }

        return isPlayableAt(position, currentSourceID) && tryPlayCount < maxTryPlayCount;
    }

    public void resetPlayableState() {
        // Writes 0 into the stored state object itself, so every reference to that LiveVideoState
        // sees the change. Clearing playableState lets the next true flag notify again.
        if (playableInfo != null) {
            playableInfo.state = 0;
        }
        playableState = false;
    }
}
