package com.zenratra.keosklib.statistics;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of the statistics server to a visit request: &lt;visit&gt;&lt;session_id&gt;…&lt;/session_id&gt;&lt;/visit&gt;.
 */
@Root(name = "visit", strict = false)
public class VisitResponseObject {

    /**
     * Non-strict parsing skips elements it does not know. A reply without session_id gives null,
     * which callers must handle.
     */
    @Element(name = "session_id", required = false)
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
