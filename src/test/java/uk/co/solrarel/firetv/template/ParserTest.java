/*
 * Calls the parsers directly, without running the player. DisplayParser turns the configuration
 * JSON into a Display, TemplateParser reads a cast design template, FeedParser reads a channel's
 * posts, and AuthToken keeps report tokens. Missing keys must raise
 * JsonHelper.InvalidMetadataException, checked through assertInvalid, while an entry with an
 * unknown asset type is dropped rather than rejected. sameContentAs is checked both ways.
 */
package uk.co.solrarel.firetv.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.auth.AuthToken;
import uk.co.solrarel.firetv.content.AssetMetadata;
import uk.co.solrarel.firetv.content.AssetType;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.display.Overlay;

public class ParserTest extends PlayerTestBase {

    @Test
    public void stubConfigurationGivesItsDisplay() throws Exception {
        // The API key passed in is kept as given; the serial is read from the configuration.
        Display display = new DisplayParser().parseDisplay("key-17", configuration());

        assertEquals("17", display.getSerial());
        assertEquals("key-17", display.getApiKey());
        assertTrue(display.hasResolution());
        assertEquals(Display.Orientation.DEFAULT, display.getOrientation());
        List<AssetType> types = new ArrayList<>();
        // The types are collected in playlist order, which must follow the entries in the
        // configuration.
        for (ScheduleEntry entry : display.getPlaylistById(1).getItems()) types.add(entry.getAssetType());
        assertEquals(Arrays.asList(AssetType.IMAGE, AssetType.VIDEO, AssetType.WEB, AssetType.YOUTUBE,
                AssetType.VISUAL_ID_ANIMATION, AssetType.CAST_DESIGN, AssetType.POWER_BI, AssetType.GOOGLE_TRAFFIC), types);
        ScheduleEntry image = display.getPlaylistById(1).getItems().get(0);
        // IMAGE_5 is the same key the other tests expect as the image's cache file name.
        assertEquals("IMAGE_5", image.getAsset().uniqueKey());
        assertEquals("17353ffef6de2c59676d83b188e06613524ed2ca3e7743df17c7186856a85c03", image.getChecksum());
        assertEquals(Arrays.asList("News"), display.getCastDesignTitles());
        Overlay ticker = display.getAnnouncement().getSettings();
        assertEquals(Overlay.OverlayType.TICKER, ticker.getType());
        assertEquals("#202020", ticker.getBackgroundColor());
        // getKind on report 3 gives the report id string used in PlaybackTest.
        assertEquals("f2a4c6e8-1b3d-4f5a-9c7e-2d4f6a8b0c1e", display.getPowerBiReports().findById(3).getKind());
        assertTrue(display.getMapLocations().findById(4).buildUrl().contains("lat=51.5"));
        // An id that belongs to no map location gives null rather than throwing.
        assertNull(display.getMapLocations().findById(3));
    }

    @Test
    public void missingKeysThrowUnknownLabelsAreLeftOutAndChangesAreSeen() throws Exception {
        // Each key is removed from a fresh copy, so only one key is missing at a time.
        for (String key : new String[] {"id", "playlists"}) {
            JSONObject json = configuration();
            json.remove(key);
            assertInvalid(() -> new DisplayParser().parseDisplay("key-17", json));
        }

        JSONObject json = configuration();
        Display before = new DisplayParser().parseDisplay("key-17", json);
        // Two separate parses of equal JSON must count as the same content, so the comparison is
        // by value, not identity.
        assertTrue(before.sameContentAs(new DisplayParser().parseDisplay("key-17", configuration())));
        // The first entry, the image, gets a type the parser does not know: the item count drops
        // by one and the video becomes first.
        entries(json).getJSONObject(0).getJSONObject("asset").put("type", "Ads::Hologram");
        Display changed = new DisplayParser().parseDisplay("key-17", json);
        assertFalse(changed.sameContentAs(before));
        assertEquals(before.getPlaylistById(1).getItems().size() - 1, changed.getPlaylistById(1).getItems().size());
        assertEquals(AssetType.VIDEO, changed.getPlaylistById(1).getItems().get(0).getAssetType());
    }

    @Test
    public void templateNeedsItsKeysAndFeedPostsKeepTheirFields() throws Exception {
        String template = new String(Files.readAllBytes(new File(data, "media/16.json").toPath()), "UTF-8");
        // Each required key is removed in turn from a fresh copy of template 16.
        for (String key : new String[] {"animationType", "background", "colors"}) {
            JSONObject json = new JSONObject(template);
            json.remove(key);
            assertInvalid(() -> new TemplateParser().parse(json));
        }
        // A style name outside the known set is rejected as invalid rather than ignored.
        JSONObject unknownStyle = new JSONObject(template).put("animationType", "style_99");
        assertInvalid(() -> new TemplateParser().parse(unknownStyle));

        String feed = new String(Files.readAllBytes(new File(data, "channels/News.json").toPath()), "UTF-8");
        ArrayList<AssetMetadata> posts = FeedParser.parse(feed);
        assertEquals(3, posts.size());
        assertEquals("officenews", posts.get(0).getValue("username"));
        assertEquals("The new canteen opens on Monday.", posts.get(0).getValue("message"));
        assertTrue(posts.get(0).getValue("avatar_url").endsWith("/media/avatar.png"));
        // The second post has no image, so getBestImageUrl gives null.
        assertNull(posts.get(1).getBestImageUrl());
        assertEquals("instagram", posts.get(2).getValue("source"));
    }

    @Test
    public void tokenKeepsTheLastUnexpiredOne() throws Exception {
        AuthToken token = new AuthToken(3, "Sales", "report");
        // A new token has no expiry yet and counts as expired.
        assertTrue(token.isExpired());

        token.load(tokenJson("fresh", DateTime.now().plusHours(1)));
        // stale expired a minute ago and undated has no expires_at; neither may replace fresh,
        // which expires in an hour.
        token.load(tokenJson("stale", DateTime.now().minusMinutes(1)));
        token.load(new JSONObject().put("token", "undated"));

        assertEquals("fresh", token.getToken());
        assertFalse(token.isExpired());
    }

    private static JSONObject tokenJson(String token, DateTime expiresAt) throws Exception {
        // ZZ writes the zone offset with a colon, so the parser must accept that form along with
        // milliseconds.
        return new JSONObject().put("token", token).put("expires_at", expiresAt.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZZ"));
    }

    /**
     * Lets parse calls that throw checked exceptions be passed as lambdas.
     */
    private interface Parse {
        Object run() throws Exception;
    }

    private static void assertInvalid(Parse parse) throws Exception {
        try {
            parse.run();
            // fail throws AssertionError, which the catch does not take, so a parse that succeeds
            // fails the test; any other exception propagates and fails it too.
            fail("InvalidMetadataException expected");
        } catch (JsonHelper.InvalidMetadataException expected) {
            // the parser names the missing key
        }
    }
}
