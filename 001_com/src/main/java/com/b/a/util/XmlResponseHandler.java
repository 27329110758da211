package com.b.a.util;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 对响应xml页面的解析
 *
 */
public final class XmlResponseHandler extends DefaultHandler {
    private StringBuffer buffer;
    private String currentText;
    private HashMap elements = new HashMap();

    public XmlResponseHandler() {
    }

    /** 获取结果 */
    public final HashMap getResult() {
        return elements;
    }

    @Override
    public final void startDocument() {
        buffer = new StringBuffer();
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) {
        buffer.delete(0, buffer.length());
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several calls, so the text is accumulated.
        buffer.append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        // An element's value is only the text seen since the previous start or end tag, so a parent gets
        // only its trailing text. A repeated name keeps the last value.
        currentText = buffer.toString();
        // The key is the qualified name, including any prefix.
        String currentElement = name;
        if (!currentElement.equals("Response")) {
            elements.put(currentElement, currentText);
        }
        buffer.delete(0, buffer.length());
    }

    @Override
    public final void endDocument() { }
}
