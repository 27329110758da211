/*
 * Value holder for a label's title, url, focus and program id, where only focus can change after
 * construction, through setFocus.
 */
package com.alvilin.dramevo.label;

public final class LabelItem {
    private String title;
    private String url;
    private int focus;
    /**
     * Stored as an int, unlike the string program_id in LabelList entries.
     */
    private int programId;

    public LabelItem( String title, String url, int focus, int programId ) {
        this.title = title;
        this.url = url;
        this.focus = focus;
        this.programId = programId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final int getFocus() {
        return focus;
    }

    public final void setFocus( int focus ) {
        this.focus = focus;
    }

    public final int getProgramId() {
        return programId;
    }
}
