/*
 * Covers the app's statistics and tracking from end to end. Page events are kept in the database
 * while the server is down and uploaded once it is back. Opening a magazine reports its start, and
 * reading an issue sends visit, page, event and close records in a fixed order. The analytics
 * service gets events only while the opt-out flag is clear. The reading test notes the size of
 * Stats.received() first and compares only later records, so records from other tests do not
 * count. drag and swipeBack feed touch events and advance the main looper in frame-sized steps, so
 * the pager moves as it would on a screen.
 */
package com.zenratra.keosklib.statistics;

import static com.zenratra.keosklib.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.viewer.MagazineViewer;
import com.zenratra.keosklib.viewer.MagazineViewerTest;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;

import database.OfflineTracking;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analyticsstub.AnalyticsService;
import kioskstub.Stats;
import kioskstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackingTest {

    @Test
    public void pageViewKeptOfflineThenUploaded() {
        Context ctx = RuntimeEnvironment.getApplication();
        OfflineTrackingInterface rows = DatabaseManager.getInstance().getDAOFactory().getOfflineTrackingDAO(ctx);
        // Old rows are deleted first, so the single row awaited below can only be this event's.
        rows.deleteAll();
        // With the server stopped the page event cannot be sent, so it must land as an offline
        // row.
        StubServer.stop();
        try {
            Statistics.getInstance().magazinePageOpenedEvent(17, -1, ctx, "1001", "U42", false);
            await("the offline row", () -> rows.select().size() == 1);
        } finally {
            StubServer.ensureStarted();
        }
        // The row stores event type 1, with the page number 17 as its properties.
        OfflineTracking row = rows.select().get(0);
        assertEquals("1001", row.getMagID());
        assertEquals("U42", row.getUserID());
        assertEquals("1", row.getEvent());
        assertEquals("17", row.getProperties());
        // With the server running again, uploading removes the rows; their disappearing is what
        // the await waits for.
        Statistics.getInstance().sendOfflineTracking(ctx);
        await("the upload", () -> rows.select().isEmpty());
    }

    @Test
    public void magazineOpenedOnlineStartsASessionAndReportsTheStart() {
        StubServer.ensureStarted();
        // The callback runs once the start report has gone out; the array lets the lambda set the
        // flag.
        final boolean[] reported = new boolean[1];
        Statistics.getInstance().magazineOpenedEvent(RuntimeEnvironment.getApplication(), "1001", "U42", false, () -> reported[0] = true);
        await("the start event", () -> reported[0]);
    }

    /** What the stand-in statistics server took since the given count. */
    private static List<String> received(int from) {
        List<String> all = Stats.received();
        // The copy is taken while holding the list's lock, so the caller gets a snapshot that
        // later appends do not change; from is a size noted earlier.
        synchronized (all) {
            return new ArrayList<>(all.subList(from, all.size()));
        }
    }

    @Test
    public void readingAnIssueReportsTheVisitEachPageShownTheExitAndTheClose() throws Exception {
        // the media the sample issue's audio object plays
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Starts the app from its launcher intent and runs it until the storefront lists the cover
        // of 1001.
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        CoverItem[] sample = new CoverItem[1];
        driver.runUntil("the storefront's covers", () -> driver.storefront() != null
                && (sample[0] = driver.storefront().getCoverItemList().getCoverForMagID("1001")) != null);
        // The count before reading starts; every check below looks only at the records that come
        // after it.
        int before = Stats.received().size();
        ((CoverManager) driver.current()).onReadMagazineRequest(sample[0]);
        // Opening the issue sends a visit, an event 18 and page 1, in that order, as the full list
        // below shows.
        driver.runUntil("the first page's view", () -> received(before).contains("event 1001 1:page 1"));
        MagazineViewer viewer = (MagazineViewer) driver.current();
        // the next spread, [2,3]: the phone's portrait screen shows its left page
        viewer.scrollToNextPage();
        driver.runUntil("the next page's view", () -> received(before).contains("event 1001 1:page 2"));
        // its right page, the next spread [4,5], and a swipe back onto [2,3], which still shows page 3
        viewer.jumpToMagazinePage(3);
        driver.runUntil("page 3's view", () -> received(before).contains("event 1001 1:page 3"));
        viewer.scrollToNextPage();
        driver.runUntil("page 4's view", () -> received(before).contains("event 1001 1:page 4"));
        viewer.scrollToPreviousPage();
        // The swipe back shows page 3 again. That makes seven records: visit, event 18 and pages
        // 1, 2, 3, 4 and 3.
        driver.runUntil("the view after the swipe back", () -> received(before).size() == 7);
        // on to the last page, then a finger swipes back to page 3: every page in turn, also the right pages of [4,5],
        // kept on its left page, and of [2,3], which the pager makes again on the way
        viewer.jumpToMagazinePage(7);
        driver.runUntil("page 7's view", () -> received(before).contains("event 1001 1:page 7"));
        // Each swipe back must add exactly one record for the page, save that page in preferences
        // and put its image on the screen. For page 6, views is 9, so the record at index 8 must
        // be page 6, following page 7 at index 7.
        for (int page = 6; page >= 3; page--) {
            int views = received(before).size() + 1;
            swipeBack(viewer);
            driver.runUntil("the view after the swipe", () -> received(before).size() == views);
            assertEquals("event 1001 1:page " + page, received(before).get(views - 1));
            assertEquals(page, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
            assertTrue("page " + page + " on the screen", MagazineViewerTest.onScreen(viewer, "page_" + page + ".jpg"));
        }
        // page 3's objects show, not those of page 2 it was made on
        assertEquals(View.VISIBLE, MagazineViewerTest.elementFor(viewer, "gallery.jpg").getVisibility());
        // Back ends the reading with an event 14 and then the close, the last two records.
        viewer.onBackPressed();
        driver.runUntil("the close", () -> received(before).contains("close 1001"));
        assertEquals(List.of("visit 1001", "event 1001 18:", "event 1001 1:page 1", "event 1001 1:page 2", "event 1001 1:page 3",
                "event 1001 1:page 4", "event 1001 1:page 3", "event 1001 1:page 7", "event 1001 1:page 6", "event 1001 1:page 5",
                "event 1001 1:page 4", "event 1001 1:page 3", "event 1001 14:", "close 1001"), received(before));
        // the viewer's result reaches the storefront, as on a phone; read again: it opens on the saved page 3, and
        // turned to landscape it shows the spread [2,3]
        shadowOf(driver.current()).receiveResult(driver.started(MagazineViewer.class), shadowOf(viewer).getResultCode(),
                shadowOf(viewer).getResultIntent());
        // A new count, so the second reading's records are checked on their own.
        int again = Stats.received().size();
        ((CoverManager) driver.current()).onReadMagazineRequest(sample[0]);
        driver.runUntil("the saved page's view", () -> received(again).contains("event 1001 1:page 3"));
        MagazineViewer reader = (MagazineViewer) driver.current();
        // turned back, it shows the left page, which is then the page read, and a finger's drag brings page 3 back: on
        // page 3 from the saved page, then from that drag
        for (int round = 1; round <= 2; round++) {
            // Each round adds two records. Landscape reports page 2, the left page of the spread
            // [2,3]. Back in portrait, page_2.pdf is on screen with page 2 saved. Then a drag from
            // x 300 to -20 brings page 3 back and saves it.
            int views = received(again).size();
            MagazineViewerTest.turn(reader, "+land");
            driver.runUntil("the spread's other page", () -> received(again).size() == views + 1);
            assertEquals("event 1001 1:page 2", received(again).get(views));
            MagazineViewerTest.turn(reader, "+port");
            assertTrue(MagazineViewerTest.onScreen(reader, "page_2.pdf"));
            assertEquals(2, MagazineViewer.getPreferencesMagPage(reader, "1001"));
            drag(reader, 300, -20);
            assertTrue(MagazineViewerTest.onScreen(reader, "page_3.jpg"));
            assertEquals(3, MagazineViewer.getPreferencesMagPage(reader, "1001"));
            driver.runUntil("page 3's view again", () -> received(again).size() == views + 2);
        }
        // its gallery takes the first tap
        driver.hold(MagazineGalleryActivity.class);
        MagazineViewerTest.fingerTap(reader, MagazineViewerTest.elementFor(reader, "gallery.jpg"));
        driver.runUntil("the gallery", () -> driver.started(MagazineGalleryActivity.class) != null);
        // a reload, as after a purchase in the viewer, goes on with the same visit
        reader.reloadMagazine();
        // The reload must finish before back is pressed, so that its effect on the records is
        // counted.
        AppDriver.settle();
        reader.onBackPressed();
        driver.runUntil("the second close", () -> received(again).contains("close 1001"));
        // Nine records with one visit: the reload adds neither a second visit nor a close.
        assertEquals(List.of("visit 1001", "event 1001 18:", "event 1001 1:page 3", "event 1001 1:page 2", "event 1001 1:page 3",
                "event 1001 1:page 2", "event 1001 1:page 3", "event 1001 14:", "close 1001"), received(again));
        AppDriver.settle();
    }

    /** A finger drags across the screen, resting before it lifts. */
    private static void drag(MagazineViewer viewer, int from, int to) {
        // Every event shares the same down time, as one gesture needs. x moves by 20 at y 240,
        // with a 16 ms frame after each event. For example, 300 to -20 gives seventeen events
        // (300, 280 and so on to -20), the first of them a DOWN. The distance must be a multiple
        // of 20, or x never meets the end value.
        long down = SystemClock.uptimeMillis();
        int step = to > from ? 20 : -20;
        for (int x = from; x != to + step; x += step) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), x == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 240, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // A 200 ms pause at the end point comes before the final MOVE and UP, so the finger lifts
        // after resting, not in the middle of a motion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            viewer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, to, 240, 0));
    }

    /** A finger swipes right across the screen; the pager settles as drawn frames would move it. */
    private static void swipeBack(MagazineViewer viewer) {
        // From 0 to 320 is seventeen events moving right.
        drag(viewer, 0, 320);
        ViewPager pager = viewer.findViewById(R.id.magazine_viewer_pager);
        // No drawing drives the pager here, so fifty 16 ms frames, about 800 ms, each call
        // computeScroll to let its scroll run to the end.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void eventsReachAnalyticsOnlyWithoutOptOut() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        int before = AnalyticsService.getInstance().getEvents().size();
        // With the opt-out flag set, the event must not reach AnalyticsService; the count stays
        // the same.
        config.setGoogleAnalyticsOptOut(true);
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, null, 5, null);
        assertEquals(before, AnalyticsService.getInstance().getEvents().size());
        config.setGoogleAnalyticsOptOut(false);
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, null, 5, "Morning ride");
        List<Map<String, String>> events = AnalyticsService.getInstance().getEvents();
        assertEquals(before + 1, events.size());
        // The new event sits at index before, which is the count taken at the start. Its category
        // is pdf, its action page_opened, its page is the string 5, and the title passed last
        // becomes article_title.
        Map<String, String> event = events.get(before);
        assertEquals("pdf", event.get(AnalyticsService.CATEGORY));
        assertEquals("page_opened", event.get(AnalyticsService.ACTION));
        assertEquals("5", event.get("page"));
        assertEquals("Morning ride", event.get("article_title"));
    }
}
