// Stands in for the Tencent ad SDK's XML helpers: XPath look-ups in the ad configuration, through
// the platform's javax.xml.xpath.
package com.tencent.ads.utility;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

public class XmlUtils {
    public static ArrayList<Node> getNodeList(Node node, String path) {
        ArrayList<Node> nodes = new ArrayList<>();
        try {
            NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, node, XPathConstants.NODESET);
            for (int i = 0; i < list.getLength(); i++) {
                nodes.add(list.item(i));
            }
        } catch (Exception e) {
            // a path that does not parse finds nothing
        }
        return nodes;
    }

    public static ArrayList<String> getValueList(Node node, String path) {
        ArrayList<String> values = new ArrayList<>();
        for (Node n : getNodeList(node, path)) {
            values.add(n.getTextContent());
        }
        return values;
    }

    /** The path starts with the node's own name, as the callers write it ("report/channel"). */
    public static String getNodeValue(Node node, String path) {
        String prefix = node.getNodeName() + "/";
        ArrayList<String> values = getValueList(node, path.startsWith(prefix) ? path.substring(prefix.length()) : path);
        return values.isEmpty() ? null : values.get(0);
    }

    public static String getDocumentValue(Document doc, String path) {
        ArrayList<String> values = getValueList(doc, path);
        return values.isEmpty() ? null : values.get(0);
    }
}
