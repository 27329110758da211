/*
 * Builds and launches intents for the programme info page and the zone play page from raw fields
 * or from Video, Bookmark or ProgramInfo objects. Every info-page path funnels into the
 * eight-argument private builder, which writes the category, id, poster, title, page source and
 * the alvilin_create_flag extra, then merges caller extras over them. Info-page launchers hand the
 * intent to the base package's SystemUtil.startActivity. The zone play methods instead build
 * through obtainZonePlayActivityIntent and call context.startActivity directly. The create flag
 * lets the opened page tell internal launches from external ones, and isCreateInternal reads it
 * back.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.dramevo.zoneplay.ZonePlayActivity;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.ProgramInfoActivity;

public class ProgramUtil {

	/**
	 * True only for a non-null intent whose alvilin_create_flag extra is 1. An intent without the
	 * extra reads the default 0, the same value as ALVILIN_CREATED_FLAG_EXTERNAL, and gives false.
	 */
	public static boolean isCreateInternal(Intent intent){
		return intent != null && intent.getIntExtra("alvilin_create_flag", 0) == 1;
	}
	
	/**
	 * Defaults createFlag to 1, the same value as SystemUtil.ALVILIN_CREATED_FLAG_COMMON, so the
	 * opened page counts as internally created.
	 */
	private static Intent getIntentForOpenProgramInfoActivity(Context context,
            int callCategory, String programID, String programPoster,
            String programName, Bundle extras, String pageSource) {
        return getIntentForOpenProgramInfoActivity(context, callCategory,
                programID, programPoster, programName, extras, pageSource, 1);
    }

    /**
     * Shared builder behind every info-page intent; createFlag is written as given, so passing 0
     * marks the page as externally created.
     */
    private static Intent getIntentForOpenProgramInfoActivity(Context context,
            int callCategory, String programID, String programPoster,
            String programName, Bundle extras, String pageSource,
            int createFlag) {
        Intent intent = new Intent(context, ProgramInfoActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", callCategory);
        intent.putExtra("intent.extra.PROGRAM_ID", programID);
        intent.putExtra("intent.extra.PROGRAM_POSTER", programPoster);
        intent.putExtra("intent.extra.PROGRAM_TITLE", programName);
        intent.putExtra("intent.extra.PAGE_SOURCE",
                pageSource);
        intent.putExtra("alvilin_create_flag", createFlag);
        // Extras are added after the fixed keys, so a same-named key in extras overwrites them,
        // including alvilin_create_flag.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** The info page of a bookmarked programme; null for a locked one, which is played directly. */
    public static Intent getIntentForOpenProgramInfoActivity(Context context, int callCategory,
            String programID, String programPoster, String programName, boolean locked) {
        // Non-locked programmes open with page source "push" and no extra bundle.
        return locked ? null : getIntentForOpenProgramInfoActivity(context, callCategory, programID,
                programPoster, programName, null, "push");
    }

    public static Intent getIntentForOpenProgramInfoActivity(Context context,
            Video video, Bundle bundle) {
        // Passes the video's category, poster and title, with page source "unknown".
        return getIntentForOpenProgramInfoActivity(context, video.categoryId, video.id,
                        video.poster, video.title, bundle, "unknown");
    }

    /**
     * Same as the three-argument overload, but the caller chooses the create flag; for example, 0
     * makes isCreateInternal return false on the opened page.
     */
    public static Intent getIntentForOpenProgramInfoActivity(Context context,
            Video video, Bundle bundle, int createFlag) {
        return getIntentForOpenProgramInfoActivity(context, video.categoryId, video.id,
                        video.poster, video.title, bundle, "unknown", createFlag);
    }

    /**
     * Reduces a category code to its last two decimal digits and keeps that value only if it is 1,
     * 2, 3, 4, 6 or 7; anything else falls back to 3. For example, 1002 gives 2; 105 gives 5 and
     * so returns 3; and -101 gives -1 under Java's remainder and so returns 3.
     */
    public static int getProgramTypeByCategory(int category) {
        int stype = category % 100;

        return ((stype == 1)
                || (stype == 2)
                || (stype == 3)
                || (stype == 4)
                || (stype == 6)
                || (stype == 7)) ? stype
           : 3;
    }

    public static void openProgramInfoActivity(Context context,
            int callCategory, String programID, String programPoster,
            String programName, Bundle extras, String pageSource) {
        // Launches through the base package's SystemUtil, not the SystemUtil class in this
        // package.
        com.alvilin.base.util.SystemUtil.startActivity(context,
        		getIntentForOpenProgramInfoActivity(
                        context, callCategory, programID, programPoster,
                        programName, extras, pageSource));
    }

    public static void openProgramInfoActivity(Context context,
            int callCategory, String programID, String programPoster,
            String programName, String pageSource) {
    	com.alvilin.base.util.SystemUtil.startActivity(context,
        		getIntentForOpenProgramInfoActivity(
                        context, callCategory, programID, programPoster,
                        programName, null, pageSource));
    }

    public static void openProgramInfoActivity(Context context, Bookmark bookmark,
            Bundle extras, String pageSource) {
        // A null bookmark opens nothing. Its typeCode, key, image and name fill the category, id,
        // poster and title extras.
        if (bookmark != null) {
        	com.alvilin.base.util.SystemUtil.startActivity(context,
                    getIntentForOpenProgramInfoActivity(context,
                            bookmark.typeCode, bookmark.key,
                            bookmark.image, bookmark.name, extras,
                            pageSource));
        }
    }

    public static void openProgramInfoActivity(Context context, Video video,
            Bundle extras, String pageSource) {
        // A null video is ignored without error; otherwise its category, id, poster and title are
        // passed along with the caller's extras and page source.
        if (video != null) {
        	com.alvilin.base.util.SystemUtil.startActivity(context,
        			getIntentForOpenProgramInfoActivity(context,
                    video.categoryId, video.id,video.poster, video.title,extras,pageSource));
        }
    }

    public static void openProgramInfoActivity(Context context, ProgramInfo program,
            Bundle extras) {
        com.alvilin.base.util.SystemUtil.startActivity(context,
                getIntentForOpenProgramInfoActivity(context, program.categoryId, program.id,
                        program.poster, program.title, extras, "unknown"));
    }

    public static void openProgramInfoActivityWithNewTaskFlag(Context context,
            int callCategory, String programID, String programPoster,
            String programName, Bundle extras, String pageSource) {
        Intent intent = getIntentForOpenProgramInfoActivity(
                context, callCategory, programID, programPoster, programName,
                extras, pageSource);
        // setFlags replaces every flag on the intent with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when an activity is started from a non-Activity context such as the application
        // or a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.alvilin.base.util.SystemUtil.startActivity(context, intent);
    }

    public static void openZonePlayActivity(Context context, Bookmark bookmark) {
        // The bookmark's id goes in as the category, its image as the label and its sourceUrl as
        // the icon; a null context yields no intent, and nothing opens.
        Intent intent = obtainZonePlayActivityIntent(context, bookmark.getId(),
                bookmark.image, bookmark.sourceUrl);
        if (intent == null) {
            return;
        }
        // For videoType 256, the bookmark's description is also passed as the programme id and its
        // playCount as the episode number.
        if (bookmark.videoType == 256) {
            intent.putExtra("intent.extra.PROGRAM_ID",
                    bookmark.description);
            intent.putExtra("intent.extra.EPISODE_NUM", bookmark.playCount);
        }
        // Started straight from the given context, with no new-task flag added here.
        context.startActivity(intent);
    }

    public static void openZonePlayActivity(Context context, String categoryId,
            String label) {
        Intent intent = obtainZonePlayActivityIntent(context, categoryId, label);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Puts label under LABEL. The three-argument overload puts it under PROGRAM_ID instead. Both
     * set ALVILIN_CREATED_FLAG_COMMON, so checkCreateForMainActivity will not open the main page.
     */
    public static Intent obtainZonePlayActivityIntent(Context context,
            String categoryId, String label, String thumbUrl) {
        // With no context no intent can be built, so callers must handle a null result.
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, ZonePlayActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
        intent.putExtra("intent.extra.LABEL", label);
        intent.putExtra("intent.extra.ICON", thumbUrl);
        intent.putExtra(SystemUtil.ALVILIN_CREATED_INTENT,
                SystemUtil.ALVILIN_CREATED_FLAG_COMMON);
        return intent;
    }

    public static Intent obtainZonePlayActivityIntent(Context context,
            String categoryId, String label) {
        // Returns null for a null context, as the four-argument overload does.
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, ZonePlayActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
        intent.putExtra("intent.extra.PROGRAM_ID", label);
        intent.putExtra(SystemUtil.ALVILIN_CREATED_INTENT,
                SystemUtil.ALVILIN_CREATED_FLAG_COMMON);
        return intent;
    }

}
