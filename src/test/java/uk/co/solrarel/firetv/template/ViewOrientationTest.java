/*
 * Checks how the player turns its root view for portrait displays: by 90 degrees for PORTRAIT and
 * by -90 for REVERSE_PORTRAIT. The root is then scaled so that the landscape-shaped view fills the
 * screen once turned. With a resolution in the configuration, the root takes a fixed 1920 by 1080.
 * Without one, it matches the window, and its scales come from its own measured size.
 */
package uk.co.solrarel.firetv.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import uk.co.solrarel.firetv.PlayerTestBase;
import uk.co.solrarel.firetv.R;

public class ViewOrientationTest extends PlayerTestBase {

    @Test
    public void portraitTurnsTheFixedSizeRootBy90AndSwapsItsAspect() throws Exception {
        saveConfiguration(configuration().put("orientation", "PORTRAIT"));
        startPlayer();

        View root = host.screen.get().findViewById(R.id.screen_activity);
        assertTrue(host.runUntil(() -> root.getRotation() == 90f, 5000));
        assertEquals(1920, root.getWidth());
        assertEquals(1080, root.getHeight());
        // scaleX 1080/1920 = 0.5625 shrinks the 1920 width to 1080, and scaleY 1920/1080 ≈ 1.778
        // stretches the 1080 height to 1920. Turned by 90 degrees, that box again spans 1920
        // across and 1080 down.
        assertEquals(1080f / 1920f, root.getScaleX(), 1e-4f);
        assertEquals(1920f / 1080f, root.getScaleY(), 1e-4f);
    }

    @Test
    public void reversePortraitWithoutResolutionTurnsTheWindowSizedRootBack() throws Exception {
        JSONObject json = configuration().put("orientation", "REVERSE_PORTRAIT");
        json.remove("resolution");
        saveConfiguration(json);
        startPlayer();

        View root = host.screen.get().findViewById(R.id.screen_activity);
        assertTrue(host.runUntil(() -> root.getRotation() == -90f, 5000));
        // With no resolution, the width stays MATCH_PARENT, and the same two ratios are taken from
        // the size the window gave.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals((float) root.getHeight() / root.getWidth(), root.getScaleX(), 1e-4f);
        assertEquals((float) root.getWidth() / root.getHeight(), root.getScaleY(), 1e-4f);
    }
}
