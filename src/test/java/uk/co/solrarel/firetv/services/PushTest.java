/*
 * Checks the push path under Robolectric. A pushed message must reach the announcement ticker. The
 * ADM registration id must be saved in the app's preferences and sent to the test server. An
 * unregistration broadcast must clear both, even in a player opened without a screen. Messages
 * arrive through host.push or as a push-notification intent to the running activity, and
 * registration changes come as ADM REGISTRATION broadcasts to the app's package.
 */
package uk.co.solrarel.firetv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.widget.TextView;

import com.amazon.device.messaging.ADM;

import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.content.Display;

public class PushTest extends PlayerTestBase {

    @Test
    public void pushedMessageShowsInTheTicker() {
        startPlayer();

        host.push("Fire drill at noon");

        assertTrue(host.runUntil(() -> {
            TextView ticker = host.screen.get().findViewById(R.id.textViewAnnouncement);
            return ticker != null && ticker.getText().toString().trim().equals("Fire drill at noon");
        }, 10000));
        ConstraintLayout.LayoutParams guideline = (ConstraintLayout.LayoutParams)
                host.screen.get().findViewById(R.id.guidelineAnnouncementTicker).getLayoutParams();
        // guideBegin is in pixels, so the ticker's guideline must sit 100 from the start of the
        // layout.
        assertEquals(100, guideline.guideBegin);

        // A changed screen builds a new ticker; a message that arrives before its view shows too.
        host.screen.get().updateScreen((Display) host.screen.getIntent().getSerializableExtra("INTENT_BUNDLE_KEY_SCREEN"));
        host.screen.newIntent(new Intent(host.app.getString(R.string.action_push_notification_received))
                .putExtra("default", "Lunch is served"));
        assertTrue(host.runUntil(() -> ((TextView) host.screen.get().findViewById(R.id.textViewAnnouncement))
                .getText().toString().trim().equals("Lunch is served"), 10000));
    }

    @Test
    public void registrationIsSavedAndSentAndUnregistrationClearsIt() {
        startPlayer();

        // The token reaches the server only after registration completes, so the test polls for it
        // before reading the preferences.
        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) != null, 10000));
        SharedPreferences preferences = host.app.getSharedPreferences(
                host.app.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        String key = host.app.getString(R.string.preference_push_device_token);
        String registrationId = preferences.getString(key, null);
        assertNotNull(registrationId);
        assertEquals(registrationId, server.pushToken(SCREEN_ID));

        // The old id goes under EXTRA_UNREGISTERED, which ADMMessageHandlerBase routes to
        // onUnregistered.
        host.app.sendBroadcast(new Intent(ADM.ACTION_REGISTRATION)
                .setPackage(host.app.getPackageName()).putExtra(ADM.EXTRA_UNREGISTERED, registrationId));

        // Both the server's token and the locally stored id must be cleared.
        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) == null, 10000));
        assertNull(preferences.getString(key, null));
    }

    @Test
    public void unregistrationReachingAPlayerWithoutAScreenClearsTheToken() {
        host.push("Fire drill at noon"); // opens the player with no screen
        assertTrue(host.runUntil(() -> host.screen != null, 5000));
        SharedPreferences preferences = host.app.getSharedPreferences(
                host.app.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        String key = host.app.getString(R.string.preference_push_device_token);
        // commit writes synchronously, so the id is in place before the unregistration broadcast
        // is sent.
        preferences.edit().putString(key, "old-id").commit();

        host.app.sendBroadcast(new Intent(ADM.ACTION_REGISTRATION)
                .setPackage(host.app.getPackageName()).putExtra(ADM.EXTRA_UNREGISTERED, "old-id"));

        assertTrue(host.runUntil(() -> preferences.getString(key, null) == null, 5000));
    }
}
