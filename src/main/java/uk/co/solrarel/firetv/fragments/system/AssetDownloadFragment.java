/*
 * Shows the names of assets being downloaded, cycling through them every two seconds. It asks the
 * host activity to show the downloader while downloads are pending and to hide it when none
 * remain. queueAsset hands each entry to the MessageCycler, which starts an AssetDownloadTask and
 * adds the entry to its rotation. Entries queued before the view exists wait in pendingAssets and
 * are flushed in onViewCreated. The task gets the cycler as its listener, and onItemScheduled
 * removes finished entries. The host must implement SlideListener, and nothing is queued for
 * download without a non-empty API key.
 */
package uk.co.solrarel.firetv.fragments.system;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.listeners.LoopItemListener;
import uk.co.solrarel.firetv.listeners.SlideListener;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.tasks.AssetDownloadTask;

public class AssetDownloadFragment extends Fragment implements SlideListener {

    private static final String BUNDLE_KEY_API_KEY = "BUNDLE_KEY_API_KEY";

    private SlideListener listener;
    private String apiKey;
    private ArrayList<ScheduleEntry> pendingAssets = new ArrayList<>();
    private TextUpdateHandler statusHandler;
    private MessageCycler messageCycler;

    /**
     * Stores the API key in the arguments, where onCreate reads it back; arguments survive
     * fragment recreation.
     */
    public static AssetDownloadFragment newInstance(String apiKey) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_API_KEY, apiKey);
        AssetDownloadFragment f = new AssetDownloadFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails early with a clearer message when the host does not implement SlideListener.
        try {
            listener = (SlideListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + SlideListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if ((args = this.getArguments()) != null) {
            apiKey = args.getString(BUNDLE_KEY_API_KEY);
        }

        if (apiKey == null || apiKey.isEmpty()) {
            Log.e("AssetDownloadFragment", "No Screen API Key set! No downloads will be queued!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset_downloader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView assetNameView = view.findViewById(R.id.textViewAssetName);
        // Without the status text view no cycler is created, so queued entries stay in
        // pendingAssets and nothing is downloaded.
        if (assetNameView != null) {
            statusHandler = new TextUpdateHandler(assetNameView);
            messageCycler = new MessageCycler(this, statusHandler);

            // Must come after creating messageCycler. Otherwise queueAsset would add entries back
            // to the very list being iterated.
            for (ScheduleEntry entry : pendingAssets) {
                queueAsset(entry);
            }

            pendingAssets.clear();
            // Runs the first cycle at once. After that it reposts itself on statusHandler every
            // CYCLE_INTERVAL_MILLIS.
            messageCycler.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending repost. Without this the handler would keep rerunning the cycler
        // after the fragment is destroyed.
        if (statusHandler != null && messageCycler != null) {
            statusHandler.removeCallbacks(messageCycler);
        }
    }

    /**
     * The fragment is the cycler's SlideListener and forwards both calls to the host activity.
     */
    @Override
    public void hideAssetDownloader() {
        listener.hideAssetDownloader();
    }

    @Override
    public void showAssetDownloader() {
        listener.showAssetDownloader();
    }

    /**
     * Entries queued before onViewCreated, or when the status view is missing, wait in
     * pendingAssets.
     */
    public void queueAsset(ScheduleEntry asset) {
        if (messageCycler != null) {
            messageCycler.enqueue(asset);
        } else {
            pendingAssets.add(asset);
        }
    }

    /**
     * Handler that simply sets text assigned in the message bundle to a {@link TextView} on the
     * UI thread.
     */
    static class TextUpdateHandler extends Handler {
        private TextView textView;

        /**
         * Created in onViewCreated with the no-argument Handler constructor, so it uses the looper
         * of the thread that creates it.
         */
        TextUpdateHandler(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String text = "";
            Bundle bundle;
            if ((bundle = msg.getData()) != null) {
                // A message without this key shows an empty string, clearing the text.
                text = bundle.getString(BUNDLE_KEY_MESSAGE_TEXT, "");
            }

            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    /**
     * A runnable queue that runs every {@link #CYCLE_INTERVAL_MILLIS} milliseconds, presenting each
     * message in the queue to the UI.
     */
    class MessageCycler implements Runnable, LoopItemListener {
        private SlideListener listener;
        private ArrayList<ScheduleEntry> pending;
        private TextUpdateHandler handler;
        /**
         * Only ever counts up. Taking it modulo the current size picks the entry, so the rotation
         * keeps going as entries are added or removed.
         */
        private int index;

        MessageCycler(SlideListener listener, TextUpdateHandler handler) {
            this.listener = listener;
            this.pending = new ArrayList<>();
            this.handler = handler;
        }

        @Override
        public void run() {
            if (pending.size() > 0) {
                // Example: with 3 entries and index 4, entry 1 is shown and index becomes 5.
                ScheduleEntry entry = pending.get(index++ % pending.size());
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_MESSAGE_TEXT, entry.getName());
                message.setData(bundle);
                handler.sendMessage(message);
            }

            // Reposts even when nothing is pending, so display resumes on the next cycle after an
            // entry is queued.
            handler.postDelayed(this, CYCLE_INTERVAL_MILLIS);
        }

        /**
         * Add an entry to the pending queue and start downloading it.
         *
         * @param entry the entry to queue
         */
        void enqueue(ScheduleEntry entry) {
            // Without an API key the entry is dropped: it is neither shown nor downloaded.
            if (apiKey == null || apiKey.isEmpty()) {
                return;
            }

            // The downloader is shown while any download is pending. onItemScheduled hides it
            // once the list empties.
            listener.showAssetDownloader();
            pending.add(entry);
            // The cycler passes itself as the task's listener, which is what routes results to
            // onItemScheduled.
            new AssetDownloadTask(AssetDownloadFragment.this.getContext(), apiKey, this).execute(entry);
        }

        @Override
        public void onItemScheduled(ScheduleEntry entry) {
            // A null entry removes nothing but still triggers the empty check. Each call removes
            // one matching entry, and the downloader is hidden once no download is pending.
            if (entry != null) {
                pending.remove(entry);
            }
            if (pending.size() == 0) {
                listener.hideAssetDownloader();
            }
        }
    }

    /**
     * The cycle period: each name stays on screen for 2000 ms.
     */
    private static final int CYCLE_INTERVAL_MILLIS = 2000;
    private static final String BUNDLE_KEY_MESSAGE_TEXT = "BUNDLE_KEY_MESSAGE_TEXT";
}
