package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.livevideo.program.model.ProgramSearchResult;

/**
 * The voice search page's steps on the main looper: parse the voice result, then show the
 * programmes found, or the recommended ones when nothing was found.
 */
class ResultHandler extends Handler {
    final VoiceSearchResultActivity activity;

    ResultHandler(VoiceSearchResultActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case VoiceSearchResultActivity.MSG_PARSE_RESULT_STR:
                activity.parseDataString(activity.mDataStr);
                break;
            case VoiceSearchResultActivity.MSG_UPDATE_SEARCH_RESULT:
                activity.updateSearchResult(((ProgramSearchResult) msg.obj).programs);
                break;
            case VoiceSearchResultActivity.MSG_UPDATE_RECOMMEND:
                activity.setRecommendData(((ProgramSearchResult) msg.obj).programs);
                break;
            default:
                break;
        }
    }
}
