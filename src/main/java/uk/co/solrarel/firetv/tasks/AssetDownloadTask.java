/*
 * Downloads one schedule entry's media on a background thread, then hands the same entry to a
 * LoopItemListener on the main thread. The context is held weakly, so the download is skipped if
 * the context is gone, but the listener is still told. The listener therefore runs once per task
 * whether or not the media arrived.
 */
package uk.co.solrarel.firetv.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.listeners.LoopItemListener;
import uk.co.solrarel.firetv.remote.AssetDownloader;

/**
 * Downloads an entry's media into the cache, then reports the entry as scheduled whether or not
 * the download worked.
 */
public class AssetDownloadTask extends AsyncTask<ScheduleEntry, Void, ScheduleEntry> {

    /**
     * Weak, so a pending download does not keep the context alive.
     */
    private WeakReference<Context> contextRef;
    private String apiKey;
    private LoopItemListener listener;

    public AssetDownloadTask(Context context, String apiKey, LoopItemListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.apiKey = apiKey;
        this.listener = listener;
    }

    @Override
    protected ScheduleEntry doInBackground(ScheduleEntry... entries) {
        // With no usable entry the listener still runs, and receives null.
        if (entries == null || entries.length == 0 || entries[0] == null) {
            return null;
        }

        ScheduleEntry entry = entries[0];
        Context context = contextRef.get();
        if (context != null) {
            // The downloader's outcome is not checked, so a failed download does not change what
            // happens next.
            AssetDownloader.downloadLoopItemAsset(context, apiKey, entry.getId(),
                    entry.getAsset(), entry.getChecksum());
        }

        // The entry is returned even when the context was gone and nothing was downloaded.
        return entry;
    }

    @Override
    protected void onPostExecute(ScheduleEntry entry) {
        if (listener != null) {
            listener.onItemScheduled(entry);
        }
    }
}
