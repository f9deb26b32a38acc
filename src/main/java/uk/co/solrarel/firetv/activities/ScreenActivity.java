/*
 * Plays a display's schedule full screen from a Display passed in the launch intent. applyScreen
 * turns each Display into a LoopScheduler, a download queue of distinct playable assets, ticker
 * settings and a refresh cycle that reruns ScreenLoadTask and channel fetches every refresh
 * interval. A one-second tick runnable posted on the PlaybackHandler holds each entry for its
 * priority in seconds, then sends a PLAY_NOW message. If the next entry is Power BI, it also sends
 * a PRELOAD or starts a token refresh. onStop cancels both loops and queued messages and onStart
 * resumes them. Push intents and fragment callbacks feed the ticker, tokens and panels, and can
 * swap in a new Display.
 */
package uk.co.solrarel.firetv.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import uk.co.solrarel.firetv.AppConstants;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.announcement.AnnouncementTicker;
import uk.co.solrarel.firetv.content.Announcement;
import uk.co.solrarel.firetv.content.AssetType;
import uk.co.solrarel.firetv.content.Display;
import uk.co.solrarel.firetv.content.Playlist;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.auth.AuthToken;
import uk.co.solrarel.firetv.display.Overlay;
import uk.co.solrarel.firetv.fragments.BaseFragment;
import uk.co.solrarel.firetv.fragments.system.AssetDownloadFragment;
import uk.co.solrarel.firetv.listeners.NetworkManagerListener;
import uk.co.solrarel.firetv.listeners.ScreenUpdateListener;
import uk.co.solrarel.firetv.listeners.SlideListener;
import uk.co.solrarel.firetv.playback.LoopScheduler;
import uk.co.solrarel.firetv.playback.NoopHandler;
import uk.co.solrarel.firetv.playback.PlaybackHandler;
import uk.co.solrarel.firetv.push.PushRegistrar;
import uk.co.solrarel.firetv.services.ConfigLoader;
import uk.co.solrarel.firetv.tasks.ChannelFetchTask;
import uk.co.solrarel.firetv.tasks.DeviceTokenRegisterTask;
import uk.co.solrarel.firetv.tasks.PowerBiRefreshTask;
import uk.co.solrarel.firetv.tasks.PushTokenUploadTask;
import uk.co.solrarel.firetv.tasks.ScreenLoadTask;
import uk.co.solrarel.firetv.tasks.TimestampUpdateTask;
import uk.co.solrarel.firetv.template.FileCache;
import uk.co.solrarel.firetv.template.ViewOrientation;

public class ScreenActivity extends FragmentActivity implements SlideListener, NetworkManagerListener, ScreenUpdateListener, BaseFragment.OnFragmentErrorListener {

    /**
     * Tick length in milliseconds, and also the unit for an entry's priority: priority 10 gives a
     * 10000 ms slot.
     */
    static int tickMillis = 1000;

    /**
     * Rebuilt from each Display in applyScreen; the tick loop asks it for the current and next
     * entries.
     */
    private LoopScheduler scheduler;
    /**
     * Null when AssetDownloadFragment.newInstance returns null; then no assets are queued and the
     * show and hide callbacks do nothing.
     */
    private AssetDownloadFragment assetDownloaderFragment;
    /**
     * Set by onFragmentError and read by the tick loop, where it forces an advance; cleared only
     * when the scheduler returns an item.
     */
    private boolean fragmentError;
    /**
     * Tracks whether the network manager was last shown; applyScreen starts a TimestampUpdateTask
     * only while this is true.
     */
    private boolean networkManagerVisible;
    /**
     * Set when a YouTube entry hid the downloader container, so the next built message makes the
     * container visible again.
     */
    private boolean downloaderHidden;

    /**
     * A PlaybackHandler that both receives PLAY_NOW and PRELOAD messages and runs the tick loop;
     * onStop clears everything queued on it.
     */
    private Handler uiHandler;
    private Runnable loopRunnable;
    /**
     * Replaced together with refreshRunnable on each startRefreshLoop, after the previous
     * runnable's pending run is removed.
     */
    private NoopHandler refreshHandler;
    private Runnable refreshRunnable;

    /**
     * The Display in use, replaced by applyScreen and read by the tick loop, the layout listener
     * and push handling.
     */
    private Display screen;

    private AnnouncementTicker announcementTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        setFullscreen();

        ConstraintLayout rootLayout = findViewById(R.id.screen_activity);
        // Built before applyScreen, because applyAnnouncementTicker configures it.
        announcementTicker = new AnnouncementTicker(rootLayout, getSupportFragmentManager(), R.id.announcement_ticker_container);

        uiHandler = new PlaybackHandler(getSupportFragmentManager());
        screen = getScreenFromIntent();

        // applyScreen ignores null. Because the next line also returns, a launch without a Display
        // builds no layout listener and no tick loop, and onStart has nothing to run.
        applyScreen(screen);

        if (screen == null) return;
        // Crash reports are tagged with the display's serial.
        Crashlytics.setUserIdentifier(screen.getSerial());
        PushRegistrar.register(this);

        // On each layout change, the display orientation is applied again using the root's new
        // size.
        rootLayout.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        adjustLayoutBounds(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        );

        // Only a Display with a resolution pins the root to that width and height in pixels;
        // otherwise the layout keeps its own parameters.
        if(screen.hasResolution()) {
            FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(
                    screen.getWidth(),
                    screen.getHeight());

            rootLayout.setLayoutParams(baseParams);
        }
        rootLayout.requestLayout();

        // The runnable is only created here. onStart gives it its first run, and each run reposts
        // itself one tick later.
        loopRunnable = new Runnable() {
        /*  ScreenActivity loop runs at TICK frequency. Each loop item is allowed
        *   its duration in Seconds, which is looped through until the cycle
        *   has used up that time. Then it launches the next loop item and repeats.
        */
            int elapsed;
            // elapsed and timeToWait both start at 0, so the first tick counts as expired and
            // fetches an item at once.
            int timeToWait;

            @Override
            public void run() {
                try {
                    // Worked example: priority 15 gives timeToWait 15000. elapsed grows by 1000
                    // per tick to 14000, and the check 14000 + 1000 >= 15000 fires on the
                    // fifteenth tick after the entry started, 15 s later.
                    boolean expired = elapsed + tickMillis >= timeToWait;
                    if (expired || fragmentError) {

                        ScheduleEntry loopItem = scheduler.getItemAt(DateTime.now(), true);

                        // When no item is due, elapsed is not reset, so the slot stays expired and
                        // the scheduler is asked again on every tick.
                        if (loopItem != null) {
                            elapsed = 0;
                            timeToWait = loopItem.getPriority() * tickMillis;
                            fragmentError = false;

                            Log.i("SchedRun",
                                    "Next Loop Item now set for: " + loopItem.getPriority() + "sec");

                            // The action code is set after building because buildLoopMessage
                            // serves both PLAY_NOW and PRELOAD.
                            Message uiMessage = buildLoopMessage(loopItem);
                            uiMessage.what = PlaybackHandler.PlaybackAction.PLAY_NOW.ordinal();
                            uiHandler.sendMessage(uiMessage);
                        }

                        // Runs on every expired tick, even when no current item was found. Only a
                        // Power BI next entry gets handling here, to ready its report before its
                        // slot.
                        ScheduleEntry next = scheduler.getNextItemAt(DateTime.now());
                        if (next != null && next.getAssetType().equals(AssetType.POWER_BI)) {
                            Integer assetId = next.getAsset().getFirst();
                            // The asset's first id looks up the report token in the Display's
                            // Power BI list; with no token found, neither a preload nor a refresh
                            // happens.
                            AuthToken powerBiToken = screen.getPowerBiReports().findById(assetId);
                            WeakReference<Context> contextWeakReference = new WeakReference<>(getApplicationContext());
                            if (powerBiToken != null) {
                                AuthToken validToken = ConfigLoader.loadConfig(
                                        contextWeakReference, powerBiToken);

                                // An unexpired token lets the next report preload now. An expired
                                // one starts PowerBiRefreshTask with the API key and the token's
                                // id and kind, and no preload is sent on this tick.
                                if (!validToken.isExpired()) {
                                    Message preloadMessage = buildLoopMessage(next);
                                    preloadMessage.what = PlaybackHandler.PlaybackAction.PRELOAD.ordinal();
                                    uiHandler.sendMessage(preloadMessage);

                                } else {
                                    //Fetch new token
                                    new PowerBiRefreshTask(contextWeakReference,
                                            screen.getApiKey(),
                                            validToken.getId(),
                                            validToken.getKind()
                                    ).execute();
                                }
                            }
                        }

                    } else {
                        elapsed += tickMillis;
                    }
                } catch (Exception e) {
                    // Any exception in a tick is printed and swallowed, so a failing entry does
                    // not end the loop.
                    e.printStackTrace();
                } finally {
                    // The repost is unconditional, keeping the tick going after an exception; only
                    // onStop's removeCallbacksAndMessages stops it.
                    uiHandler.postDelayed(this, tickMillis);
                }
            }
        };
    }

    private void adjustLayoutBounds(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Size comes from the new bounds: left 0, right 1080, top 0, bottom 1920 gives 1080 by
        // 1920, which ViewOrientation uses with the Display's orientation.
        int width = right - left;
        int height = bottom - top;

        ViewOrientation.applyOrientation(v, width, height, screen.getOrientation());
        v.requestLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The three push actions come from string resources; an intent with no action or no extras
        // is ignored.
        final String PUSH_NOTIFICATION_REGISTERED = getString(R.string.action_push_notification_registered);
        final String PUSH_NOTIFICATION_UNREGISTERED = getString(R.string.action_push_notification_unregistered);
        final String PUSH_NOTIFICATION_RECEIVED = getString(R.string.action_push_notification_received);

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if(action == null || extras == null) return;

        if(action.equals(PUSH_NOTIFICATION_RECEIVED)) {
            // Text under the "default" extra is stamped with its arrival time and the ticker is
            // started; applyAnnouncementTicker only configures and hides it.
            String message = extras.getString("default");
            if(announcementTicker != null && message != null) {
                DateTime time = DateTime.now();
                announcementTicker.addItem(message, time);
                announcementTicker.start();
            }

        } else if(action.equals(PUSH_NOTIFICATION_REGISTERED)) {

            // The new token is saved through PushRegistrar whether or not a Display is loaded;
            // DeviceTokenRegisterTask needs the Display's API key and serial.
            String registrationId = extras.getString(getString(R.string.bundle_push_device_token));
            PushRegistrar.saveToken(this, registrationId);
            if (screen != null) {
                new DeviceTokenRegisterTask(screen.getApiKey(), screen.getSerial())
                        .execute(registrationId);
            }

        } else if(action.equals(PUSH_NOTIFICATION_UNREGISTERED)) {

            // The stored token is cleared first; PushTokenUploadTask runs only with a loaded
            // Display.
            PushRegistrar.clearToken(this);
            if (screen != null) {
                new PushTokenUploadTask(screen.getApiKey(), screen.getSerial()).execute();
            }
        }
    }

    /**
     * Replaces any running refresh cycle with one bound to the given Display. The runnable runs at
     * once and then reposts itself every 300 * 1000 = 300000 ms. The parameter shadows the field,
     * so later runs keep this Display until applyScreen starts a new cycle.
     */
    void startRefreshLoop(Display screen) {

        final int intervalMillis = AppConstants.refreshIntervalSeconds * 1000;
        final ScreenActivity activity = this;
        // ScreenLoadTask receives the activity both through a weak reference and directly.
        WeakReference<ScreenActivity> activityRef = new WeakReference<>(this);

        if(refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = new NoopHandler();
        refreshRunnable = new Runnable() {
            @Override public void run() {

                new ScreenLoadTask(activityRef, activity).execute(screen);
                fetchPublishedContent(screen);

                refreshHandler.postDelayed(this, intervalMillis);
            }
        };
        // Running the runnable directly does the first refresh synchronously instead of waiting a
        // full interval.
        refreshRunnable.run();
    }

    void applyScreen(Display screen) {

        // A null Display leaves all current state unchanged.
        if(screen == null) return;

        this.screen = screen;

        // While the network manager is showing, a TimestampUpdateTask gets the external cache
        // directory and the time seven days back.
        if(networkManagerVisible) {
            File cacheDir = getExternalCacheDir();
            DateTime timestamp = DateTime.now().minusDays(7);
            new TimestampUpdateTask(cacheDir).execute(timestamp);
        }

        scheduler = new LoopScheduler(screen);
        // replace swaps out any downloader from an earlier Display in the same container.
        assetDownloaderFragment = addAssetDownloader(screen.getApiKey());

        if(assetDownloaderFragment != null) {
            // Each asset is queued once, keyed by its first id, and only if its entry is playable.
            // For example, playable playlists with ids 4, 7 and 4, 9 queue 4, 7, 9 in that order.
            List<Integer> assetIds = new ArrayList<>();
            Iterator<Playlist> playlistIterator = screen.getPlaylists().iterator();
            while(playlistIterator.hasNext()) {
                for (ScheduleEntry item : playlistIterator.next().getItems()) {
                    int id = item.getAsset().getFirst();
                    if(item.isPlayable() && !assetIds.contains(id)) {
                        assetDownloaderFragment.queueAsset(item);
                        assetIds.add(id);
                    }
                }
            }
        }

        // Ticker settings come first, then content fetches, the refresh cycle restart and a resend
        // of any stored push token.
        applyAnnouncementTicker(screen);

        fetchPublishedContent(screen);
        startRefreshLoop(screen);
        sendStoredPushToken(screen.getApiKey(), screen.getSerial());
    }

    /**
     * Reads the token from the app's private preferences file; the empty default means none is
     * stored and nothing is sent. applyScreen passes the API key as name.
     */
    void sendStoredPushToken(String name, String serial) {

        SharedPreferences shPrefs = this.getSharedPreferences(
                getString(R.string.shared_preferences_file), MODE_PRIVATE);

        String key = getString(R.string.preference_push_device_token);
        String pushToken = shPrefs.getString(key, "");

        if(!pushToken.isEmpty()) {
            new DeviceTokenRegisterTask(name, serial).execute(pushToken);
        }
    }

    void applyAnnouncementTicker(Display screen) {

        Announcement announcement = screen.getAnnouncement();
        // Without an announcement, the ticker keeps its current state and settings.
        if(announcement == null) return;

        if(announcementTicker != null) {
            // The ticker is hidden and, when overlay settings exist, given them; starting it is
            // left to push messages in onNewIntent.
            announcementTicker.hide();

            if (announcement.hasSettings()) {
                Overlay config = announcement.getSettings();
                if (config != null) {
                    announcementTicker.setConfig(config);
                }
            }
        }
    }

    private void fetchPublishedContent(Display config) {

        // Each cast design title gets its own ChannelFetchTask with the API key; a Display with no
        // titles starts none.
        for (String designTitle : config.getCastDesignTitles()) {

            Log.i("PubCon","Finding content for: " + designTitle);

            new ChannelFetchTask(getApplicationContext(), config.getApiKey())
                    .execute(designTitle);
        }
    }

    private AssetDownloadFragment addAssetDownloader(String apiKey) {

        // When newInstance gives null, no transaction is made and null is returned, which
        // applyScreen treats as no downloader.
        AssetDownloadFragment assetDownloaderFragment = AssetDownloadFragment.newInstance(apiKey);
        if(assetDownloaderFragment != null) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.asset_downloader_container, assetDownloaderFragment);
            fragmentTransaction.show(assetDownloaderFragment);
            // commit schedules the transaction, so the fragment is not yet attached when this
            // method returns.
            fragmentTransaction.commit();
            return assetDownloaderFragment;

        } else return null;
    }

    private Display getScreenFromIntent() {

        // Returns null when there are no extras or nothing is stored under
        // INTENT_BUNDLE_KEY_SCREEN.
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            return null;
        } else {
            return (Display) extras.get("INTENT_BUNDLE_KEY_SCREEN");
        }

    }

    private void setFullscreen() {

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Immersive sticky lets a swipe show the bars briefly before they hide again.
        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private Message buildLoopMessage(ScheduleEntry item) {
        // obtainMessage targets uiHandler, so the caller only sets what and sends it.
        Message msg = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_LOOP_ITEM", item);

        // Restores the container a YouTube entry hid; this runs for any built message, preloads
        // included.
        if(downloaderHidden) {
            downloaderHidden = false;
            View downloaderView = findViewById(R.id.asset_downloader_container);
            if(downloaderView != null) {
                downloaderView.setVisibility(View.VISIBLE);
            }
        }

        WeakReference<Context> contextWeakReference = new WeakReference<>(getApplicationContext());

        // Types not listed carry only the entry itself.
        switch (item.getAssetType()) {
            case VISUAL_ID_ANIMATION:
            case IMAGE:
            case VIDEO:
                // Media types get the cached file stored under the asset's unique key.
                bundle.putSerializable("BUNDLE_KEY_MEDIA_FILE",
                        FileCache.getFile(contextWeakReference,
                                FileCache.StorageLocation.CACHE,
                                item.getAsset().uniqueKey()));
                break;
            case CAST_DESIGN:
                // Cast designs get two cached strings: the template under the asset key and the
                // published content under the entry's subtitle.
                bundle.putString("BUNDLE_KEY_SOCIAL_TEMPLATE_STRING",
                        FileCache.readString(contextWeakReference,
                                FileCache.StorageLocation.CACHE,
                                item.getAsset().uniqueKey()));

                bundle.putString("BUNDLE_KEY_PUBLISHED_CONTENT_STRING",
                        FileCache.readString(contextWeakReference,
                        FileCache.StorageLocation.CACHE,
                        item.getSubtitle()));
                break;
            case YOUTUBE:
                // YouTube hides the downloader container and sets the flag that the next build
                // clears.
                downloaderHidden = true;
                View downloaderView = findViewById(R.id.asset_downloader_container);
                if(downloaderView != null) {
                    downloaderView.setVisibility(View.GONE);
                }
                break;
            case POWER_BI:
                Integer assetId = item.getAsset().getFirst();
                // The report token is found by the asset's first id, as in the tick loop, and
                // passed through ConfigLoader.loadConfig before bundling.
                AuthToken reportToken = screen.getPowerBiReports().findById(assetId);
                AuthToken updatedToken = ConfigLoader.loadConfig(new WeakReference<>(getApplicationContext()), reportToken);
                bundle.putSerializable("BUNDLE_KEY_POWERBI_REPORT", updatedToken);
                break;
            case GOOGLE_TRAFFIC:
                Integer geoId = item.getAsset().getFirst();
                // The map location is the one whose id matches the asset's first id.
                bundle.putSerializable("BUNDLE_KEY_GOOGLE_TRAFFIC_LOCATION", screen.getMapLocations().findById(geoId));
                break;
        }

        msg.setData(bundle);
        return msg;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(loopRunnable != null) {
            // The tick runs once right away and then reposts itself. elapsed and timeToWait
            // survive a stop, so the slot countdown resumes where it left off.
            loopRunnable.run();
        }
        // The refresh cycle that onStop cancelled goes on, its next run one interval from now.
        if(refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, AppConstants.refreshIntervalSeconds * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        // Passing null drops the pending tick and any queued PLAY_NOW or PRELOAD messages.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles error messages sent from fragments.
     * Triggers a fast skip in the loop to the next media item
     * @param fragment - fragment reporting the error
     * @param message - error message
     */
    @Override
    public void onFragmentError(Fragment fragment, String message) {

        String messageStr = String.format("Fragment Error in %s: %s", fragment.toString(), message);
        Log.e(getClass().getName(), messageStr);
        // The skip happens on the next tick, at most one tickMillis later, and only if the
        // scheduler has an item.
        fragmentError = true;
    }

    @Override
    public void showAssetDownloader() {

        // Acts only on a hidden downloader, so repeated calls make no extra transactions.
        if(assetDownloaderFragment != null
                && assetDownloaderFragment.isHidden()) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            fragmentTransaction.show(assetDownloaderFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void hideAssetDownloader() {

        // Acts only on a visible downloader, mirroring showAssetDownloader.
        if(assetDownloaderFragment != null
                && !assetDownloaderFragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            fragmentTransaction.hide(assetDownloaderFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void updateScreen(Display updatedScreen) {

        // Null updates are ignored; any other Display goes through the full applyScreen rebuild.
        if(updatedScreen != null) {
            Log.i("ScreenActivity", "Screen being updated!");
            applyScreen(updatedScreen);
        }
    }

    @Override
    public void showNetworkManager() {
        // The flag is set even when the fragment is missing. commitAllowingStateLoss lets this run
        // after the state is saved, at the risk that the change is lost on restore.
        networkManagerVisible = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        Fragment networkManagerFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentNetworkManager);
        if(networkManagerFragment != null) {
            fragmentTransaction.show(networkManagerFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void hideNetworkManager() {
        // Clearing the flag stops applyScreen from starting TimestampUpdateTask.
        networkManagerVisible = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        Fragment networkManagerFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentNetworkManager);
        if(networkManagerFragment != null) {
            fragmentTransaction.hide(networkManagerFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
