/*
 * Parses an XML string with SAX and returns a map from element name to text, built by
 * XmlResponseHandler.
 */
package com.b.a.util;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/** xml 解析工具类  */
public final class XmlParser {
    
    /** 解析xml，返回元素名到其文本内容的映射（不含Response元素） */
    public static HashMap parseXml(String content) {
        XmlResponseHandler response = new XmlResponseHandler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止加载外部实体
            try {
                // Turning off external general and parameter entities stops the parser from
                // loading files or URLs that the document names. A parser that does not support a
                // feature throws, the exception is ignored, and parsing still goes ahead.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(new InputSource(new StringReader(content)), response);
        } catch(Exception e) {
            // Parse errors are only printed, and the returned map still holds every element that
            // ended before the error, or is empty if none did.
            e.printStackTrace();
        }
        return response.getResult();
    }
}
