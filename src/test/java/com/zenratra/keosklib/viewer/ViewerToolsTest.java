/*
 * Robolectric tests that drive each reader tool of one sample issue through the app's real
 * activities: the article viewer with its toolbar index, page strip, search and share and close
 * buttons, plus the page viewer's gallery, the video player and the text viewer. setUp records the
 * external storage state and authenticates through AppDriver. Each test then builds an activity
 * from an intent carrying sampleIssue() and polls with await until its asynchronous loading has
 * finished. Robolectric draws no frames, so animate and settle push slide animations and smooth
 * scrolls to their end by hand. tearDown restores the storage state, which several tests switch to
 * unmounted.
 */
package com.zenratra.keosklib.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.MagazineElementVideo;
import com.zenratra.keosklib.viewer.gallery.GalleryPagerAdapter;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;
import com.zenratra.keosklib.viewer.smarticle.SmarticleActivity;
import com.zenratra.keosklib.viewer.smarticle.article.ArticleFragment;
import com.zenratra.keosklib.viewer.smarticle.helper.ImageGallery;
import com.zenratra.keosklib.viewer.toolbar.MagazineToolbarIndexListItem;
import com.zenratra.keosklib.viewer.video.CustomVideoView;
import com.zenratra.keosklib.viewer.video.VideoActivity;
import com.zenratra.keosklib.viewer.text.MagazineTextViewer;

import java.io.File;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The viewer tools (toolbar, articles, gallery, video, text view) against the stand-in server's sample issue M1001. */
@RunWith(RobolectricTestRunner.class)
public class ViewerToolsTest {

    /**
     * The Robolectric application, used to build intents, read string resources and write the
     * saved-page preferences.
     */
    private Context ctx;
    /**
     * Read before each test so that tearDown can undo any test that sets the storage to
     * MEDIA_UNMOUNTED.
     */
    private String mStorageState;

    /** Runs the main looper until done (AppDriver's wait), at most its timeout. */
    static void await(BooleanSupplier done) {
        // The condition is checked again as the main looper runs, so callers pass a lambda that
        // reads the views afresh each time rather than a value captured once.
        AppDriver.await("the viewer tools", done);
    }

    @Before
    public void setUp() throws Exception {
        // Captured before authenticate runs, so the restored value is the one that held before
        // this test touched storage.
        mStorageState = Environment.getExternalStorageState();
        ctx = RuntimeEnvironment.getApplication();
        // the app's start: settings, storage, its services, then the app token and its settings from the server
        new AppDriver().authenticate();
    }

    /** The storage state is not reset between tests; the other tests keep theirs. */
    @After
    public void tearDown() {
        // the page's audio players get ready within this test, while their media are known
        AppDriver.settle();
        // Runs after AppDriver.settle, so the state this test set still holds while that pending
        // work finishes.
        ShadowEnvironment.setExternalStorageState(mStorageState);
    }

    /**
     * Gson maps the JSON by field names and builds a new instance on each call. The ids set here
     * are the ones the tests check against: owner 7 with magazine 1001 gives the content path,
     * "1001" is the preference key, G1 and M1001 appear in the share link, and 7 pages with 2
     * articles set the sizes of the page strip and the pager.
     */
    static CoverItem sampleIssue() {
        return new Gson().fromJson("{\"magazine_id\":\"1001\",\"magazine_external_id\":\"M1001\",\"owner_id\":7,"
                + "\"group_external_id\":\"G1\",\"num_pages\":7,\"articles_enabled\":true,\"article_count\":2,"
                + "\"large_cover_img_url\":\"https://www.kiosk-server.example/covers/large/1001.jpg\"}", CoverItem.class);
    }

    /** Runs the toolbar's slide animations to their end (their listeners show, hide and jump), then lays out. */
    static void animate(Activity activity) {
        // Three rounds let an animation that an end listener starts be finished on the next round,
        // so up to three chained slides complete.
        for (int round = 0; round < 3; round++) {
            // The view tree is collected again on each round, so views that an earlier round's
            // listeners added or showed are included.
            for (View view : find(activity.getWindow().getDecorView(), View.class, new ArrayList<>())) {
                Animation animation = view.getAnimation();
                if (animation != null && !animation.hasEnded()) {
                    // The first call starts the animation at now. The second call, 1000 ms later,
                    // passes the end of any animation shorter than that, so its end listener
                    // fires.
                    long now = SystemClock.uptimeMillis();
                    animation.getTransformation(now, new Transformation());
                    animation.getTransformation(now + 1000, new Transformation());
                }
            }
            // Runs the work those listeners posted, and the layout that follows.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the article viewer as CoverManager does, without an article list (it loads it), and waits for both articles. */
    private SmarticleActivity openArticleViewer() {
        // PAGE_EXTRA 1 is the issue's first page, so the pager opens at index 0 on article A1, as
        // articleShowsTeaserOrFullTextByAccessType asserts.
        Intent intent = MagazineOverviewAbstract.getMagazineViewerIntent(ctx, sampleIssue(), MagazineOverviewAbstract.ViewerType.SMARTICLE)
                .putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, sampleIssue()).putExtra(MagazineOverviewAbstract.PAGE_EXTRA, 1);
        SmarticleActivity activity = Robolectric.buildActivity(SmarticleActivity.class, intent).setup().get();
        // The pager is null until the layout is set, and its adapter can exist before both
        // articles are in it. mMagazineContent is also required, since the tests then use the
        // toolbar tools.
        await(() -> pager(activity) != null && pager(activity).getAdapter().getCount() == 2 && activity.mMagazineContent != null);
        return activity;
    }

    /** Lets the pager's smooth scroll run to its end (Robolectric draws no frames that would drive it). */
    private static void settle(ViewPager pager) {
        // 50 steps of 20 ms give one second of looper time, and each computeScroll call moves the
        // scroller forward as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    private static ViewPager pager(SmarticleActivity activity) {
        // Can be null before the content view is inflated, which is why the await conditions test
        // it first.
        return activity.findViewById(R.id.article_pager);
    }

    private static View article(SmarticleActivity activity, String externalId) {
        // Searches the activity's fragment manager rather than the pager's children and matches
        // each ArticleFragment on its summary's external id. It returns that fragment's root view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ArticleFragment && ((ArticleFragment) f).getArticleSummary().getExternalId().equals(externalId))
                return f.getView();
        // A missing article fails the test here instead of later with a NullPointerException.
        throw new AssertionError("no article " + externalId);
    }

    /** Every view of that type below the given one. */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // Pre-order, depth-first walk that includes the starting view itself. Matches collect in
        // the list passed in, which is also returned, so callers can pass a new list inline and
        // read the result at once.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void articleShowsTeaserOrFullTextByAccessType() {
        SmarticleActivity activity = openArticleViewer();
        // Index 0 holds A1, the article shown as a teaser.
        assertEquals(0, pager(activity).getCurrentItem());
        View teaserArticle = article(activity, "A1");
        assertEquals("The club meets at six.", ((TextView) teaserArticle.findViewById(R.id.article_teaser)).getText().toString());
        // A teaser hides the body and shows only the teaser text.
        assertEquals(View.GONE, teaserArticle.findViewById(R.id.article_body).getVisibility());
        TextView fullText = article(activity, "A2").findViewById(R.id.article_body);
        assertEquals(View.VISIBLE, fullText.getVisibility());
        assertTrue(fullText.getText().toString().startsWith("For wet roads lower the tyre pressure"));
        // the full article's gallery shows its first image; the teaser's image stays out
        assertEquals(0, ((ViewGroup) teaserArticle.findViewById(R.id.article_media)).getChildCount());
        // get(0) fails the test if the full article has no image gallery. The image itself loads
        // asynchronously, hence the wait.
        ImageGallery gallery = find(article(activity, "A2"), ImageGallery.class, new ArrayList<>()).get(0);
        await(() -> gallery.getImageView().getDrawable() != null);
    }

    /** The article fragments take their container in their constructors: a re-created activity must not restore them. */
    @Test
    public void articleViewerIsRecreatedWithoutRestoringItsFragments() {
        // No PAGE_EXTRA here, since only the rebuilt article list is checked.
        Intent intent = MagazineOverviewAbstract.getMagazineViewerIntent(ctx, sampleIssue(), MagazineOverviewAbstract.ViewerType.SMARTICLE)
                .putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, sampleIssue());
        ActivityController<SmarticleActivity> controller = Robolectric.buildActivity(SmarticleActivity.class, intent).setup();
        await(() -> pager(controller.get()) != null && pager(controller.get()).getAdapter().getCount() == 2);
        // After recreate, controller.get() returns the new instance, so the second wait checks
        // that the new activity loads both articles again by itself.
        controller.recreate();
        await(() -> pager(controller.get()) != null && pager(controller.get()).getAdapter().getCount() == 2);
    }

    @Test
    public void indexListsTheArticlesAndOpensOne() {
        SmarticleActivity activity = openArticleViewer();
        AppDriver.tap(activity, activity.findViewById(R.id.magazine_toolbar_index_button));
        // Finishes the index panel's slide-in, so its rows are laid out before they are collected.
        animate(activity);
        List<MagazineToolbarIndexListItem> rows = find(activity.findViewById(R.id.magazine_toolbar_index_items), MagazineToolbarIndexListItem.class, new ArrayList<>());
        assertEquals(2, rows.size());
        // Rows follow the article order, so the second row is A2.
        assertEquals("A2", rows.get(1).mArticleSummary.getExternalId());
        rows.get(1).performClick();
        // A row click scrolls the pager smoothly, which needs settle to reach the target page.
        settle(pager(activity));
        assertEquals(1, pager(activity).getCurrentItem());
        animate(activity);
        // The jump also closes the index, and animate completes its slide-out.
        assertEquals(View.GONE, activity.findViewById(R.id.magazine_toolbar_index).getVisibility());
        // sharing names the issue's page (share type "magazine_link", no share URL: the reader link)
        activity.findViewById(R.id.magazine_toolbar_share_button).performClick();
        // The share goes through a chooser. The inner share intent is held in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.reader-app.example/app/#/html5/G1/M1001/page/3", share.getStringExtra(Intent.EXTRA_TEXT));
        // close in the article viewer goes back to CoverManager asking for the pages at the article's first page
        activity.findViewById(R.id.magazine_toolbar_close_button).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(MagazineOverviewAbstract.ACTION_LAUNCH_PDF, result.getIntExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, 0));
        // Page 3 is A2's first page, the same page the share link names.
        assertEquals(3, result.getIntExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_PAGE_EXTRA, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStripShowsTheThumbnailsAndJumps() {
        SmarticleActivity activity = openArticleViewer();
        // its check for the server's thumbnails leaves the app's other connections following redirects
        assertTrue(HttpURLConnection.getFollowRedirects());
        AppDriver.tap(activity, activity.findViewById(R.id.magazine_toolbar_index_button));
        animate(activity);
        // Switches the open index from the article list to the page thumbnails.
        activity.findViewById(R.id.index_header_pages_button).performClick();
        RecyclerView strip = activity.findViewById(R.id.magazine_toolbar_pages_items);
        // The strip's adapter is set only after the thumbnail check finishes, so it is awaited.
        await(() -> strip.getAdapter() != null);
        animate(activity);
        // single cover, then pairs: (-,1) (2,3) (4,5) (6,7)
        assertEquals(4, strip.getAdapter().getItemCount());
        // Row 1 is the spread of pages 2 and 3, so its right-hand label reads "3".
        assertEquals("3", ((TextView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_text_right)).getText().toString());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so row 2
        // is scrolled into view and laid out first.
        strip.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 holds pages 4 and 5, and the assertion expects that jump to land on the pager's
        // second article, A2.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        animate(activity);
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void pageStripListsThePagesWhenTheStorageGoesAwayWhileItsThumbnailsLoad() {
        SmarticleActivity activity = openArticleViewer();
        AppDriver.tap(activity, activity.findViewById(R.id.magazine_toolbar_index_button));
        animate(activity);
        activity.findViewById(R.id.index_header_pages_button).performClick();
        // Set after the pages button is clicked but before the adapter arrives, so the thumbnails
        // load while storage is unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecyclerView strip = activity.findViewById(R.id.magazine_toolbar_pages_items);
        await(() -> strip.getAdapter() != null);
        animate(activity);
        // the rows show their page numbers, without pictures
        assertEquals("3", ((TextView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_text_right)).getText().toString());
    }

    @Test
    public void searchFindsAWordOnItsPageAndAMissFindsNothing() {
        SmarticleActivity activity = openArticleViewer();
        activity.findViewById(R.id.magazine_toolbar_search_button).performClick();
        animate(activity);
        EditText field = activity.findViewById(R.id.magazine_toolbar_search_field);
        RecyclerView results = activity.findViewById(R.id.magazine_toolbar_search_result);

        field.setText("no such word");
        // The editor action with IME_ACTION_SEARCH starts the search, as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ctx.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());
        // A miss shows a toast and leaves the result list without an adapter.
        assertNull(results.getAdapter());

        // two words, typed as they are
        field.setText("Tyre pressure");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> results.getAdapter() != null);
        animate(activity);
        // Both words match together in one place only.
        assertEquals(1, results.getAdapter().getItemCount());
        // The first laid-out row is the only hit. Clicking it jumps to A2 at index 1.
        results.getChildAt(0).performClick();
        animate(activity);
        assertEquals(1, pager(activity).getCurrentItem());

        // new words searched again before their answer: the earlier words' results are not shown for them
        RecyclerView.Adapter<?> earlier = results.getAdapter();
        // the search button is still selected: a first tap deselects it, a second opens the search again
        activity.findViewById(R.id.magazine_toolbar_search_button).performClick();
        activity.findViewById(R.id.magazine_toolbar_search_button).performClick();
        animate(activity);
        field.setText("river");
        // Two searches in a row, both sent before any answer arrives.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results arrive asynchronously, so right after the calls the list still holds the earlier
        // adapter.
        assertSame(earlier, results.getAdapter());
        await(() -> results.getAdapter() != earlier);
        animate(activity);
        results.getChildAt(0).performClick();
        animate(activity);
        // The "river" hit lies in A1, so the jump goes back to index 0.
        assertEquals(0, pager(activity).getCurrentItem());
    }

    /** The caption shown on the gallery pager's page at that position. */
    private static String caption(ViewPager pager, int position) {
        // Position counts from 0 like the pager's items. The caption is read from that page
        // fragment's overlay text.
        Fragment page = ((GalleryPagerAdapter) pager.getAdapter()).getFragments().get(position);
        return ((TextView) page.getView().findViewById(R.id.gallery_overlay_text)).getText().toString();
    }

    @Test
    public void galleryOpensAtTheTappedImageAndPagesOn() {
        // the pages' media play from their URLs
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MagazineViewer viewer = Robolectric.buildActivity(MagazineViewer.class, MagazineViewer.getViewerIntent(ctx)
                .putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, sampleIssue()).putExtra(MagazineOverviewAbstract.PAGE_EXTRA, 1)).setup().get();
        // Both the article list and the page pager must exist before the index can jump.
        await(() -> viewer.mArticleSummaryList != null && viewer.findViewById(R.id.magazine_viewer_pager) != null);
        // the index jumps to article A2 on page 3, the right page of the spread [2,3]: the first tap there acts
        AppDriver.tap(viewer, viewer.findViewById(R.id.magazine_toolbar_index_button));
        animate(viewer);
        AppDriver.tap(viewer, find(viewer.findViewById(R.id.magazine_toolbar_index_items), MagazineToolbarIndexListItem.class, new ArrayList<>()).get(1));
        animate(viewer);
        // a phone's next frame ends the closed index's slide: it takes no more touches
        viewer.findViewById(R.id.magazine_toolbar_index).clearAnimation();
        // The jump saved page 3 as the issue's current page under the key "1001".
        assertEquals(3, MagazineOverviewAbstract.getPreferencesMagPage(viewer, "1001"));
        // a finger's tap on page 3's gallery picture
        MagazineViewerTest.fingerTap(viewer, MagazineViewerTest.elementFor(viewer, "gallery.jpg"));
        // peek leaves the started intent queued. The next line takes it off the queue.
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent galleryIntent = shadowOf(viewer).getNextStartedActivity();
        // Robolectric does not launch started activities, so the gallery is built from the
        // captured intent.
        MagazineGalleryActivity gallery = Robolectric.buildActivity(MagazineGalleryActivity.class, galleryIntent).setup().get();
        // the missing images are fetched first
        View progress = gallery.findViewById(R.id.gallery_grid_progress_bar);
        // The progress bar stays visible while the missing images download, and the downloaded
        // file is checked afterwards.
        await(() -> progress.getVisibility() != View.VISIBLE);
        assertTrue(new File(gallery.getImageStorageDir() + "g3.jpg").length() > 0);

        GridView grid = gallery.findViewById(R.id.gallery_grid_view);
        // Three images in the grid. Tapping the second cell opens the pager at index 1.
        assertEquals(3, grid.getCount());
        AppDriver.tap(gallery, grid.getChildAt(1));
        ViewPager pager = gallery.findViewById(R.id.gallery_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Over the pass", caption(pager, 1));
        // Setting the item with smoothScroll false moves at once, so idling the looper is enough
        // and settle is not needed.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home at night", caption(pager, 2));

        // without storage there is no folder for its images: the gallery closes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The same intent again, now with no storage, finishes the new instance during setup.
        assertTrue(Robolectric.buildActivity(MagazineGalleryActivity.class, galleryIntent).setup().get().isFinishing());
    }

    @Test
    public void playingVideoObjectOpensVideoActivityWithItsFileOnDoubleTap() {
        // Page 3 is the page that holds the video element.
        Intent intent = MagazineViewer.getViewerIntent(ctx).putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, sampleIssue())
                .putExtra(MagazineOverviewAbstract.PAGE_EXTRA, 3);
        // the page's media play from their URLs
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MagazineViewer viewer = Robolectric.buildActivity(MagazineViewer.class, intent).setup().get();
        // The video view appears only once the page's elements are laid out.
        await(() -> !find(viewer.getWindow().getDecorView(), CustomVideoView.class, new ArrayList<>()).isEmpty());
        CustomVideoView player = find(viewer.getWindow().getDecorView(), CustomVideoView.class, new ArrayList<>()).get(0);
        // The expected link is the issue's content path, built from owner 7 and magazine "1001",
        // plus the file name.
        String link = Util.getContentFilePathUrl(7, "1001") + "clip.mp4";
        assertEquals(link, player.getVideoURI().toString());

        // play inline until the position moves
        viewer.findViewById(R.id.button_video_play_pause).performClick();
        // Robolectric does not prepare the view's player by itself, so the prepared listener is
        // called by hand.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Moves the playback position, so the polling on the next line sees playback as under way.
        player.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View controls = (View) viewer.findViewById(R.id.button_video_play_pause).getParent();
        // Two ACTION_DOWN events at the same point and time count as a double tap on the controls.
        for (int tap = 0; tap < 2; tap++)
            controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // The video activity gets the same link the inline player used.
        assertEquals(link, started.getStringExtra(MagazineElementVideo.VIDEO_LINK));
    }

    @Test
    public void videoPlaysItsFileAndAMissingFileCloses() {
        String link = Util.getContentFilePathUrl(7, "1001") + "clip.mp4";
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent(ctx, VideoActivity.class)
                .putExtra(MagazineElementVideo.VIDEO_LINK, link).putExtra(MagazineElementVideo.STATISTICS_VIDEO_ID, "8")).setup().get();
        CustomVideoView player = find(video.getWindow().getDecorView(), CustomVideoView.class, new ArrayList<>()).get(0);
        assertEquals(link, player.getVideoURI().toString());
        // The listener is run by hand, here without a player argument, to start playback.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());

        // the element passes "" when the file is neither on the device nor reachable
        VideoActivity missing = Robolectric.buildActivity(VideoActivity.class, new Intent(ctx, VideoActivity.class)
                .putExtra(MagazineElementVideo.VIDEO_LINK, "")).setup().get();
        assertTrue(missing.isFinishing());
        // The failure is shown as the download-failed toast.
        assertEquals(ctx.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textViewShowsTheSavedPageAndChangesSize() {
        // Saves page 2 as read, so the viewer should open on the text that continues there.
        MagazineOverviewAbstract.setPreferencesMagPage(ctx, "1001", 2);
        MagazineTextViewer viewer = Robolectric.buildActivity(MagazineTextViewer.class,
                new Intent(ctx, MagazineTextViewer.class).putExtra(MagazineTextViewer.BUNDLE_MAG_ID, "1001")).setup().get();
        TextView text = viewer.findViewById(R.id.content_text_view);
        await(() -> text.getText().length() > 0);
        // The text is passed as the message, so a failure shows what was loaded.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Morning ride, continued."));

        float size = text.getTextSize();
        viewer.findViewById(R.id.increase_font_size_button).performClick();
        assertTrue(text.getTextSize() > size);
        // Forty taps are more than enough to reach the smallest size, whatever the start.
        for (int i = 0; i < 40; i++) viewer.findViewById(R.id.decrease_font_size_button).performClick();
        // Dividing the pixel size by scaledDensity turns it back into sp, so the floor is checked
        // as 10 sp.
        assertEquals(10f, text.getTextSize() / ctx.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        // an issue with no page read yet starts at the first page
        MagazineOverviewAbstract.setPreferencesMagPage(ctx, "1001", -1);
        MagazineTextViewer first = Robolectric.buildActivity(MagazineTextViewer.class,
                new Intent(ctx, MagazineTextViewer.class).putExtra(MagazineTextViewer.BUNDLE_MAG_ID, "1001")).setup().get();
        TextView firstText = first.findViewById(R.id.content_text_view);
        await(() -> firstText.getText().length() > 0);
        assertTrue(firstText.getText().toString().startsWith("Morning ride. The club"));
    }
}
