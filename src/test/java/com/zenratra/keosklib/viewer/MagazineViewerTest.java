package com.zenratra.keosklib.viewer;

import static com.zenratra.keosklib.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.audio.SlidePlayer;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.serverapi.overview.CoverInfoDownloadApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.contentbox.MagazineContentBox;
import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.elements.MagazineElementArticleArea;
import com.zenratra.keosklib.viewer.elements.MagazineElementAudio;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;
import com.zenratra.keosklib.viewer.pages.DoublePageFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * The magazine viewer with the sample issue M1001 of the stand-in server (7 pages, the first alone on
 * the right: spreads [1], [2,3], [4,5], [6,7]).
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineViewerTest {

    private AppDriver driver;

    /** The app's start: settings, storage, its services and the session at the stand-in server. */
    @Before
    public void appStarted() throws Exception {
        // the media the sample issue's audio objects play, streamed or from a downloaded issue's folder
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        driver = new AppDriver();
        driver.authenticate();
    }

    @After
    public void backgroundWorkEnded() {
        AppDriver.settle();
    }

    /** The issue as the cover screen has it. */
    private static CoverItem issue(String magId) {
        return AppDriver.answer(new CoverInfoDownloadApiCall(RuntimeEnvironment.getApplication(),
                Util.getServerUrlBase() + "/clientapi/v1/magazines/" + magId + "/info")).response.getCoverItemList().getCoverItems().get(0);
    }

    private static MagazineViewer open(CoverItem item, int page) {
        Intent intent = MagazineViewer.getViewerIntent(RuntimeEnvironment.getApplication());
        intent.putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, item);
        intent.putExtra(MagazineOverviewAbstract.PAGE_EXTRA, page);
        final MagazineViewer viewer = Robolectric.buildActivity(MagazineViewer.class, intent).setup().get();
        await("pages shown", () -> viewer.getMagazineContent() != null && viewer.findViewById(R.id.magazine_viewer_pager) != null
                && elements(viewer, MagazineElement.class).size() > 0);
        return viewer;
    }

    private static <T extends View> List<T> elements(Activity activity, Class<T> type) {
        return ViewerToolsTest.find(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    public static MagazineElement elementFor(Activity activity, String fileName) {
        for (MagazineElement e : elements(activity, MagazineElement.class))
            if (fileName.equals(e.getPageObject().getFileName())) return e;
        return null;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's double tap at a point of the screen. */
    private static void doubleTap(Activity activity, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    @Test
    public void opensAtTheGivenOrSavedPageAndTurnsSpreads() {
        CoverItem sample = issue("1001");
        MagazineViewer viewer = open(sample, 3);
        assertEquals(1, viewer.getPagerCurrentItem());
        // the spread's turn buttons stay beside its content, not inside it
        ViewGroup zoom = shownSpread(viewer).getZoomScrollView();
        assertTrue(zoom.getChildAt(1) instanceof ImageButton && zoom.getChildAt(2) instanceof ImageButton);
        assertEquals(2, viewer.convertPagerPageToMagazinePage(1)[0]);
        // a turn to landscape fits the spread to the screen, and the turn back fits its left page again
        turn(viewer, "+land");
        assertTrue(onScreen(viewer, "page_2.pdf", "page_3.jpg"));
        // the first finger tap after the turn acts: page 3's gallery
        fingerTap(viewer, elementFor(viewer, "gallery.jpg"));
        await("the gallery", () -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(MagazineGalleryActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        turn(viewer, "+port");
        assertTrue(onScreen(viewer, "page_2.pdf"));
        viewer.scrollToPreviousPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewer.getPagerCurrentItem());
        assertEquals(-1, viewer.convertPagerPageToMagazinePage(0)[0]);
        viewer.jumpToMagazinePage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.getPagerCurrentItem());
        assertEquals(4, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
        // the toolbar's Index tab opens the index
        AppDriver.tap(viewer, viewer.findViewById(R.id.magazine_toolbar_index_button));
        ViewerToolsTest.animate(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.magazine_toolbar_index).getVisibility());
        // the cover screen reopens it at the saved page
        assertEquals(2, open(sample, MagazineViewer.getPreferencesMagPage(viewer, "1001")).getPagerCurrentItem());
        // an issue without outer objects, whose placing would lay the spreads out again: each turn too draws the spread
        // made before it up to its edges
        MagazineViewer plain = open(issue("1003"), 3);
        turn(plain, "+land");
        assertTrue(onScreen(plain, "page_2.jpg", "page_3.jpg"));
        turn(plain, "+port");
        assertTrue(onScreen(plain, "page_2.jpg"));
    }

    @Test
    public void pageObjectsAppearWhereTheContentPutsThemAndAct() {
        MagazineViewer viewer = open(issue("1001"), 1);
        MagazineElement web = elementFor(viewer, "btn_web.png");
        assertNotNull(web);
        assertEquals(40, ((FrameLayout.LayoutParams) web.getLayoutParams()).leftMargin);
        assertEquals(700, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        tap(web);
        Intent link = shadowOf(viewer).getNextStartedActivity();
        assertEquals("https://www.kiosk-server.example/web/home.html", link.getDataString());
        // a jump to page 5, the right page of [4,5] two spreads away (as an index row does), shows it, and the
        // first finger tap on its button acts: back to the first spread
        viewer.jumpToMagazinePage(5);
        await("page 5 on the screen", () -> onScreen(viewer, "page_5.jpg"));
        fingerTap(viewer, elementFor(viewer, "btn_start.png"));
        await("the first spread", () -> viewer.getPagerCurrentItem() == 0);
        // with the pages loaded, a jump to the right page of the next spread, which the pager keeps laid out, shows
        // it (the other page off the screen), and the first finger tap there acts: page 3's gallery, page 5's button
        await("the next spread loaded", () -> tilesLoaded(viewer.findViewById(R.id.pdf_tile_view_id)));
        viewer.jumpToMagazinePage(3);
        await("page 3 on the screen", () -> onScreen(viewer, "page_3.jpg") && !onScreen(viewer, "page_2.pdf"));
        assertEquals(3, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
        // a press a little longer than a quick tap, confirmed as a tap only when the finger lifts
        fingerTap(viewer, elementFor(viewer, "gallery.jpg"), 350);
        await("the gallery", () -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(MagazineGalleryActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        viewer.jumpToMagazinePage(5);
        await("page 5 on the screen", () -> onScreen(viewer, "page_5.jpg") && !onScreen(viewer, "page_4.jpg"));
        assertEquals(5, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
        fingerTap(viewer, elementFor(viewer, "btn_start.png"));
        await("the first spread", () -> viewer.getPagerCurrentItem() == 0);
        // a jump to the left page of [2,3], left on its right page, shows the left page
        viewer.jumpToMagazinePage(2);
        await("page 2 on the screen", () -> onScreen(viewer, "page_2.pdf") && !onScreen(viewer, "page_3.jpg"));
        assertEquals(2, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
        fingerTap(viewer, elementFor(viewer, "btn_mail.png"));
        await("the mail link", () -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals("mailto:redaktion@kiosk-server.example", shadowOf(viewer).getNextStartedActivity().getDataString());
        // and one to the right page of the spread shown
        viewer.jumpToMagazinePage(4);
        await("page 4 on the screen", () -> onScreen(viewer, "page_4.jpg"));
        viewer.jumpToMagazinePage(5);
        await("page 5 on the screen", () -> onScreen(viewer, "page_5.jpg") && !onScreen(viewer, "page_4.jpg"));
        assertEquals(5, MagazineViewer.getPreferencesMagPage(viewer, "1001"));
        fingerTap(viewer, elementFor(viewer, "btn_start.png"));
        await("the first spread", () -> viewer.getPagerCurrentItem() == 0);

        viewer.scrollToNextPage();
        await("audio player and the four pdf tiles", () -> elements(viewer, MagazineElementAudio.class).size() > 0
                && tilesLoaded(viewer.findViewById(R.id.pdf_tile_view_id)));

        tap(elementFor(viewer, "btn_back.png"));
        assertEquals(0, viewer.getPagerCurrentItem());
    }

    private static boolean tilesLoaded(ViewGroup tiles) {
        if (tiles == null || tiles.getChildCount() != 4) return false;
        for (int i = 0; i < 4; i++)
            if (((ImageView) tiles.getChildAt(i)).getDrawable() == null) return false;
        return true;
    }

    private static DoublePageFragment shownSpread(MagazineViewer viewer) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            if (f instanceof DoublePageFragment && f.getArguments().getInt("position") == viewer.getPagerCurrentItem())
                return (DoublePageFragment) f;
        return null;
    }

    /** A finger's tap at the centre of the view's part on the screen (pages are scaled: AppDriver.tap takes unscaled views). */
    public static void fingerTap(Activity activity, View view) {
        fingerTap(activity, view, 0);
    }

    /** The same, the finger resting for the given time before it lifts. */
    static void fingerTap(Activity activity, View view, long heldMillis) {
        // the screen a finger sees has been laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Rect shown = new Rect();
        assertTrue("not on the screen: " + view, view.getGlobalVisibleRect(shown));
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        if (heldMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
    }

    /** Whether these page images lie wholly on the screen, at the scale of the spread shown. */
    public static boolean onScreen(MagazineViewer viewer, String... pages) {
        float scale = shownSpread(viewer).getScale();
        for (String page : pages) {
            View view = elementFor(viewer, page);
            Rect shown = new Rect();
            if (view == null || !view.getGlobalVisibleRect(shown) || Math.abs(shown.width() - view.getWidth() * scale) > 1
                    || Math.abs(shown.height() - view.getHeight() * scale) > 1) return false;
        }
        return true;
    }

    /** The phone turns: the configuration changes, then the window takes the turned screen's size. */
    public static void turn(MagazineViewer viewer, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        viewer.onConfigurationChanged(viewer.getResources().getConfiguration());
        ((ShadowViewRootImpl) Shadow.extract(viewer.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The audio player's long name scrolls in a single run, however often the player is set up (each start and stop does it). */
    @Test
    public void audioPlayerScrollsItsLongNameOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidePlayer player = (SlidePlayer) activity.getLayoutInflater().inflate(R.layout.slide, null);
        player.init(2062258, 16777215, "An interview on the long ride home");
        activity.setContentView(player);
        player.setup(null);
        player.setup(null);
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // as the collapse at a stop ends
        player.stopScrollingText();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(queue.toString(), 1, queue.toString().split("SlidePlayer\\$", -1).length - 1);
    }

    @Test
    public void contentBoxOpensFromItsButton() {
        MagazineViewer viewer = open(issue("1001"), 4);
        assertTrue(elements(viewer, MagazineContentBox.class).isEmpty());
        tap(elementFor(viewer, "btn_box.png"));
        await("content box shown", () -> elements(viewer, MagazineContentBox.class).size() == 1);
        MagazineContentBox box = elements(viewer, MagazineContentBox.class).get(0);
        assertEquals(300, box.getLayoutParams().width);
        // its content: an image, as the stand-in server makes it
        await("the box's image", () -> ViewerToolsTest.find(box, ImageView.class, new ArrayList<>()).stream()
                .anyMatch(image -> image.getDrawable() != null && image.getParent() == elementFor(viewer, "box_tyres.jpg")));
    }

    @Test
    public void zoomToolMovesFromSceneToSceneAndOnToTheNextSpread() {
        MagazineViewer viewer = open(issue("1001"), 1);
        TextView label = viewer.findViewById(R.id.magazine_viewer_zoom_tool_label);
        // page 1, a right page, is shown alone in portrait: a double tap inside its second scene (page units 444,632)
        doubleTap(viewer, 239, 348);
        await("second scene", () -> "2/2".contentEquals(label.getText()));
        assertTrue(viewer.isInZoomTool());
        shownSpread(viewer).zoomToPreviousZoomScene();
        await("first scene", () -> "1/2".contentEquals(label.getText()));
        shownSpread(viewer).zoomToNextZoomScene();
        await("second scene again", () -> "2/2".contentEquals(label.getText()));
        shownSpread(viewer).zoomToNextZoomScene();
        // the spread [2,3] has no scenes: the tool ends there
        await("next spread", () -> viewer.getPagerCurrentItem() == 1 && !viewer.isInZoomTool());
    }

    @Test
    public void issueForSaleShowsTheBuyViewAtItsEnd() throws InterruptedException {
        CoverItem forSale = issue("1002");
        assertTrue(forSale.isForSale());
        MagazineViewer viewer = open(forSale, 1);
        // the issue's offers and the store's prices, as the storefront loads them
        PaymentHandler handler = PaymentHandler.getInstance(() -> viewer);
        handler.addMagazineProducts(AppDriver.answer(new MagazineProductsApiCall(viewer, forSale)).response);
        driver.runUntil("the store's prices", () -> handler.getProductInfo("1002") != null && !handler.getProductInfo("1002").isEmpty());

        View buyView = viewer.findViewById(R.id.magazine_viewer_buy_view);
        assertEquals(View.GONE, buyView.getVisibility());
        assertNull(buyView.getAnimation());
        viewer.jumpToMagazinePage(1000);
        // it slides in (it turns visible when the slide is drawn)
        await("buy view at the end", () -> buyView.getAnimation() != null);
        ViewerToolsTest.animate(viewer);
        // its Buy button starts the purchase: the store's buy screen
        AppDriver.tap(viewer, viewer.findViewById(R.id.magazine_viewer_buy_single_button));
        driver.runUntil("the store's buy screen", () -> shadowOf(viewer).getLastIntentSenderRequest() != null);
    }

    @Test
    public void articleAreaOverThePageOpensItsArticle() {
        MagazineViewer viewer = open(issue("1001"), 1);
        MagazineElementArticleArea area = null;
        for (MagazineElementArticleArea a : elements(viewer, MagazineElementArticleArea.class))
            if ("A1".equals(a.getPageObject().getArticleArea().getArticleExternalId())) area = a;
        assertEquals(Math.round(0.07 * 595), ((FrameLayout.LayoutParams) area.getLayoutParams()).leftMargin, 1);
        area.performClick();
        // the cover screen reopens the issue in the article viewer at that article
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(MagazineOverviewAbstract.ACTION_LAUNCH_SMARTICLE, result.getIntExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, -1));
        assertEquals("A1", result.getStringExtra(MagazineOverviewAbstract.ARTICLE_TO_OPEN));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void closingReturnsTheReloadResult() {
        MagazineViewer viewer = open(issue("1001"), 1);
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra(MagazineOverviewAbstract.RELOAD_GRID_EXTRA, false));
    }
}
