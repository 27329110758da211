package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.EpisodeList;

import org.json.JSONArray;

/**
 * Converts a JSON array element by element; elements that convert to null are left out.
 */
public final class ListParser<T> extends Converter<EpisodeList<T>> {
    private final Converter<T> elementParser;

    public ListParser(Converter<T> elementParser) {
        this.elementParser = elementParser;
    }

    /** The array's elements, converted; what the list callers of the program parsers ask for. */
    public final EpisodeList<T> parseList(JSONArray array) throws EmptyResultException, ParseFailedException {
        return parse(array);
    }

    @Override
    public final Object convert(Object o) throws EmptyResultException, ParseFailedException {
        if (!(o instanceof JSONArray)) {
            throw new ParseFailedException("not JSONArray instance");
        }
        JSONArray array = (JSONArray) o;
        EpisodeList<T> list = new EpisodeList<T>();
        for (int i = 0; i < array.length(); i++) {
            T item = elementParser.parse(array.opt(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
