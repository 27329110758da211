/*
 * Describes a page as a small JSON object with function, firstVc, id, text and an optional column.
 * Each instance also gets a random UUID.
 */
package com.networkbench.agent.impl.data.page;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;

import java.util.UUID;

public class PageEvent extends HarvestableObject {
    protected String function;
    protected String id;
    protected String text;
    protected String column;
    protected String firstVc;
    private String uuid;

    public final String getUuid() {
        return uuid;
    }

    public PageEvent(String function, String id, String text, int column) {
        super();
        this.function = function;
        this.id = id;
        this.text = text;
        // A column of -1 means none: it is stored as an empty string, and asJsonObject then leaves
        // out "col".
        this.column = (column == -1 ? "" : String.valueOf(column));
        this.uuid = UUID.randomUUID().toString();
        // firstVc starts empty; subclasses, setFirstVc or PageMetric.unregister may replace it.
        firstVc = "";
    }

    public final void setFunction(String function) {
        this.function = function;
    }

    public final void setFirstVc(String firstVc) {
        this.firstVc = firstVc;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public final JsonObject asJsonObject() {
        JsonObject pageEvent = new JsonObject();
        pageEvent.addProperty("function", function);
        pageEvent.addProperty("firstVc", firstVc);
        pageEvent.addProperty("id", id);
        pageEvent.addProperty("text", text);
        // TextUtils.isEmpty treats null like an empty string, so a null column is left out as
        // well.
        if (!TextUtils.isEmpty(column)) {
            pageEvent.addProperty("col", column);
        }
        return pageEvent;
    }


}
