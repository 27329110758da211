package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

/**
 * A program as a list or detail page shows it: title, poster, rating, introduction and info rows
 * such as "Director" and "Starring".
 */
public class ProgramGroup implements Model {

    public String programId;
    public int categoryId;
    public String title;
    public String poster;
    public String intro;
    public float rating;
    public String duration;
    /** Info rows, each a label with its values; the first is the director, the second the cast. */
    public ArrayList<Subtitle> infoItems;

    public String getPoster() {
        return poster;
    }

    /** Definitions: 1 standard, 2 high, 3 super, 4 blue ray (and above). */
    public static boolean isHighDefinition(int definition) {
        return definition == 2;
    }

    public static boolean isSuperDefinition(int definition) {
        return definition == 3;
    }

    public static boolean isBlueRay(int definition) {
        return definition >= 4;
    }
}
