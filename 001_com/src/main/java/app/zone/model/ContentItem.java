/*
 * Holds a titled URL with a position and a focus value; after construction only focus can change,
 * through setFocus.
 */
package app.zone.model;

public class ContentItem {
    private String title;
    private String url;
    /**
     * Set by the constructor and replaced by setFocus; no range is checked.
     */
    private int focus;
    private int position;
    public ContentItem(String title, String url, int focus, int position) {
        this.title = title;
        this.url = url;
        this.focus = focus;
        this.position=position;
    }

    public int getFocus() {
        return focus;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }
}
