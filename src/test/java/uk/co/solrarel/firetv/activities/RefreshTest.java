/*
 * Tests the periodic refresh by moving the looper clock on 300 s at a time. A refresh that finds
 * the configuration unchanged keeps the downloader fragment and fetches nothing else. A changed
 * configuration replaces it, fetches the loop items again and plays the new playlist. The refresh
 * timer also keeps running after ScreenActivity has been stopped and started again.
 */
package uk.co.solrarel.firetv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import java.time.Duration;

import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.fragments.SocialFragment;
import uk.co.solrarel.firetv.fragments.VideoFragment;

public class RefreshTest extends PlayerTestBase {

    @Test
    public void unchangedConfigurationKeepsTheScreenAndChangedOneReplaysItsPlaylist() throws Exception {
        // The playlist is trimmed to its video and cast-design entries before the player starts.
        keepEntries("Ads::Video", "CastDesign");
        startPlayer();
        // The test waits until the first load has fetched loop_items/16/, so later counts start
        // from a settled state.
        assertTrue(host.runUntil(() -> server.requestCount("loop_items/16/") == 1, 20000));
        Fragment downloader = downloader();

        // The refresh fetches the configuration, then the cast design's channel.
        int channelFetches = server.requestCount("channels/");
        // The 300 s of clock trigger a refresh. The channel count taken before it shows when that
        // refresh has run through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(host.runUntil(() -> server.requestCount("channels/") > channelFetches, 10000));
        host.step();
        // The same fragment instance and a loop_items/12/ count still at 1 show that the unchanged
        // configuration was neither rebuilt nor loaded again.
        assertSame(downloader, downloader());
        assertEquals(1, server.requestCount("loop_items/12/"));

        // Dropping the cast-design entry changes the served configuration, so the next refresh has
        // a real difference to apply.
        keepEntries("Ads::Video");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(host.runUntil(() -> downloader() != downloader, 10000));
        assertTrue(host.runUntil(() -> server.requestCount("loop_items/12/") == 2, 10000));
        assertTrue(host.runUntil(() -> host.shownFragment() instanceof VideoFragment, 10000));
        // Runs the full 12000 ms, 120 steps, to show that the social fragment never appears after
        // the change.
        assertFalse(host.runUntil(() -> host.shownFragment() instanceof SocialFragment, 12000));
    }

    @Test
    public void refreshGoesOnAfterThePlayerIsStoppedAndStartedAgain() {
        startPlayer();
        // The activity goes through pause, stop, restart, start and resume. The count taken
        // afterwards is the baseline for the refresh that must still follow.
        host.screen.pause().stop();
        host.screen.restart().start().resume();
        int fetches = server.requestCount("screens/" + SCREEN_ID + "/configuration");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(host.runUntil(() -> server.requestCount("screens/" + SCREEN_ID + "/configuration") > fetches, 10000));
    }

    /**
     * The fragment in the downloader container, compared by identity to tell a kept downloader
     * from a replaced one.
     */
    private Fragment downloader() {
        return host.screen.get().getSupportFragmentManager().findFragmentById(R.id.asset_downloader_container);
    }
}
