/*
 * Collects the text of elements by tag name from a DOM document.
 */
package com.draratro.huey.dlna.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public class DomUtil {

    /**
     * Returns the text of every element with the given tag name, in document order, or null when
     * there is none.
     */
    public static String[] getNodeValuesByTagName(Document doc, String tagName) {
        NodeList nl = doc.getElementsByTagName(tagName);
        int len = nl.getLength();
        // Null rather than an empty array, so callers must check for null.
        if (len == 0) {
            return null;
        }
        String[] values = new String[len];
        for (int i = 0; i < len; i++) {
            // getTextContent joins the text of all descendants, so nested markup is flattened.
            values[i] = nl.item(i).getTextContent();
        }
        return values;
    }
}
