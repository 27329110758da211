package com.alvilin.critical.http;

/**
 * Turns the body of an answer into the object handed to the listener; null means the body
 * could not be parsed.
 */
public interface IDataParser {
    Object parseData(String data);
}
