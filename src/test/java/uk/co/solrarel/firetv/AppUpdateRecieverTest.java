/*
 * Checks that the package-replaced broadcast brings the player back with the stored code. The
 * start goes through MainActivity, which carries that code, to ScreenActivity for the code's
 * screen.
 */
package uk.co.solrarel.firetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;

import uk.co.solrarel.firetv.content.Display;

public class AppUpdateRecieverTest extends PlayerTestBase {

    @Test
    public void afterAnUpdateThePlayerComesBackWithTheLastCode() {
        // The stored last pin is the only code in play. Without it the broadcast would have
        // nothing to restart.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("PREFERENCE_LAST_PIN", CODE).commit();

        host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.app.getPackageName()));

        assertTrue(host.runUntil(() -> host.screen != null, 20000));
        assertEquals(CODE, host.main.getIntent().getStringExtra("BUNDLE_KEY_PIN_CODE"));
        Display screen = (Display) host.screen.getIntent().getSerializableExtra("INTENT_BUNDLE_KEY_SCREEN");
        assertEquals(SCREEN_ID, screen.getSerial());
    }
}
