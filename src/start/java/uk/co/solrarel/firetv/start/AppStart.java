package uk.co.solrarel.firetv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubApiServer;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.activities.MainActivity;
import uk.co.solrarel.firetv.activities.ScreenActivity;

/**
 * The README's start: runs the app in Robolectric, its Android host here, against the stub API
 * server on a data folder. It launches MainActivity, types the access code into EnterCodeView and
 * presses the button; the app opens ScreenActivity itself. Then it plays for the given seconds,
 * printing what is on screen at each change. Like a device, this host starts the activities and
 * services that the app asks for, and delivers the network state and push messages.
 *
 * mvn test -Dtest=AppStart -Dstart.code=10001 -Dstart.seconds=40 -Dstart.data=stubs/data -Dstart.push="Hello"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private ActivityController<ScreenActivity> screen;

    @Test
    public void start() throws Exception {
        String code = System.getProperty("start.code", "10001");
        int seconds = Integer.getInteger("start.seconds", 40);
        String push = System.getProperty("start.push");
        StubApiServer server = StubApiServer.start(new File(System.getProperty("start.data", "stubs/data")), 0);
        System.setProperty("firetv.api.base", server.baseUrl());
        System.out.println("Stub API server at " + server.baseUrl() + "; code " + code + " for " + seconds + " s");
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            activities.add(main);
            ((EditText) main.get().findViewById(R.id.editTextInputCode)).setText(code);
            main.get().findViewById(R.id.buttonActivate).performClick();

            long startedAt = System.currentTimeMillis();
            boolean pushed = false;
            String last = "";
            while (System.currentTimeMillis() - startedAt < seconds * 1000L) {
                step();
                String now = describe(main.get());
                if (!now.equals(last)) {
                    System.out.printf("[%5.1f s] %s%n", (System.currentTimeMillis() - startedAt) / 1000.0, now);
                    last = now;
                }
                if (push != null && !pushed && screen != null && System.currentTimeMillis() - startedAt > seconds * 500L) {
                    // The device's push service hands a message to the app's ADM receiver.
                    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                            .setPackage(app.getPackageName()).putExtra("default", push));
                    pushed = true;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for 100 ms of clock, lets background work go on, and starts what the app asked for. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) continue;
            if (component.getClassName().equals(ScreenActivity.class.getName())) {
                if (screen != null && (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
                    screen.newIntent(intent);
                } else if (screen == null) {
                    screen = Robolectric.buildActivity(ScreenActivity.class, intent).setup();
                    activities.add(screen);
                    // The network state, as Android delivers it to a new connectivity receiver.
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            } else if (component.getClassName().equals(MainActivity.class.getName())) {
                activities.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().startCommand(0, 1);
            }
        }
    }

    private String describe(MainActivity main) {
        if (screen == null) {
            TextView error = main.findViewById(R.id.textViewEnterCodeError);
            return "MainActivity: enter code" + (error.getVisibility() == View.VISIBLE ? " | error: " + error.getText() : "");
        }
        FragmentActivity activity = screen.get();
        StringBuilder out = new StringBuilder("ScreenActivity: ");
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.screen_activity_container && fragment.isAdded() && !fragment.isHidden()
                    && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE) {
                shown = fragment;
            }
        }
        if (shown == null) {
            out.append("(nothing playing)");
        } else {
            out.append(shown.getClass().getSimpleName());
            if (shown.getArguments() != null) {
                for (String key : shown.getArguments().keySet()) {
                    Object value = shown.getArguments().get(key);
                    if (value instanceof File) out.append(" file ").append(((File) value).getName());
                }
            }
            contents(shown.getView(), out);
        }
        TextView ticker = activity.findViewById(R.id.textViewAnnouncement);
        if (ticker != null && ticker.getText().length() > 0) {
            out.append(" | ticker: ").append(ticker.getText().toString().trim());
        }
        TextView downloader = activity.findViewById(R.id.textViewAssetName);
        if (downloader != null && downloader.getText().length() > 0) {
            out.append(" | downloading: ").append(downloader.getText());
        }
        return out.toString();
    }

    /** What a view tree shows: page URLs, video paths, images set and visible texts. */
    private static void contents(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            out.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof VideoView) {
            out.append(" [video ").append(shadowOf((VideoView) view).getVideoPath())
                    .append(((VideoView) view).isPlaying() ? ", playing]" : "]");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(" [image shown]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [text ").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                contents(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
