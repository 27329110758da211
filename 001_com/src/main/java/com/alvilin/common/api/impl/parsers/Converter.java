package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.parser.JsonParser2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Turns a parsed JSON value into one of the api types.
 */
public abstract class Converter<T> {

    public abstract Object convert(Object o) throws EmptyResultException, ParseFailedException;

    public final T parse(Object o) throws EmptyResultException, ParseFailedException {
        return (T) convert(o);
    }

    /**
     * The JSON value the text holds: an object, an array, a string or a number.
     */
    public static Object convert(String json) throws ParseFailedException {
        try {
            return JsonParser2.parseJson(json);
        } catch (ApiParseException e) {
            throw new ParseFailedException(e.getMessage());
        }
    }

    protected static List<String> parseStrings(JSONArray array) {
        return JsonParser2.toStringList(array);
    }

    protected static ArrayList<Integer> parseVipTypes(JSONArray array) {
        return JsonParser2.toIntList(array);
    }
}
