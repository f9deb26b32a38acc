/*
 * Checks how the player reacts to connectivity changes, under Robolectric. The network indicator
 * fragment is hidden once the active network goes away and shown again when it returns. Cached
 * files unused for more than a week are kept when a changed screen is applied offline and removed
 * when one is applied online. Connectivity is faked by setting the shadow ConnectivityManager's
 * active network and then broadcasting CONNECTIVITY_ACTION.
 */
package uk.co.solrarel.firetv.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;

public class NetworkIndicatorTest extends PlayerTestBase {

    /**
     * The long literal keeps daysUnused * DAY in long arithmetic; for example, 8 days is
     * 691,200,000 ms back from now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void connectivityChangeShowsOrHidesTheIndicator() {
        startPlayer();
        // Looked up once, before any change, because isHidden is then polled on this same fragment
        // instance.
        Fragment indicator = host.screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentNetworkManager);
        // Captured while still online so that the same NetworkInfo can be put back after going
        // offline.
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        setNetwork(null);
        assertTrue(host.runUntil(indicator::isHidden, 5000));
        setNetwork(online);
        assertTrue(host.runUntil(() -> !indicator.isHidden(), 5000));
    }

    @Test
    public void applyingAScreenWhileOnlineRemovesCachedFilesUnusedForAWeek() throws Exception {
        // Three entries are kept at start, so each later refresh, which keeps fewer, counts as a
        // changed screen.
        keepEntries("Ads::Video", "CastDesign", "Web");
        startPlayer();
        File cache = host.app.getExternalCacheDir();
        // The two files straddle the one-week limit: old is 8 days unused and recent is 6, so only
        // old is past seven days.
        File old = cached(cache, "old", 8), recent = cached(cache, "recent", 6);
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        // Offline: a changed screen is applied (its video downloaded again) and nothing is removed.
        setNetwork(null);
        // Waiting for the second video request makes sure the offline apply has got as far as
        // downloading before old is checked.
        refreshWith(new String[] {"Ads::Video", "CastDesign"}, 2);
        assertTrue(old.exists());

        setNetwork(online);
        // The third video request shows that the online apply ran; old may be removed a little
        // later, so its absence is polled rather than asserted once.
        refreshWith(new String[] {"Ads::Video"}, 3);
        assertTrue(host.runUntil(() -> !old.exists(), 10000));
        assertTrue(recent.exists());
    }

    /**
     * Keeps only the given labels and advances the main looper by 300 seconds so that delayed
     * tasks due in that span run. It then waits until the video item has been requested exactly
     * videoDownloads times in total.
     */
    private void refreshWith(String[] labels, int videoDownloads) throws Exception {
        keepEntries(labels);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        // Downloads queue behind the cleanup task.
        assertTrue(host.runUntil(() -> server.requestCount("loop_items/12/") == videoDownloads, 10000));
    }

    /**
     * Creates an empty file and back-dates its modification time; either assert fails the test if
     * the file already exists or the time cannot be set.
     */
    private File cached(File cache, String name, int daysUnused) throws Exception {
        File file = new File(cache, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(System.currentTimeMillis() - daysUnused * DAY));
        return file;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Passing null makes the device look offline. The broadcast is needed because setting the
     * shadow alone notifies no receiver.
     */
    private void setNetwork(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
