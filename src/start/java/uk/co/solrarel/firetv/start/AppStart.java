/*
 * Runs the whole app from the command line under Robolectric against the stub API server, printing
 * a line each time the screen's description changes. The system properties choose the code, the
 * run length in seconds, the data folder and an optional push message. The API base property is
 * set before the Host launches any activity, and the server is stopped however the run ends.
 */
package uk.co.solrarel.firetv.start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;

/**
 * The README's start: runs the app in Robolectric, its Android host here, against the stub API
 * server on a data folder. It launches MainActivity, types the access code into EnterCodeView and
 * presses the button; the app opens ScreenActivity itself. Then it plays for the given seconds,
 * printing what is on screen at each change, and hands the app a push message half way through
 * when one is given.
 *
 * mvn test -Dtest=AppStart -Dstart.code=10001 -Dstart.seconds=40 -Dstart.data=stubs/data -Dstart.push="Hello"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String code = System.getProperty("start.code", "10001");
        // Integer.getInteger reads the system property as a number and falls back to 40 when it is
        // missing or not numeric.
        int seconds = Integer.getInteger("start.seconds", 40);
        String push = System.getProperty("start.push");
        StubApiServer server = StubApiServer.start(new File(System.getProperty("start.data", "stubs/data")), 0);
        // This must be set before new Host() launches MainActivity, so that the app's first
        // requests reach the stub server.
        System.setProperty("firetv.api.base", server.baseUrl());
        System.out.println("Stub API server at " + server.baseUrl() + "; code " + code + " for " + seconds + " s");
        try {
            Host host = new Host();
            host.enterCode(code);
            String last = "";
            // Each Host.step advances the looper clock by 100 ms, so a run makes seconds × 10
            // steps. For example, 40 s gives 400 steps, numbered 0 to 399.
            for (int tenths = 0; tenths < seconds * 10; tenths++) {
                host.step();
                // Half way through, measured in tenths: with 40 s the push is sent at tenth 200,
                // that is at 20.0 s of clock.
                if (push != null && tenths == seconds * 5) host.push(push);
                String now = host.describe();
                // Only changes are printed, so a screen that stays the same for many steps gives
                // one line.
                if (!now.equals(last)) {
                    System.out.printf("[%5.1f s] %s%n", tenths / 10.0, now);
                    last = now;
                }
            }
        } finally {
            // The server is stopped even when the app or an assertion throws, so the next run can
            // start its own server.
            server.stop();
        }
    }
}
