/*
 * Mutable value object for one search filter, holding a label, a keyword and two flags, enabled
 * and checked. Callers change it only through the setters. Enabled starts false and checked starts
 * false, so a fresh filter is neither enabled nor checked.
 */
package com.alvilin.common.entity.livevideo;

import android.text.TextUtils;

public final class SearchFilter {
    private String label;
    private String keyword;
    private boolean enabled = false;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Two filters are equal only when both flags and both strings match; TextUtils.equals counts
     * two null keywords as equal, so two fresh filters with no label or keyword compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof SearchFilter) {
            SearchFilter filter = (SearchFilter) o;
            return this.checked == filter.checked
                    && this.enabled == filter.enabled
                    && TextUtils.equals(keyword, filter.keyword)
                    && TextUtils.equals(label, filter.label);
        }
        return false;
    }
}
