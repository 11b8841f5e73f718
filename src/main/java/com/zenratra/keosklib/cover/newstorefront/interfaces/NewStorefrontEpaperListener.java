package com.zenratra.keosklib.cover.newstorefront.interfaces;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;

/**
 * What the storefront view reports to the fragment that holds it.
 */
public interface NewStorefrontEpaperListener {

    /**
     * Called when the centre cover changes. The storefront fragment then asks for that cover's
     * products unless they are loaded or requested.
     */
    void setCenterCoverItem(CoverItem coverItem);

    /**
     * Takes a View visibility constant.
     */
    void setPakButtonVisibility(int visibility);

    void setCancelButtonButtonVisibility(int visibility);

    /**
     * @return the covers shown now, never null
     */
    CoverItemList getCoverItemList();
}
