/*
 * Drives the app under Robolectric the way a device would. Each step advances the main looper's
 * clock by 100 ms and sleeps for real time so that background threads move on. It then drains the
 * activity and service starts the app has queued, building the activities and running the services
 * itself. Finally it fires the prepared callback of any new video. MainActivity and ScreenActivity
 * are held as controllers that tests may drive directly or replace. describe and shownFragment
 * turn the current view tree into text and assertions.
 */
package uk.co.solrarel.firetv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amazon.device.messaging.ADM;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.activities.MainActivity;
import uk.co.solrarel.firetv.activities.ScreenActivity;

/**
 * The app's Android host under Robolectric, for the start and the tests: it runs the main looper
 * in step with real time, starts the activities and services that the app asks for, prepares the
 * videos it sets (as a device's media player would), and delivers the network state and pushes.
 */
public class Host {

    /**
     * Robolectric's application for this test, which records the started activities and services
     * and delivers broadcasts.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> main;
    /**
     * Stays null until the app first starts ScreenActivity. Tests may destroy it and set it back
     * to null, so that the next start builds a fresh one.
     */
    public ActivityController<ScreenActivity> screen;
    /** Real time given to background work (network, downloads, Glide) at each step. */
    public int realMillisPerStep = 100;
    /**
     * VideoViews whose prepared callback has already run, so that each one gets it only once.
     */
    private final List<VideoView> prepared = new ArrayList<>();

    /** Launches MainActivity, types the access code into EnterCodeView and presses its button. */
    public void enterCode(String code) {
        // An existing MainActivity is reused; setup() takes a new one through create, start and
        // resume before its views are used.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        ((EditText) main.get().findViewById(R.id.editTextInputCode)).setText(code);
        main.get().findViewById(R.id.buttonActivate).performClick();
    }

    /** Steps until the condition holds or the time (milliseconds of clock) runs out. */
    public boolean runUntil(BooleanSupplier condition, int maxMillis) {
        // The condition is checked before every step and once more at the end. maxMillis counts
        // clock time, not real time. For example, 250 allows steps at 0, 100 and 200, that is
        // three steps, and then a last check. Real time per step is realMillisPerStep on top of
        // that.
        for (int elapsed = 0; elapsed < maxMillis; elapsed += 100) {
            if (condition.getAsBoolean()) return true;
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for 100 ms of clock, lets background work go on, and starts what the app asked for. */
    public void step() {
        // Runs every looper task that falls due within the next 100 ms of clock, including posted
        // delays and timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Network, download and image threads do not run on the looper clock, so they only
            // progress in this real sleep.
            Thread.sleep(realMillisPerStep);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Intent intent;
        // Drains every activity start queued since the last step. Starts with no explicit
        // component are skipped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) continue;
            if (component.getClassName().equals(ScreenActivity.class.getName())) {
                // The first ScreenActivity start builds it. Later starts are delivered to the
                // existing one through newIntent.
                if (screen == null) {
                    screen = Robolectric.buildActivity(ScreenActivity.class, intent).setup();
                    // The network state, as Android delivers it to a new connectivity receiver.
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                } else {
                    screen.newIntent(intent);
                }
            } else if (component.getClassName().equals(MainActivity.class.getName())) {
                // A MainActivity start always builds a new controller and drops the old one.
                main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            }
        }
        // Each queued service is built, created and sent one command with flags 0 and start id 1.
        // The cast only accepts IntentService subclasses.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs after every step, so a video whose path or listener is set later is prepared on a
        // later step.
        if (screen != null) prepareVideos(screen.get().getWindow().getDecorView());
    }

    /** The device's push service hands a message to the app's push receiver. */
    public void push(String message) {
        app.sendBroadcast(new Intent(ADM.ACTION_RECEIVE)
                .setPackage(app.getPackageName()).putExtra("default", message));
    }

    /**
     * Walks the view tree. A VideoView is prepared once it has both a path and a listener, and is
     * recorded so that it is never prepared twice.
     */
    private void prepareVideos(View view) {
        if (view instanceof VideoView && !prepared.contains(view)) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getVideoPath() != null && video.getOnPreparedListener() != null) {
                prepared.add((VideoView) view);
                // The listener receives null in place of a MediaPlayer.
                video.getOnPreparedListener().onPrepared(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                prepareVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The playback fragment on screen: the last visible one in the player's container. */
    public Fragment shownFragment() {
        // Fragments are scanned in the manager's order, so when several qualify the last one wins.
        // Without a ScreenActivity the result is null.
        Fragment shown = null;
        if (screen == null) return null;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.screen_activity_container && fragment.isAdded() && !fragment.isHidden()
                    && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE) {
                shown = fragment;
            }
        }
        return shown;
    }

    /** What is on screen: the fragment shown and what it shows, the ticker and the downloader. */
    public String describe() {
        // Before ScreenActivity exists, main is read without a check, so enterCode must already
        // have run.
        if (screen == null) {
            TextView error = main.get().findViewById(R.id.textViewEnterCodeError);
            return "MainActivity: enter code" + (error.getVisibility() == View.VISIBLE ? " | error: " + error.getText() : "");
        }
        StringBuilder out = new StringBuilder("ScreenActivity: ");
        Fragment shown = shownFragment();
        if (shown == null) {
            out.append("(nothing playing)");
        } else {
            out.append(shown.getClass().getSimpleName());
            // Only File arguments are printed, and only by their file name.
            if (shown.getArguments() != null) {
                for (String key : shown.getArguments().keySet()) {
                    Object value = shown.getArguments().get(key);
                    if (value instanceof File) out.append(" file ").append(((File) value).getName());
                }
            }
            contents(shown.getView(), out);
        }
        TextView ticker = screen.get().findViewById(R.id.textViewAnnouncement);
        // An empty ticker is left out, and the text is trimmed of surrounding spaces.
        if (ticker != null && ticker.getText().length() > 0) {
            out.append(" | ticker: ").append(ticker.getText().toString().trim());
        }
        TextView downloader = screen.get().findViewById(R.id.textViewAssetName);
        // isShown needs the view and all its ancestors to be visible, so a hidden downloader
        // container hides this part of the description.
        if (downloader != null && downloader.isShown() && downloader.getText().length() > 0) {
            out.append(" | downloading: ").append(downloader.getText());
        }
        return out.toString();
    }

    /** What a view tree shows: page URLs, video paths, images set and visible texts. */
    private static void contents(View view, StringBuilder out) {
        // An invisible view ends the walk for its whole subtree, so nothing inside a hidden
        // container is described.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            out.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof VideoView) {
            // The + "" turns a null path into the text "null", so new File never receives null.
            out.append(" [video ").append(new File(shadowOf((VideoView) view).getVideoPath() + "").getName())
                    .append(((VideoView) view).isPlaying() ? ", playing]" : "]");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(" [image shown]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [text ").append(((TextView) view).getText()).append(']');
        }
        // A view's own entry is written before its children's, so the text follows the tree's
        // depth-first order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                contents(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
