/*
 * Marker with no methods; getParser wraps any parser implementing it through
 * StatisticsUtil.wrapParser.
 */
package com.alvilin.urlparser;

public interface StatisticallyParser extends IParser {

}
