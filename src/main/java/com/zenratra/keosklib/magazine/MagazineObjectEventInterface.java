package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.elements.MagazineElementPDF;

/**
 * Events a page element reports to its objects container.
 */
public interface MagazineObjectEventInterface {

    /** The element has loaded its content (also called when loading failed). */
    void objectLoaded(MagazineElement element);

    /** The element's entry animation has ended; null for a content box. */
    void objectAnimated(MagazineElement element);

    /** A PDF element has rendered its tiles. */
    void objectRendered(MagazineElementPDF element);
}
