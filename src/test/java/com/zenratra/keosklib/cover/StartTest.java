/*
 * Robolectric tests that start the app through AppDriver and check it against StubServer's sample
 * data: the storefront's cover order and group rows, the hand-off of a deep link to
 * MagazineViewer, and how the web tab's WebViewClient routes links. Each test waits with runUntil
 * on conditions built from shownCovers and groupRows. Those helpers return an empty list or zero
 * until the storefront exists, so they can be polled from the very start.
 */
package com.zenratra.keosklib.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.viewer.MagazineViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the magazine external ids of the storefront's cover items in list order, or an empty
     * list while no storefront fragment exists yet.
     */
    static List<String> shownCovers(AppDriver driver) {
        List<String> ids = new ArrayList<>();
        NewStorefrontFragment f = driver.storefront();
        if (f != null) {
            for (CoverItem item : f.getCoverItemList().getCoverItems()) ids.add(item.getMagazineExternalId());
        }
        return ids;
    }

    /**
     * Returns zero unless CoverManager is current and the group overview list has an adapter;
     * otherwise returns the adapter's row count.
     */
    private static int groupRows(AppDriver driver) {
        if (!(driver.current() instanceof CoverManager)) return 0;
        RecyclerView groups = driver.current().findViewById(R.id.new_storefront_group_overview);
        return groups != null && groups.getAdapter() != null ? groups.getAdapter().getItemCount() : 0;
    }

    @Test
    public void launcherStartReachesTheStorefrontWithTheServersCovers() throws Exception {
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        // Waiting for more than one row, not just any row, keeps the assertions below from running
        // on a partly filled overview.
        driver.runUntil("the covers and groups", () -> !shownCovers(driver).isEmpty() && groupRows(driver) > 1);

        // the stand-in server's issues, newest first
        assertEquals(List.of("M1002", "M1001", "M2001", "M1003", "M2002", "M2003"), shownCovers(driver));
        // The first cover in the list is the selected one.
        assertEquals("M1002", driver.storefront().getSelectedCoverItem().getMagazineExternalId());
        // its settings turn the group overview on: the storefront opens on the groups ("all issues" and two groups)
        RecyclerView groups = driver.current().findViewById(R.id.new_storefront_group_overview);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(3, groupRows(driver));
    }

    @Test
    public void deepLinkOpensTheViewerAtItsPage() throws Exception {
        AppDriver driver = new AppDriver().hold(MagazineViewer.class);
        // The intent has no action, only extras; the page is given as the string "3" and arrives
        // at the viewer as the int 3.
        driver.launch(new Intent().putExtra("mag_ext_id", "M1001").putExtra("page", "3"));
        driver.runUntil("the viewer", () -> driver.started(MagazineViewer.class) != null);

        Intent viewer = driver.started(MagazineViewer.class);
        assertEquals(3, viewer.getIntExtra("page", -1));
        CoverItem item = (CoverItem) viewer.getSerializableExtra("coverItem");
        assertNotNull(item);
        assertEquals("M1001", item.getMagazineExternalId());
        // CoverManager stays the current activity after it starts the viewer.
        assertTrue(driver.current() instanceof CoverManager);
    }

    @Test
    public void webTabKeepsTheSitesLinksAndSendsOthersToTheBrowser() throws Exception {
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        driver.runUntil("the covers", () -> !shownCovers(driver).isEmpty());
        WebView web = driver.current().findViewById(R.id.new_storefront_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Kept to show below that neither a same-host link nor reopening the web tab leaves a
        // different URL loaded.
        String home = shadowOf(web).getLastLoadedUrl();

        // a link on the same host stays in the tab and is loaded once, by the WebView itself
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.kiosk-server.example/web/faq.html"));
        // Returning false leaves the load to the WebView, so the app calls no loadUrl and the
        // recorded URL stays the home page.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        // any other host goes to the browser
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        // Returning true comes with an ACTION_VIEW intent for the URL, taken here from the
        // application's queue of started activities.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());

        // a group's own page is its tab's; back on the overview, the tab shows the app's page again
        CoverManager store = (CoverManager) driver.current();
        // Switching to a group loads that group's page in the same WebView.
        store.showGroupCovers("G2", "Rad Monthly"); // as a tap on the group does
        assertEquals("https://www.kiosk-server.example/web/about.html", shadowOf(web).getLastLoadedUrl());
        TextView title = store.findViewById(R.id.category_title_text_view);
        assertEquals("RAD MONTHLY", title.getText().toString());
        store.backToOverviewButtonClicked(null); // as the side menu's "Back to overview" does
        assertEquals("", title.getText().toString()); // no group's name on the overview, as at the start
        AppDriver.tap(store, store.findViewById(R.id.new_storefront_tab_web));
        assertEquals(View.VISIBLE, web.getVisibility());
        // Reopening the web tab after the overview brings back the home URL, not the group's page.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        store.showGroupCovers("G2", "Rad Monthly");
        // The title is set again on a second visit, so clearing it on the overview does not block
        // later updates.
        assertEquals("RAD MONTHLY", title.getText().toString());
    }
}
