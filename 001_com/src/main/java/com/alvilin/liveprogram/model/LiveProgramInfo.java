package com.alvilin.liveprogram.model;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The live program list ("live_programs"): a titled list of programs with an empty hint and a
 * count, as ProgramCategory reads it, with ProgramInfo items.
 */
public class LiveProgramInfo {
    @SerializedName("category_name")
    private String title;
    @SerializedName("items")
    private List<ProgramInfo> programs;
    @SerializedName("empty_hint")
    private String emptyHint;
    @SerializedName("count")
    private int count;

    public final String getTitle() {
        return title;
    }

    public final List<ProgramInfo> getPrograms() {
        return programs;
    }

    public final String getEmptyHint() {
        return emptyHint;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Whether newer differs from this list: false for null or the same instance, else compares
     * count, the title ignoring case and the programs. Anything thrown counts as no change.
     */
    public final boolean updateFrom(LiveProgramInfo newer) {
        boolean modified = false;
        if (newer != null && this != newer) {
            try {
                modified = count != newer.count
                        || !title.equalsIgnoreCase(newer.title)
                        || !programs.equals(newer.programs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modified;
    }

    /**
     * Takes over the end times that older learnt: each program that has ended in older ends the
     * first matching program here that has not ended yet.
     */
    public final void inheritFrom(LiveProgramInfo older) {
        if (older != null && !CollectionUtil.isEmpty(older.programs) && !CollectionUtil.isEmpty(programs)) {
            for (ProgramInfo op : older.programs) {
                if (op != null && op.isEnded()) {
                    for (ProgramInfo np : programs) {
                        if (np != null && !np.isEnded() && StringUtil.isEquals(np.getId(), op.getId())) {
                            np.setEndTimeTs(op.getEndTimeTs());
                            break;
                        }
                    }
                }
            }
        }
    }
}
