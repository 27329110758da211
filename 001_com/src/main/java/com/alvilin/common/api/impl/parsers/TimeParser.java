package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.TimeInfo;

import org.json.JSONObject;

/**
 * The server's clock: {"time": milliseconds}. A missing time leaves 0.
 */
public final class TimeParser extends Converter<TimeInfo> {

    @Override
    public final Object convert(Object o) throws EmptyResultException, ParseFailedException {
        if (!(o instanceof JSONObject)) {
            throw new ParseFailedException("not JSONObject instance");
        }
        TimeInfo time = new TimeInfo();
        time.timestamp = ((JSONObject) o).optLong("time");
        return time;
    }
}
