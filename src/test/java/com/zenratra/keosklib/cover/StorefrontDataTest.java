/*
 * Robolectric tests that restart StubServer on edited sample data through StubServerData, then
 * drive the app with AppDriver. They cover paging in more covers while scrolling, choosing a group
 * from the side menu, and the exit dialog after an expired app token. An @After hook restores the
 * original data, because the restarted server would otherwise serve the edited data to the tests
 * that follow.
 */
package com.zenratra.keosklib.cover;

import static com.zenratra.keosklib.cover.StartTest.shownCovers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.StubServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/**
 * Start and storefront jobs on other data of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StorefrontDataTest {

    /**
     * Runs after every test; restore does nothing if the test never restarted the server.
     */
    @After
    public void restoreServer() {
        StubServerData.restore();
    }

    /** Without the group overview, and with 40 more (older) issues than the sample: three pages of covers. */
    private static void restartWithArchive() throws Exception {
        // Keys are data file names; each operator edits the parsed JSON in place and returns it.
        StubServerData.restartWith(Map.of(
                "app.json", json -> {
                    json.getAsJsonObject().getAsJsonObject("app_settings").addProperty("group_overview_enabled", false);
                    return json;
                },
                "issues.json", json -> {
                    JsonArray issues = json.getAsJsonArray();
                    // Issues 1 to 40 get ids 3001 to 3040, all in group G2 and none for sale.
                    for (int i = 1; i <= 40; i++) {
                        JsonObject issue = new JsonObject();
                        issue.addProperty("magazine_id", String.valueOf(3000 + i));
                        issue.addProperty("magazine_external_id", "M" + (3000 + i));
                        issue.addProperty("owner_id", 7);
                        issue.addProperty("group", "G2");
                        issue.addProperty("magazine_title", "Archive " + i);
                        issue.addProperty("description", "Archive issue.");
                        // Dates fall as i rises. For i = 1, (40 - i) is 39, giving month 1 + 39/28
                        // = 2 and day 1 + 39%28 = 12, so 2024-02-12; i = 40 gives 2024-01-01. In
                        // newest-first order the archive therefore runs from M3001 to M3040.
                        issue.addProperty("publish", String.format("2024-%02d-%02d", 1 + (40 - i) / 28, 1 + (40 - i) % 28));
                        issue.addProperty("for_sale", false);
                        issue.addProperty("pages", 4);
                        issues.add(issue);
                    }
                    return json;
                }));
    }

    @Test
    public void scrollingTheArchivePagesMoreCoversIn() throws Exception {
        restartWithArchive();
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        driver.runUntil("the first page", () -> !shownCovers(driver).isEmpty());
        // The first page holds 20 covers.
        assertEquals(20, shownCovers(driver).size());

        RecyclerView archive = driver.current().findViewById(R.id.newstorefront_archive_recycler_view);
        // Scrolling to the last cover of the first page makes the list request the next page.
        archive.scrollToPosition(19);
        driver.runUntil("the second page", () -> shownCovers(driver).size() > 20);
        assertEquals(40, shownCovers(driver).size());
        // Index 39 is M3034: the six sample issues come first, then archive issues in date order,
        // and 6 + 34 = 40.
        assertEquals("M3034", shownCovers(driver).get(39));
    }

    @Test
    public void aGroupChosenInTheMenuShowsItsIssues() throws Exception {
        restartWithArchive();
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        // Also waits for the static menu groups, which the shop menu's list is built from.
        driver.runUntil("the menu groups", () -> !shownCovers(driver).isEmpty() && CoverManager.getMenuGroups() != null);
        CoverManager coverManager = (CoverManager) driver.current();

        coverManager.findViewById(R.id.menu_shop).performClick();
        // One step lets the opened menu bind its group rows before position 1 is looked up.
        driver.step();
        RecyclerView groups = coverManager.findViewById(R.id.menu_shop_groups_recycler_view);
        // row 0 is "all issues", then the groups
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for exactly three covers, the group's issue count, so the assertions run on the
        // filtered list and not the full one.
        driver.runUntil("the group's issues", () -> shownCovers(driver).size() == 3);

        assertEquals(List.of("M1002", "M1001", "M1003"), shownCovers(driver));
        assertEquals("M1002", driver.storefront().getSelectedCoverItem().getMagazineExternalId());
        // The group's name is shown upper-cased as the title.
        assertEquals("DAILY WHEEL", ((TextView) coverManager.findViewById(R.id.category_title_text_view)).getText().toString());
    }

    @Test
    public void anExpiredAppTokenEndsInTheDialog() throws Exception {
        StubServerData.restartWith(Map.of("app.json", json -> {
            // A negative lifetime of -1 hours is what makes the app token count as expired in this
            // test.
            json.getAsJsonObject().addProperty("token_lifetime_hours", -1);
            return json;
        }));
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        driver.runUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog appears while CoverManagerStartup is still current, and its positive button
        // is the exit action.
        assertEquals(coverManagerStartup(driver).getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.step();

        // Pressing exit leaves no current activity, and CoverManager was never started.
        assertNull(driver.current());
        assertNull(driver.started(CoverManager.class));
    }

    /**
     * Fails the test unless the startup activity is current, then returns it so its string
     * resources can be read.
     */
    private static CoverManagerStartup coverManagerStartup(AppDriver driver) {
        assertTrue(driver.current() instanceof CoverManagerStartup);
        return (CoverManagerStartup) driver.current();
    }
}
