/*
 * Tests the app's start-up broadcasts, all sent to the app's own package with the looper idled
 * after each one. A start-with-code broadcast carrying a five-character pin leads through
 * MainActivity to ScreenActivity. Pins of another length, or no pin, start nothing. A boot
 * broadcast restarts the last stored code, at once or, when the manufacturer is TPV, after 10 s of
 * clock. A screen-on broadcast reorders ScreenActivity to the front only while MainActivity's
 * receiver is registered.
 */
package uk.co.solrarel.firetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import uk.co.solrarel.firetv.activities.MainActivity;
import uk.co.solrarel.firetv.activities.ScreenActivity;
import uk.co.solrarel.firetv.content.Display;

public class AppStarterTest extends PlayerTestBase {

    /**
     * The custom action the app's receiver listens for, carrying the pin under the SCREEN_PIN
     * extra.
     */
    private static final String START_WITH_CODE = "uk.co.solrarel.firetv.ACTION_START_WITH_CODE";

    @Test
    public void startWithCodeBroadcastOpensThePlayerForThatCode() {
        send(new Intent(START_WITH_CODE).putExtra("SCREEN_PIN", CODE));

        // The app goes through MainActivity first. The checks below confirm that the pin reached
        // it and that the screen it resolved to is SCREEN_ID.
        assertTrue(host.runUntil(() -> host.screen != null, 20000));
        assertEquals(CODE, host.main.getIntent().getStringExtra("BUNDLE_KEY_PIN_CODE"));
        Display screen = (Display) host.screen.getIntent().getSerializableExtra("INTENT_BUNDLE_KEY_SCREEN");
        assertEquals(SCREEN_ID, screen.getSerial());
    }

    @Test
    public void startWithCodeIgnoresPinsOfAnotherLengthOrNone() {
        // "1000" and "100011" are one character shorter and one longer than the five-character
        // CODE.
        send(new Intent(START_WITH_CODE).putExtra("SCREEN_PIN", "1000"));
        send(new Intent(START_WITH_CODE).putExtra("SCREEN_PIN", "100011"));
        send(new Intent(START_WITH_CODE));

        // send idles the looper after each broadcast, so any start these had caused would already
        // be queued here.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheLastCodeAtOnceOrTenSecondsLaterOnTpv() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        send(boot);
        // With no stored pin, a boot starts nothing.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("PREFERENCE_LAST_PIN", CODE).commit();
        send(boot);
        // getNextStartedActivity also removes the start from the queue, so the TPV check below
        // begins from an empty queue.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CODE, started.getStringExtra("BUNDLE_KEY_PIN_CODE"));

        ShadowBuild.setManufacturer("TPV");
        send(boot);
        // For TPV the start is delayed on the looper. Nothing is queued until 10 s of clock have
        // passed.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(CODE, shadowOf(host.app).getNextStartedActivity().getStringExtra("BUNDLE_KEY_PIN_CODE"));
    }

    @Test
    public void screenOnBringsThePlayerToFrontWhileMainActivityLives() {
        startPlayer();
        // The push registration at start also reaches ScreenActivity; let it land first.
        assertTrue(host.runUntil(() -> server.pushToken(SCREEN_ID) != null, 20000));
        host.step();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // Android hands a receiver registered by an activity that activity as its context.
        for (BroadcastReceiver receiver : shadowOf(host.app).getReceiversForIntent(screenOn)) {
            receiver.onReceive(host.main.get(), screenOn);
        }

        // peek leaves the start queued, unlike getNextStartedActivity.
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());
        // Masks out the other flags, so the check holds whatever else the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Destroying MainActivity unregisters its screen-on receiver, so no receiver is left for
        // that intent.
        host.main.pause().stop().destroy();
        assertTrue(shadowOf(host.app).getReceiversForIntent(screenOn).isEmpty());
    }

    /**
     * setPackage limits delivery to the app's own receivers. idle then runs every onReceive before
     * the caller's assertions.
     */
    private void send(Intent intent) {
        host.app.sendBroadcast(intent.setPackage(host.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
