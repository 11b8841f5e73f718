/*
 * Simple XML reads each inline page element into one map entry, keyed by its number attribute with
 * its text as the value.
 */
package com.zenratra.keosklib.magazine.search;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.Map;

/**
 * The text of a magazine by page: &lt;text&gt;&lt;page number="1"&gt;…&lt;/page&gt;…&lt;/text&gt;.
 */
@Root(name = "text", strict = false)
public class TextXmlMap {

    /**
     * The field starts as an empty map, so a document with no page elements leaves it empty rather
     * than null.
     */
    @ElementMap(entry = "page", key = "number", attribute = true, inline = true, required = false)
    private Map<Integer, String> map = new HashMap<>();

    public Map<Integer, String> getMap() {
        return map;
    }
}
