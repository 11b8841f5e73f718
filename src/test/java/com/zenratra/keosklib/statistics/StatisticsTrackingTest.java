package com.zenratra.keosklib.statistics;

import static com.zenratra.keosklib.AppDriver.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;

import database.OfflineTracking;

import java.util.List;
import java.util.Map;

import analyticsstub.AnalyticsService;
import kioskstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackingTest {

    @Test
    public void pageViewKeptOfflineThenUploaded() {
        Context ctx = RuntimeEnvironment.getApplication();
        OfflineTrackingInterface rows = DatabaseManager.getInstance().getDAOFactory().getOfflineTrackingDAO(ctx);
        rows.deleteAll();
        StubServer.stop();
        try {
            Statistics.getInstance().magazinePageOpenedEvent(17, -1, ctx, "1001", "U42", false);
            await("the offline row", () -> rows.select().size() == 1);
        } finally {
            StubServer.ensureStarted();
        }
        OfflineTracking row = rows.select().get(0);
        assertEquals("1001", row.getMagID());
        assertEquals("U42", row.getUserID());
        assertEquals("1", row.getEvent());
        assertEquals("17", row.getProperties());
        Statistics.getInstance().sendOfflineTracking(ctx);
        await("the upload", () -> rows.select().isEmpty());
    }

    @Test
    public void magazineOpenedOnlineStartsASessionAndReportsTheStart() {
        StubServer.ensureStarted();
        final boolean[] reported = new boolean[1];
        Statistics.getInstance().magazineOpenedEvent(RuntimeEnvironment.getApplication(), "1001", "U42", false, () -> reported[0] = true);
        await("the start event", () -> reported[0]);
    }

    @Test
    public void eventsReachAnalyticsOnlyWithoutOptOut() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        int before = AnalyticsService.getInstance().getEvents().size();
        config.setGoogleAnalyticsOptOut(true);
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, null, 5, null);
        assertEquals(before, AnalyticsService.getInstance().getEvents().size());
        config.setGoogleAnalyticsOptOut(false);
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, null, 5, "Morning ride");
        List<Map<String, String>> events = AnalyticsService.getInstance().getEvents();
        assertEquals(before + 1, events.size());
        Map<String, String> event = events.get(before);
        assertEquals("pdf", event.get(AnalyticsService.CATEGORY));
        assertEquals("page_opened", event.get(AnalyticsService.ACTION));
        assertEquals("5", event.get("page"));
        assertEquals("Morning ride", event.get("article_title"));
    }
}
