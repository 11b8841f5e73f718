/*
 * Robolectric tests of the side menu's screens (downloads, bookmarks, clear storage, a web page)
 * and of the download limits. Each test starts from a CoverManager showing StubServer's covers.
 * setUp launches the app through AppDriver and waits until cover 2003 is listed. The tests then
 * call CoverManager's button handlers directly, confirm its dialogs through the latest dialog, and
 * poll the database and file system with runUntil. RecyclerViews are measured and laid out by
 * hand, because no child rows exist before a layout pass.
 */
package com.zenratra.keosklib.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.WebViewActivity;
import com.zenratra.keosklib.bookmark.BookmarkCustomView;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.MagazineViewer;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's screens and the issue downloads, with CoverManager and its services against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private AppDriver driver;
    private CoverManager coverManager;

    /**
     * Waits on cover 2003 before any test looks covers up by magazine id.
     */
    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().hold(MagazineViewer.class).launch(AppDriver.launcherIntent());
        driver.runUntil("the storefront's covers", () -> cover("2003") != null);
        coverManager = (CoverManager) driver.current();
    }

    /**
     * Returns null until the storefront fragment exists; after that, the cover with that magazine
     * id from its list.
     */
    private CoverItem cover(String magId) {
        NewStorefrontFragment storefront = driver.storefront();
        return storefront == null ? null : storefront.getCoverItemList().getCoverForMagID(magId);
    }

    /**
     * Returns the title of the latest alert, which the tests match against string resources.
     */
    private String latestAlertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an androidx AlertDialog or
     * the cast fails.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Measures the list and lays it out at 1000 by 3000 pixels so the adapter binds rows; before
     * that, getChildAt returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Counts the downloaded cover items read from the database, with no response object.
     */
    private int downloaded() {
        return DatabaseFacade.getDownloadedCoverItems(null, coverManager).getCoverItems().size();
    }

    @Test
    public void aDownloadedIssueIsListedOpenedKeptByClearStorageAndDeleted() throws Exception {
        CoverItem cover = cover("1003");
        coverManager.onDownloadButtonPressed(cover);
        driver.runUntil("the download", () -> downloaded() == 1);
        File folder = new File(Paths.getPath(coverManager, Paths.PathType.MAGAZINE, "1003"));
        // Either the issue's content.xml or some file in its folder shows that the download wrote
        // into the issue folder.
        assertTrue(new File(folder, "content.xml").exists() || folder.list().length > 0);
        // The cover image is stored separately under COVERS as 1003/COVER_1003.jpg.
        assertTrue(new File(Paths.getPath(coverManager, Paths.PathType.COVERS, null), "1003/COVER_1003.jpg").exists());

        File stray = new File(Paths.getPath(coverManager, Paths.PathType.APP_ROOT, null), "stray");
        // A stray file in the app root marks what clear storage deletes, while the downloaded
        // folder must survive.
        assertTrue(stray.createNewFile());
        coverManager.clearStorageButtonClicked(null);
        confirm();
        // Clearing is awaited by polling until the stray file is gone.
        driver.runUntil("the cleared storage", () -> !stray.exists());
        assertTrue(folder.list().length > 0);

        RecyclerView list = laidOut(downloadsScreen().findViewById(R.id.downloads_recycler_view));
        // The only downloaded issue is row 0.
        assertEquals("Daily Wheel 52/2025", ((TextView) list.getChildAt(0).findViewById(R.id.downloads_title)).getText());
        // Tapping the row's image opens the viewer with that issue's cover item.
        list.getChildAt(0).findViewById(R.id.downloads_image_view).performClick();
        driver.runUntil("the viewer", () -> driver.started(MagazineViewer.class) != null);
        Intent viewer = driver.started(MagazineViewer.class);
        assertEquals("1003", ((CoverItem) viewer.getSerializableExtra("coverItem")).getMagId());

        // The downloads screen is opened again before deleting.
        RecyclerView again = laidOut(downloadsScreen().findViewById(R.id.downloads_recycler_view));
        again.getChildAt(0).findViewById(R.id.downloads_delete).performClick();
        confirm();
        // Deletion is done once the folder is gone and the database lists no downloads.
        driver.runUntil("the deleted issue", () -> !folder.exists() && downloaded() == 0);
        // Idling the main looper for 100 ms lets the list apply its update before it is laid out
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, laidOut(again).getChildCount());
    }

    private DownloadsActivity downloadsScreen() throws Exception {
        coverManager.downloadsButtonClicked(null);
        driver.runUntil("the downloaded issues", () -> driver.current() instanceof DownloadsActivity);
        return (DownloadsActivity) driver.current();
    }

    @Test
    public void aFourthParallelDownloadAndOnePastTheSavedIssuesLimitAreRefused() throws Exception {
        // Four download presses in a row; the fourth comes while three are running.
        CoverItem[] covers = {cover("1001"), cover("1003"), cover("2003"), cover("1002")};
        for (CoverItem cover : covers) {
            coverManager.onDownloadButtonPressed(cover);
        }
        // The fourth is refused at once with the download limit alert.
        assertEquals(coverManager.getString(R.string.download_limit), latestAlertTitle());
        driver.runUntil("three downloads", () -> downloaded() == 3);
        // Nothing was written for the refused issue 1002.
        assertFalse(new File(coverManager.getExternalFilesDir(null), "magazine_1002").exists());

        // Lowering the saved-issues limit to 3, equal to the three finished downloads, makes the
        // next request exceed it; commit writes at once, so the press below sees the new limit.
        coverManager.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).edit().putInt("maxDownloads", 3).commit();
        coverManager.onDownloadButtonPressed(cover("2001"));
        // The refusal shows the out-of-space alert.
        assertEquals(coverManager.getString(R.string.out_of_space_dialog), latestAlertTitle());
    }

    @Test
    public void aBookmarkIsAddedListedOpenedAndDeleted() throws Exception {
        CoverItem cover = cover("1001");
        DatabaseFacade.addMagazineAttribute(coverManager, cover); // as the viewer does when it opens an issue
        BookmarkCustomView bookmarks = coverManager.findViewById(R.id.bookmark_layout);
        // Loads the bookmark panel for the issue at page 3.
        bookmarks.loadDataForCoverItem(cover, 3, null, null, coverManager);
        // With no bookmarks yet, the first row is the add entry.
        ViewGroup rows = laidOut(bookmarks.findViewById(R.id.bookmarked_magazines)).getChildAt(0).findViewById(R.id.bookmark_items);
        assertEquals(coverManager.getString(R.string.bookmark_add),
                ((TextView) rows.getChildAt(0).findViewById(R.id.bookmark_list_item_title)).getText());
        // Tapping the add entry bookmarks page 3.
        rows.getChildAt(0).performClick();

        assertEquals(1, DatabaseFacade.getBookmarks(null, coverManager, "1001").size());
        coverManager.bookmarksButtonClicked(null);
        // The bookmarks button rebuilds the overview, which now holds one magazine with one
        // bookmark row.
        RecyclerView overview = laidOut(bookmarks.findViewById(R.id.bookmarked_magazines));
        assertEquals(1, overview.getAdapter().getItemCount());
        rows = overview.getChildAt(0).findViewById(R.id.bookmark_items);
        assertEquals(1, rows.getChildCount());

        // Tapping a bookmark row starts the viewer at the bookmarked page; a step lets the start
        // be recorded.
        rows.getChildAt(0).performClick();
        driver.step();
        Intent viewer = driver.started(MagazineViewer.class);
        assertNotNull(viewer);
        assertEquals(3, viewer.getIntExtra("page", -1));

        // The delete icon removes the bookmark from the database at once, with no dialog to
        // confirm.
        rows.getChildAt(0).findViewById(R.id.bookmark_list_item_delete).performClick();
        assertTrue(DatabaseFacade.getBookmarks(null, coverManager, "1001").isEmpty());
    }

    @Test
    public void aMenuWebPageOpensWebViewActivityOnItsUrl() throws Exception {
        // The FAQ handler opens WebViewActivity, which loads the URL given for it.
        coverManager.faqAndSupportButtonClicked(null);
        driver.runUntil("the web page", () -> driver.current() instanceof WebViewActivity);
        WebViewActivity web = (WebViewActivity) driver.current();
        assertEquals("https://www.kiosk-server.example/web/faq.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
