package com.zenratra.keosklib.magazine.search;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.Map;

/**
 * The text of a magazine by page: &lt;mag&gt;&lt;page id="1"&gt;…&lt;/page&gt;…&lt;/mag&gt;.
 */
@Root(name = "mag", strict = false)
public class TextXmlMap {

    @ElementMap(entry = "page", key = "id", attribute = true, inline = true, required = false)
    private Map<Integer, String> map = new HashMap<>();

    public Map<Integer, String> getMap() {
        return map;
    }
}
