/*
 * Shows and hides an announcement area inside a ConstraintLayout by moving a guideline with an
 * animated transition. It also hosts an AnnouncementFragment that receives the queued messages.
 * setConfig must run first: it builds the fragment from the Overlay and places it in the
 * container, and start returns early without a config. start reveals the area and, for full-screen
 * overlays, posts a HideTask on the handler to hide it after the priority in seconds. Adding a
 * message while the area is shown cancels that pending hide and hides at once, then forwards the
 * text to the fragment.
 */
package uk.co.solrarel.firetv.announcement;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.TransitionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.joda.time.DateTime;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.display.ExpiringString;
import uk.co.solrarel.firetv.display.Overlay;
import uk.co.solrarel.firetv.fragments.announcement.AnnouncementFragment;

/**
 * Ticker controller for {@link AnnouncementFragment}
 */
public class AnnouncementTicker {
    private AnnouncementFragment fragment;
    private ConstraintLayout layout;
    private Overlay config;
    /**
     * Held weakly; once the manager has been collected, showFragment does nothing.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;
    private ArrayList<ExpiringString> items = new ArrayList<>();
    private int containerId;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * ticker, and HideTask runs on that thread.
     */
    private Handler handler = new Handler();
    private HideTask hideTask;
    /**
     * True between start and the next hide; addItem checks it to decide whether to cancel the
     * pending hide and hide now.
     */
    private boolean visible;

    public AnnouncementTicker(ConstraintLayout layout, FragmentManager fragmentManager, int containerId) {
        this.layout = layout;
        this.fragmentManagerRef = new WeakReference<>(fragmentManager);
        this.containerId = containerId;
        hideTask = new HideTask();
    }

    public void addItem(String message, DateTime expiry) {
        // Add the message to the queue
        ExpiringString item = new ExpiringString(message, expiry);
        // Items are only appended here, and the fragment receives each message as it arrives.
        items.add(item);

        // Hide
        if (visible) {
            // Drops a pending full-screen hide so it cannot run again after this hide.
            handler.removeCallbacks(hideTask);

            hide();
        }

        // Pass the message to the fragment
        if (fragment != null) {
            // Before setConfig has run, fragment is null and the message is only kept in items.
            fragment.addMessage(item.getValue());
        }
    }

    public void setConfig(Overlay config) {
        this.config = config;

        // Setup the fragment
        fragment = AnnouncementFragment.newInstance(config);
        showFragment(fragment);
    }

    public void start() {
        if (config == null) {
            return;
        }

        // Priority is read as seconds: a priority of 5 gives 5000 ms, and zero or a negative value
        // means the area is not shown at all.
        int durationMillis = config.getPriority() * 1000;

        if(durationMillis <= 0 ) {
            return;
        }

        // Show the view
        final ConstraintSet constraints = createShowConstraints(layout, R.id.guidelineAnnouncementTicker);
        TransitionManager.beginDelayedTransition(layout);
        constraints.applyTo(layout);

        // Schedule it for hiding
        if(config.getType() == Overlay.OverlayType.FULLSCREEN) {
            // Ticker overlays stay shown until addItem or a direct call to hide.
            handler.postDelayed(hideTask, durationMillis);
        }

        visible = true;
    }

    public void hide() {
        // Hide the view
        final ConstraintSet constraints = createHideConstraints(layout, R.id.guidelineAnnouncementTicker);
        TransitionManager.beginDelayedTransition(layout);
        constraints.applyTo(layout);

        visible = false;
    }

    /**
     * Needs config to be non-null. TICKER sets the guideline 100 px from the start and FULLSCREEN
     * at 1.0f, i.e. 100 percent.
     */
    private ConstraintSet createShowConstraints(ConstraintLayout layout, int guideline) {
        final ConstraintSet constraints = new ConstraintSet();
        constraints.clone(layout);

        switch (config.getType()) {
            case TICKER:
                constraints.setGuidelineBegin(guideline, 100);
                break;
            case FULLSCREEN:
                constraints.setGuidelinePercent(guideline, 1.0f);
                break;
        }

        return constraints;
    }

    private ConstraintSet createHideConstraints(ConstraintLayout layout, int guideline) {
        final ConstraintSet constraints = new ConstraintSet();
        constraints.clone(layout);
        // Placing the guideline 0 px from the start collapses the area for every overlay type, so
        // hide needs no config.
        constraints.setGuidelineBegin(guideline, 0);

        return constraints;
    }

    private void showFragment(AnnouncementFragment fragment) {
        final FragmentManager fragmentManager = fragmentManagerRef.get();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        // commit schedules the replace instead of running it immediately.
        transaction.commit();
    }

    /**
     * Runnable to hide the ticker
     */
    class HideTask implements Runnable {
        @Override
        public void run() {
            hide();
        }
    }
}
