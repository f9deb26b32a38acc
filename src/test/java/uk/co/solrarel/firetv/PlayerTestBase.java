/*
 * Base for the app tests. Before each test it copies the stub data into a fresh folder, starts the
 * stub API server on that copy, points the app at it and builds a Host with a shorter real sleep
 * per step. Helpers read, rewrite and filter the screen's configuration file in the copy, so a
 * test can change what the server serves. After each test the server is stopped and the base-URL
 * property cleared.
 */
package uk.co.solrarel.firetv;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;
import uk.co.solrarel.firetv.start.Host;

/**
 * Runs each test against the stub API server on a copy of stubs/data, with the app in the same
 * Robolectric host as the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

    /**
     * The stub data resolves this code to screen SCREEN_ID. The tests also expect that screen's
     * API key to be "key-17".
     */
    protected static final String CODE = "10001";
    protected static final String SCREEN_ID = "17";

    /**
     * A new temporary folder for each test, so a configuration edited by one test never reaches
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File data;
    protected StubApiServer server;
    protected Host host;

    @Before
    public void startServer() throws IOException {
        data = folder.newFolder("data");
        Path source = new File("stubs/data").toPath();
        // Files.walk lists a directory before its contents, so every parent folder exists before a
        // file is copied into it. The source itself relativizes to an empty path, which resolves
        // to data.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        // Started before Host is built, so the base-URL property is set before any activity runs.
        server = StubApiServer.start(data, 0);
        System.setProperty("firetv.api.base", server.baseUrl());
        host = new Host();
        // With 30 ms instead of 100 ms of real time per step, a 10000 ms runUntil of 100 steps
        // sleeps about 3 s.
        host.realMillisPerStep = 30;
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test class without a server does not pick up a stopped server's
        // address.
        System.clearProperty("firetv.api.base");
    }

    /** The screen's configuration as the stub server serves it. */
    protected JSONObject configuration() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(configurationFile()), StandardCharsets.UTF_8));
    }

    protected void saveConfiguration(JSONObject json) throws Exception {
        // Written over the file the server reads, so the next request for the configuration
        // returns the edited JSON.
        Files.write(configurationFile(), json.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps only the playlist entries whose asset type label is one of those given. */
    protected void keepEntries(String... labels) throws Exception {
        // Only the first playlist is filtered. Labels must match the asset's "type" exactly, and
        // the original order is kept.
        List<String> kept = Arrays.asList(labels);
        JSONObject json = configuration();
        JSONArray entries = entries(json);
        JSONArray filtered = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            if (kept.contains(entries.getJSONObject(i).getJSONObject("asset").getString("type"))) {
                filtered.put(entries.getJSONObject(i));
            }
        }
        json.getJSONArray("playlists").getJSONObject(0).put("entries", filtered);
        saveConfiguration(json);
    }

    /** The entries of the configuration's first playlist. */
    protected static JSONArray entries(JSONObject json) throws Exception {
        return json.getJSONArray("playlists").getJSONObject(0).getJSONArray("entries");
    }

    /** Types the screen's code as a user would and waits for the app to open the player. */
    protected void startPlayer() {
        host.enterCode(CODE);
        // 10000 ms of clock is 100 steps.
        assertTrue("ScreenActivity opened", host.runUntil(() -> host.screen != null, 10000));
    }

    private Path configurationFile() {
        // Resolves against the per-test copy, never against stubs/data itself.
        return data.toPath().resolve("configurations/" + SCREEN_ID + ".json");
    }
}
