/*
 * Builds an extras bundle for a recommended program, including session tracking fields, and opens
 * the program info screen with a new-task flag. A null program opens nothing.
 */
package com.alvilin.livevideo.recommend;

import android.content.Context;
import android.os.Bundle;

import com.alvilin.common.util.ProgramUtil;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

import app.time.TimeService;

public class ProgramInfoLauncher {
    public static void openProgramInfo(Context context, RecommendProgram program) {
        Bundle bundle = null;
        if (program != null) {
            bundle = new Bundle();
            bundle.putInt("intent.extra.CATEGORY_ID", program.category);
            bundle.putString("intent.extra.PROGRAM_ID", program.id);
            bundle.putString("intent.extra.PROGRAM_POSTER", program.poster);
            bundle.putString("intent.extra.PROGRAM_TITLE", program.title);
            bundle.putString("intent.extra.IMAGE_FETCHER_TYPE","program_info_image_fetcher");
            // The session id is the program id with the current time appended, e.g. id "abc" and
            // time 1700 give "abc1700".
            bundle.putString("session_id", program.id + TimeService.getTime());
            bundle.putString("session_type", "recommend");
            bundle.putString("position_type", "program_info");
        }

        // The bundle stays null only when program is null, so this also guards the program fields
        // read below.
        if (bundle == null) {
            return;
        }
        ProgramUtil.openProgramInfoActivityWithNewTaskFlag(
            context, program.category, program.id, null, null, bundle, "");
    }

}
