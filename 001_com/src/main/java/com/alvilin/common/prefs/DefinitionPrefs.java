package com.alvilin.common.prefs;

import android.content.Context;

/**
 * Stored preferences about video sources. A site's priority orders sources of equal score: lower
 * comes first. Sites without a stored priority all rank 0, so their order stays as given.
 */
public final class DefinitionPrefs {

    private static final String PREFS_NAME = "definition_prefs";

    private DefinitionPrefs() {
    }

    public static int getSitePriority(Context context, String site) {
        if (context == null || site == null) {
            return 0;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("site_priority_" + site, 0);
    }

    /** The definition stored as the site's default; 0 when none is stored. */
    public static int getDefaultDefinition(Context context, String site) {
        if (context == null || site == null) {
            return 0;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("default_definition_" + site, 0);
    }
}
