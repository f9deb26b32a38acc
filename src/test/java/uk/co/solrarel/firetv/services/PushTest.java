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
        assertEquals(100, guideline.guideBegin);
    }

    @Test
    public void registrationIsSavedAndSentAndUnregistrationClearsIt() {
        startPlayer();

        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) != null, 10000));
        SharedPreferences preferences = host.app.getSharedPreferences(
                host.app.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        String key = host.app.getString(R.string.preference_push_device_token);
        String registrationId = preferences.getString(key, null);
        assertNotNull(registrationId);
        assertEquals(registrationId, server.pushToken(SCREEN_ID));

        host.app.sendBroadcast(new Intent(ADM.ACTION_REGISTRATION)
                .setPackage(host.app.getPackageName()).putExtra(ADM.EXTRA_UNREGISTERED, registrationId));

        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) == null, 10000));
        assertNull(preferences.getString(key, null));
    }
}
