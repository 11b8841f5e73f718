package com.zenratra.keosklib.viewer.util;

/**
 * Told when a page element becomes visible to the reader or stops being visible.
 */
public interface VisibilityChangeListener {

    /**
     * visible is true when the element comes into view and false when it leaves it.
     */
    void onVisibilityChanged(boolean visible);
}
