package com.zenratra.keosklib.viewer.smarticle;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;

import java.io.File;

/**
 * What the article pager, its fragments and their image helpers need from the activity that
 * hosts them (SmarticleActivity).
 */
public interface SmarticleContainerInterface {

    /**
     * ArticleFragment gets this interface through its constructor or, after the fragment is
     * re-created, by casting the hosting activity.
     */
    CoverItem getCoverItem();

    /**
     * Called once each time the reader holds the last article.
     */
    void onSmarticleEndReached();

    /**
     * The magazine's article folder (magazine_&lt;id&gt;/articles); article images are kept below it
     * under the names Util.getArticleFileName gives.
     */
    File getDestinationDir();

    /**
     * The one LoadManager shared by all articles of the activity.
     */
    LoadManager getLoadManager();
}
