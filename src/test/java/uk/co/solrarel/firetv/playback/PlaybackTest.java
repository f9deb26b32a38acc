/*
 * Drives the player through each kind of schedule entry and checks what reaches the screen: which
 * fragment, for how long, and what file, URL or video path it was given. Each test picks entries
 * with keepEntries, may edit the configuration JSON, starts the player and then polls through
 * shows until the shown fragment has the wanted type and passes a check. Web content is read back
 * through page, which returns the last URL loaded into the fragment's web view, and video through
 * the VideoView shadow's path. The Power BI tests match the page URL's query against the token the
 * app saved, encrypted, in FileCache.
 */
package uk.co.solrarel.firetv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.joda.time.DateTimeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.fragments.ImageFragment;
import uk.co.solrarel.firetv.fragments.OnlineVideoFragment;
import uk.co.solrarel.firetv.fragments.SocialFragment;
import uk.co.solrarel.firetv.fragments.VideoFragment;
import uk.co.solrarel.firetv.fragments.WebFragment;
import uk.co.solrarel.firetv.fragments.YoutubeFragment;
import uk.co.solrarel.firetv.fragments.web.PowerBiReportFragment;
import uk.co.solrarel.firetv.fragments.web.ZipIndexFragment;
import uk.co.solrarel.firetv.template.FileCache;

/** Job 4: the loop plays the schedule's entries, each through its fragment (4a-4h). */
public class PlaybackTest extends PlayerTestBase {

    private static final String WEB = "https://example.com/";
    private static final String MAP = "https://cdn.display-service.example/google-maps/maps.html"
            + "?name=London&lat=51.5&long=-0.12&zoom=12";
    /**
     * Expected both as reportId in the page query and as the FileCache key under which the token
     * is stored.
     */
    private static final String REPORT = "f2a4c6e8-1b3d-4f5a-9c7e-2d4f6a8b0c1e";
    /**
     * Holds an ampersand, a space and a plus, so getting it back unchanged from the parsed URI
     * shows it was encoded into the query; an unencoded & would split the parameter.
     */
    private static final String SECTION = "Sales & costs+tax";

    @Test
    public void entriesTakeTurnsEachForItsPriorityInSeconds() throws Exception {
        keepEntries("Web", "YouTube"); // priorities 4 and 5
        startPlayer();
        // YouTube comes first and then Web, and each comes back once, so the gap between two
        // successive appearances measures one entry's time on screen; the first turn is left out.
        Class<?>[] turns = {YoutubeFragment.class, WebFragment.class, YoutubeFragment.class, WebFragment.class};
        long[] shownAt = new long[turns.length];
        for (int i = 0; i < turns.length; i++) {
            Class<?> type = turns[i];
            assertTrue(host.describe(), host.runUntil(() -> type.isInstance(host.shownFragment()), 30000));
            shownAt[i] = SystemClock.uptimeMillis();
        }
        // shownAt[2] - shownAt[1] runs from Web shown to YouTube back, so it is Web's turn:
        // priority 4 gives 4000, within 150. shownAt[3] - shownAt[2] is YouTube's turn: priority 5
        // gives 5000.
        assertEquals("web page plays 4 s", 4000, shownAt[2] - shownAt[1], 150);
        assertEquals("YouTube link plays 5 s", 5000, shownAt[3] - shownAt[2], 150);
    }

    @Test
    public void entriesStillSwitchOnceTheActivityHasSavedItsState() throws Exception {
        keepEntries("Web", "YouTube");
        startPlayer();
        shows(YoutubeFragment.class, f -> true);
        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) != null, 3000)); // no more intents to come
        host.screen.pause().saveInstanceState(new Bundle()); // as Android before 9 does ahead of onStop
        // The switch must still go through after onSaveInstanceState; with the support library, a
        // plain commit() of a fragment transaction at this point throws IllegalStateException.
        shows(WebFragment.class, f -> true);
    }

    @Test
    public void aFragmentErrorSkipsAtOnceToTheNextEntry() throws Exception {
        keepEntries("Ads::Image", "Web");
        JSONObject json = configuration();
        // Priority 100 gives the image a 100-second turn, so the web page may only appear within
        // the wait below if the load error cut that turn short.
        entries(json).getJSONObject(0).put("priority", 100);
        saveConfiguration(json);
        assertTrue(new File(data, "media/11.png").delete()); // the image cannot be downloaded
        startPlayer();
        shows(ImageFragment.class, f -> true);
        assertTrue(host.describe(), host.runUntil(() -> host.shownFragment() instanceof WebFragment, 30000));
    }

    @Test
    public void imageShowsTheCachedFile() throws Exception {
        keepEntries("Ads::Image");
        startPlayer();
        ImageFragment image = shows(ImageFragment.class,
                f -> ((ImageView) f.getView().findViewById(R.id.iv_image_container)).getDrawable() != null);
        // The fragment is handed the cached file, named by the asset key IMAGE_5, under
        // BUNDLE_KEY_FILE.
        assertEquals(new File(host.app.getExternalCacheDir(), "IMAGE_5"), image.getArguments().getSerializable("BUNDLE_KEY_FILE"));
    }

    @Test
    public void videoPlaysTheCachedFile() throws Exception {
        keepEntries("Ads::Video");
        startPlayer();
        // Waiting for isPlaying means the path is read only after the video has been set and
        // started.
        VideoFragment video = shows(VideoFragment.class, f -> video(f).isPlaying());
        assertEquals(new File(host.app.getExternalCacheDir(), "VIDEO_6").getPath(), shadowOf(video(video)).getVideoPath());
    }

    @Test
    public void webPageAndTrafficMapLoadTheirUrls() throws Exception {
        keepEntries("Web", "Store::Apps::GoogleTraffic");
        startPlayer();
        // Both entries play in a WebFragment, so the two waits are told apart only by the URL
        // loaded.
        shows(WebFragment.class, f -> WEB.equals(page(f)));
        shows(WebFragment.class, f -> MAP.equals(page(f)));
    }

    @Test
    public void aFailedResourceKeepsThePageAndALostRendererIsDroppedAndSkipped() throws Exception {
        keepEntries("Web", "Store::Apps::GoogleTraffic");
        startPlayer();
        WebFragment web = shows(WebFragment.class, f -> WEB.equals(page(f)));
        WebView view = (WebView) web.getView();
        // Every method of the proxy returns false, so isForMainFrame reports a sub-resource; a
        // method with any return type other than boolean would throw if called.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        // The error is handed straight to the client that the fragment installed, with a null
        // WebResourceError.
        shadowOf(view).getWebViewClient().onReceivedError(view, image, null);
        // The map must not appear during this wait: a failed sub-resource leaves the web page on
        // screen instead of skipping to the next entry.
        assertFalse(host.runUntil(() -> MAP.equals(page(host.shownFragment())), 2000));

        // onRenderProcessGone must return true, marking the crash as handled. The view must then
        // be detached from its parent, and the player must still move on to the map entry.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, null));
        assertNull(view.getParent());
        shows(WebFragment.class, f -> MAP.equals(page(f)));
    }

    @Test
    public void onlineVideoStreamsItsLink() throws Exception {
        // No label is passed, so the stream appended below is the entry the test waits for.
        keepEntries();
        // Points at the test server's own media file, so streaming it uses no outside network.
        String link = server.baseUrl() + "/v1/files/media/12.mp4";
        JSONObject json = configuration();
        entries(json).put(new JSONObject()
                .put("id", 20).put("name", "Stream").put("priority", 5).put("link", link)
                .put("asset", new JSONObject().put("id", 11).put("type", "OnlineVideo")));
        saveConfiguration(json);
        startPlayer();
        OnlineVideoFragment video = shows(OnlineVideoFragment.class, f -> video(f).isPlaying());
        // The VideoView is given the link itself rather than a path in the cache.
        assertEquals(link, shadowOf(video(video)).getVideoPath());
    }

    @Test
    public void youtubeLinkPlaysInTheAssetPlayerPage() throws Exception {
        keepEntries("YouTube");
        startPlayer();
        // The check waits until the fragment holds exactly one child, the player, and that child
        // has loaded a page.
        YoutubeFragment youtube = shows(YoutubeFragment.class,
                f -> f.getChildFragmentManager().getFragments().size() == 1 && page(player(f)) != null);
        // The page is a local asset opened with the video's id as the v query parameter.
        Uri page = Uri.parse(page(player(youtube)));
        assertEquals("file", page.getScheme());
        assertEquals("/android_asset/www/youtube.html", page.getPath());
        assertEquals("aqz-KE-bpKQ", page.getQueryParameter("v"));
        // Opening the asset shows that www/youtube.html really exists in the app's assets; close
        // releases the stream.
        host.app.getAssets().open("www/youtube.html").close();
    }

    @Test
    public void powerBiReportShowsWithAFetchedTokenAndAFreshOneOnceExpired() throws Exception {
        keepEntries("Web", "Apps::PowerBi::PowerBiReport");
        JSONObject json = configuration();
        // The second entry is the report; its link becomes SECTION, which the page URL must then
        // carry as reportSection.
        entries(json).getJSONObject(1).put("link", SECTION);
        saveConfiguration(json);
        startPlayer();
        // On the first visit the token is fetched; the app stores it, and the page URL must carry
        // that same token.
        String first = showsReportWithStoredToken();
        shows(WebFragment.class, f -> true);
        showsReportWithStoredToken(); // preloaded this time: the page played before it is gone
        // Once the preloaded report is shown, no fragment tagged ACTIVE is left in the activity's
        // manager.
        assertNull(host.screen.get().getSupportFragmentManager().findFragmentByTag("ACTIVE"));
        DateTimeUtils.setCurrentMillisOffset(2 * 3600 * 1000L); // two hours on: the token has expired
        // The offset is undone in finally so that a failure here cannot leave Joda's clock two
        // hours ahead for later tests.
        try {
            assertTrue(host.runUntil(() -> !first.equals(storedToken()), 20000));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // The report comes back with the newly stored token, which must differ from the first one.
        assertNotEquals(first, showsReportWithStoredToken());
    }

    @Test
    public void aReportAloneInItsPlaylistStaysOnScreen() throws Exception {
        keepEntries("Apps::PowerBi::PowerBiReport");
        startPlayer();
        shows(PowerBiReportFragment.class, f -> page(f) != null);
        // Nothing else is in the playlist, so the report must not be replaced during the whole
        // 16000 wait.
        assertFalse(host.describe(), host.runUntil(() -> !(host.shownFragment() instanceof PowerBiReportFragment), 16000));
    }

    @Test
    public void zipAnimationShowsItsExtractedIndex() throws Exception {
        keepEntries("Apps::VisualId::VisualIdAnimation");
        startPlayer();
        ZipIndexFragment zip = shows(ZipIndexFragment.class, f -> page(f) != null);
        // The zip is extracted beside its cached download, into a folder named by the key plus
        // _unzipped.
        File index = new File(host.app.getExternalCacheDir(), "VISUAL_ID_ANIMATION_9_unzipped/zipindex.html");
        assertEquals(Uri.fromFile(index).toString(), page(zip));
        // isFile confirms the index was really extracted to disk, not only named in the URL.
        assertTrue(index.isFile());
    }

    @Test
    public void castDesignBindsTheChannelsPostsIntoItsTemplate() throws Exception {
        keepEntries("CastDesign");
        startPlayer();
        // Waits for both the first element and the avatar drawable, so the texts below are read
        // only after the post's image has loaded too.
        View element = shows(SocialFragment.class, f -> f.getView().findViewById(R.id.element_1) != null
                && ((ImageView) f.getView().findViewById(R.id.imageViewAvatar)).getDrawable() != null)
                .getView().findViewById(R.id.element_1);
        assertEquals("Office news", ((TextView) element.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("The new canteen opens on Monday.", ((TextView) element.findViewById(R.id.textViewMessage)).getText().toString());
    }

    /** Plays until a fragment of the type is on screen and passes the check. */
    private <T extends Fragment> T shows(Class<T> type, Predicate<T> check) {
        // host.describe() becomes the failure message, so a timeout reports the player's state.
        assertTrue(host.describe(), host.runUntil(
                () -> type.isInstance(host.shownFragment()) && check.test(type.cast(host.shownFragment())), 30000));
        return type.cast(host.shownFragment());
    }

    /** The embed token the app stored for the report, or null. */
    private String storedToken() {
        // Null when nothing is stored under the report id; otherwise the decrypted bytes are UTF-8
        // JSON holding the token.
        byte[] stored = FileCache.loadEncrypted(new WeakReference<>(host.app), REPORT);
        try {
            return stored == null ? null : new JSONObject(new String(stored, StandardCharsets.UTF_8)).getString("token");
        } catch (JSONException e) {
            // A stored value that is not valid JSON fails the test at once instead of being read
            // as no token.
            throw new IllegalStateException(e);
        }
    }

    /** Plays until the report is on screen with the token the app stored; returns that token. */
    private String showsReportWithStoredToken() {
        // All parts of the URL are checked in one predicate, so shows keeps polling until every
        // one of them matches; a page still carrying an old token is not accepted.
        shows(PowerBiReportFragment.class, f -> storedToken() != null && page(f) != null
                && page(f).startsWith("file:///android_asset/www/powerbi.html?")
                && REPORT.equals(Uri.parse(page(f)).getQueryParameter("reportId"))
                && storedToken().equals(Uri.parse(page(f)).getQueryParameter("token"))
                && SECTION.equals(Uri.parse(page(f)).getQueryParameter("reportSection")));
        return storedToken();
    }

    private static String page(Fragment fragment) {
        // Gives null before the view exists or when there is no web view, so predicates can poll
        // with it safely.
        WebView web = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.wv_webpage_container);
        // getLastLoadedUrl is Robolectric's record of the last URL passed to the web view.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    private static VideoView video(Fragment fragment) {
        return fragment.getView().findViewById(R.id.vv_video_container);
    }

    private static Fragment player(YoutubeFragment youtube) {
        // The first child is the player; once the check in youtubeLinkPlaysInTheAssetPlayerPage
        // passes, it is the only child.
        return youtube.getChildFragmentManager().getFragments().get(0);
    }
}
