/*
 * Base for versioned parsers. newParser builds subclasses through this int constructor, and being
 * a StatisticallyParser makes getParser wrap them with StatisticsUtil.
 */
package com.alvilin.urlparser;

import org.json.JSONObject;

public abstract class AbstractParser implements StatisticallyParser {

    protected int mVersion;

    public AbstractParser(int version) {
        this.mVersion = version;
    }

    public int getVersion() {
        return this.mVersion;
    }

    @Override
    public abstract JSONObject parse(JSONObject params);
}
