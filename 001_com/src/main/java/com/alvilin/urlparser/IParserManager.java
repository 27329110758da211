/*
 * Gets parsers by class name and version, runs a route list over a script, or wraps a route list
 * as a parser.
 */
package com.alvilin.urlparser;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IParserManager {
    
    public JSONObject routing(final JSONObject script, final JSONArray routes);
    
    public IParser routes(final JSONArray routes);
    
    public IParser getParser(final String parser, final int version);
}
