/*
 * Turns a converter input into a program search result: convert passes it to parseProgram, which
 * returns null for null input and otherwise hands the input's string form to
 * ProgramSearchResult.parse.
 */
package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.livevideo.program.data.ProgramSearchResult;

public final class ProgramParser extends Converter {
    @Override
    public final Object convert(Object o) throws EmptyResultException,
            ParseFailedException {
        return parseProgram(o);
    }

    public static ProgramSearchResult parseProgram(Object object)
            throws EmptyResultException, ParseFailedException {
        // if null.
        if (object == null) {
            return null;
        }

        ProgramSearchResult result = null;
        // A JSONObject yields its JSON text here, and a String passes through as itself.
        result = ProgramSearchResult.parse(object.toString());

        return result;
    }

}
