/*
 * Models one category of live programs read by Gson, with its name, hint text, count and program
 * list. differsFrom decides whether a newly fetched category is different from a previous one.
 * mergeEndTimes carries end times over from the previous copy for programs that have already ended
 * there.
 */
package com.alvilin.liveprogram.data;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.List;

/**
 * Category info and all live programs.
 */
public class ProgramCategory {
    @SerializedName("items")
    private List<LiveProgramInfo> items;
    @SerializedName("empty_hint")
    private String                emptyHint;
    @SerializedName("category_name")
    private String                categoryName;
    @SerializedName("count")
    private int                   count;

    public final List<LiveProgramInfo> getItems() {
        return items;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final String getEmptyHint() {
        return emptyHint;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Returns false for null or for the same instance. Otherwise it returns true unless the count,
     * the name (ignoring case) and the item lists all match. Items are compared with
     * LiveProgramInfo.equals, which ignores end times. Any exception, such as one from a null
     * categoryName or null items on this side, is printed and leaves the result false.
     */
    public final boolean differsFrom(ProgramCategory other) {
        boolean differs = false;
        if (other != null && this != other) {
            try {
                int myTs = this.count;
                int otherTs = other.count;
                if (myTs == otherTs && this.categoryName.equalsIgnoreCase(other.categoryName)
                        && this.items.equals(other.items)) {
                    return differs;
                }
                differs = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return differs;
    }

    /**
     * Copies the end time of ended programs in {@code old} to the matching programs here that have not ended.
     */
    public final void mergeEndTimes(ProgramCategory old) {
        if (old == null || CollectionUtil.isEmpty(old.items) || CollectionUtil.isEmpty(items)) {
            return;
        }
        // Because of the break, only the first program here with the same id that has not ended is
        // updated. For example, if old "a" ended at 900 and new "a" has an unreached end of 2000,
        // new "a" ends up with end 900.
        for (LiveProgramInfo oldProgram : old.items) {
            if (oldProgram != null && oldProgram.isEnded()) {
                // find the same program here that has not ended yet
                for (LiveProgramInfo newProgram : items) {
                    if (newProgram != null && !newProgram.isEnded() &&
                        StringUtil.isEquals(newProgram.getId(), oldProgram.getId())) {
                        newProgram.setEndTimeTs(oldProgram.getEndTimeTs());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int hashCode() {
        int result = count;
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (emptyHint != null ? emptyHint.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
