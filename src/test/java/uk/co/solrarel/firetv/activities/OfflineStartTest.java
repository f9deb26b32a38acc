/*
 * Tests starting without network. After one start with the server reachable, the same code still
 * opens the player for its screen once the server has stopped. Without that earlier start, a
 * stopped server leaves the code screen showing not-found.
 */
package uk.co.solrarel.firetv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.content.Display;

public class OfflineStartTest extends PlayerTestBase {

    @Test
    public void afterOneStartTheCodeOpensThePlayerFromTheCacheWithoutNetwork() {
        startPlayer();
        // The first start settles once its push registration has reached the server and its
        // downloads have ended, which hides the downloader.
        TextView downloader = host.screen.get().findViewById(R.id.textViewAssetName);
        // The test waits until the server has the screen's push token and the downloader is
        // hidden, so the first start has finished before the network goes.
        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) != null && !downloader.isShown(), 20000));
        server.stop();
        // Destroying the activity and clearing the field makes Host build a new ScreenActivity on
        // the next start, instead of sending a new intent to the old one.
        host.screen.pause().stop().destroy();
        host.screen = null;

        host.enterCode(CODE);

        assertTrue(host.runUntil(() -> host.screen != null, 20000));
        Display screen = (Display) host.screen.getIntent().getSerializableExtra("INTENT_BUNDLE_KEY_SCREEN");
        assertEquals(SCREEN_ID, screen.getSerial());
        assertEquals("key-17", screen.getApiKey());
    }

    @Test
    public void withoutNetworkOrCacheTheScreenIsNotFound() {
        // Stopped before any start, so nothing is cached and the lookup fails.
        server.stop();

        host.enterCode(CODE);

        String notFound = host.app.getString(R.string.error_screen_not_found);
        TextView error = host.main.get().findViewById(R.id.textViewEnterCodeError);
        assertTrue(host.runUntil(() -> notFound.equals(error.getText().toString()), 20000));
        assertNull(host.screen);
    }
}
