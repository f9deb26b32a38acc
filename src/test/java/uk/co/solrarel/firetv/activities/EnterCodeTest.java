/*
 * Tests the code-entry screen through Host. A known code opens ScreenActivity with that screen's
 * serial and key and stores the code as the last pin. A blank or short code shows its error at
 * once, and an unknown code shows the not-found error after the server has answered. It also
 * checks that EnterCodeView built in code validates the same way.
 */
package uk.co.solrarel.firetv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.views.EnterCodeView;

public class EnterCodeTest extends PlayerTestBase {

    @Test
    public void knownCodeOpensThePlayerForItsScreen() {
        startPlayer();

        Display screen = (Display) host.screen.getIntent().getSerializableExtra("INTENT_BUNDLE_KEY_SCREEN");
        assertEquals(SCREEN_ID, screen.getSerial());
        assertEquals("key-17", screen.getApiKey());
        // The stored last pin is what the boot and update receivers read back.
        assertEquals(CODE, PreferenceManager.getDefaultSharedPreferences(host.app).getString("PREFERENCE_LAST_PIN", ""));
    }

    @Test
    public void blankShortAndUnknownCodesShowTheirMessages() {
        host.enterCode("");
        // Blank and short codes are checked without stepping, so their messages are set in the
        // click itself.
        assertEquals(host.app.getString(R.string.error_blank_code), error());
        host.enterCode("123");
        assertEquals(host.app.getString(R.string.error_code_too_short), error());
        host.enterCode("99999");
        // An unknown code needs the server's answer, so the test steps until the message appears.
        assertTrue(host.runUntil(() -> host.app.getString(R.string.error_screen_not_found).equals(error()), 5000));
        assertNull(host.screen);

        // Shows that the view finds its own error TextView when it is built in code rather than
        // inflated.
        EnterCodeView built = new EnterCodeView(host.main.get()); // made in code, not inflated
        built.enterCode("123");
        assertEquals(host.app.getString(R.string.error_code_too_short),
                ((TextView) built.findViewById(R.id.textViewEnterCodeError)).getText().toString());
    }

    private String error() {
        return ((TextView) host.main.get().findViewById(R.id.textViewEnterCodeError)).getText().toString();
    }
}
