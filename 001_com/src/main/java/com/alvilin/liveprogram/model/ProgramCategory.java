/*
 * Holds one named group of live programs decoded from JSON, together with a count and a hint
 * string. isChangedFrom tells whether this category differs from an older one. syncEndTimes copies
 * end times from a newer fetch onto programs here that have not ended yet. Both methods read the
 * items of two instances and change only this one.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.List;

public class ProgramCategory {
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("items")
    private List<LiveProgram> items;
    @SerializedName("empty_hint")
    private String emptyHint;
    @SerializedName("count")
    private int count;

    public ProgramCategory() {
    }

    public final List<LiveProgram> getItems() {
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
     * Returns false for null or for the same instance. Otherwise a different count, a name that
     * differs ignoring case, or any difference in items (by LiveProgram.equals, which ignores end
     * time) counts as modified. If this instance's categoryName or items is null when reached, the
     * comparison throws, the exception is printed and false is returned.
     */
    public final boolean isChangedFrom(ProgramCategory older) {
        boolean modified = false;
        if ((older != null) && this != older) {
            try {
                modified = (count != older.count)
                        || !categoryName.equalsIgnoreCase(older.categoryName)
                        || !items.equals(older.items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return modified;
    }

    /**
     * sync end times to future-programs.
     */
    public final void syncEndTimes(ProgramCategory newer) {
        // Does nothing if either items list is null or empty.
        if ((newer != null) && !CollectionUtil.isEmpty(newer.items) && !CollectionUtil.isEmpty(items)) {
            for (LiveProgram np : newer.items) {
                if ((np != null) && np.isEnded()) {
                    // For each program in newer whose end has passed, only the first program here
                    // with the same id that has not ended takes its end time. Because the copied
                    // time is already past, that program then counts as ended too.
                    for (LiveProgram op : this.items) {
                        // copy the end time to the matching program that has not ended yet
                        if ((op != null) && !op.isEnded()
                                && StringUtil.isEquals(op.getId(), np.getId())) {
                            op.setEndTimeTs(np.getEndTimeTs());
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Combines count, name, hint and items with the usual multiply-by-31 scheme.
     */
    @Override
    public int hashCode() {
        int result = count;
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (emptyHint != null ? emptyHint.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
