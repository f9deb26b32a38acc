/*
 * Checks which schedule entries the player downloads into the external cache, and when it keeps a
 * file already there. Cached files are named by asset key and compared byte for byte with the test
 * data. Server request counts show that entries which are not played are never fetched. The second
 * test seeds the cache before start to check the checksum comparison.
 */
package uk.co.solrarel.firetv.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;

public class AssetDownloadTest extends PlayerTestBase {

    @Test
    public void startingThePlayerCachesEachPlayableEntrysMediaAndShowsItsName() throws Exception {
        startPlayer();

        File cache = host.app.getExternalCacheDir();
        // All four playable entries must have their media file in the cache before the contents
        // are compared.
        assertTrue(host.runUntil(() -> new File(cache, "IMAGE_5").isFile() && new File(cache, "VIDEO_6").isFile()
                && new File(cache, "VISUAL_ID_ANIMATION_9").isFile() && new File(cache, "CAST_DESIGN_10").isFile(), 20000));
        assertArrayEquals(media("11.png"), Files.readAllBytes(new File(cache, "IMAGE_5").toPath()));
        assertArrayEquals(media("15.zip"), Files.readAllBytes(new File(cache, "VISUAL_ID_ANIMATION_9").toPath()));
        // The counts must be zero: these entries are never requested at all, which is stronger
        // than their files being absent.
        for (String notPlayable : new String[] {"13", "14", "18", "19"}) {
            assertEquals(0, server.requestCount("loop_items/" + notPlayable + "/"));
        }
        TextView name = host.screen.get().findViewById(R.id.textViewAssetName);
        assertEquals("Welcome image", name.getText().toString());
        // The name label is shown for the first entry and must be hidden again within the limit.
        assertTrue(host.runUntil(() -> !name.isShown(), 5000));
    }

    @Test
    public void cachedFileMatchingItsChecksumIsKeptAndOneThatDoesNotIsReplaced() throws Exception {
        JSONObject json = configuration();
        JSONArray entries = entries(json);
        String imageChecksum = entries.getJSONObject(0).getString("checksum");
        // The image keeps its own checksum, upper-cased, so its correct cached copy must still
        // match; the comparison is expected to ignore case.
        entries.getJSONObject(0).put("checksum", imageChecksum.toUpperCase());
        // The video is given the image's checksum, which its stale bytes do not match, so it must
        // be fetched again.
        entries.getJSONObject(1).put("checksum", imageChecksum);
        saveConfiguration(json);
        File cache = host.app.getExternalCacheDir();
        cache.mkdirs();
        Files.write(new File(cache, "IMAGE_5").toPath(), media("11.png"));
        Files.write(new File(cache, "VIDEO_6").toPath(), "stale".getBytes());

        startPlayer();

        // Downloads run one after another in playlist order; the cast design is queued last.
        assertTrue(host.runUntil(() -> new File(cache, "CAST_DESIGN_10").isFile(), 20000));
        assertArrayEquals(media("12.mp4"), Files.readAllBytes(new File(cache, "VIDEO_6").toPath()));
        // No request at all for item 11, the image, shows that the matching cached file was kept.
        assertEquals(0, server.requestCount("loop_items/11"));
        assertArrayEquals(media("11.png"), Files.readAllBytes(new File(cache, "IMAGE_5").toPath()));
    }

    private byte[] media(String name) throws Exception {
        return Files.readAllBytes(new File(data, "media/" + name).toPath());
    }
}
