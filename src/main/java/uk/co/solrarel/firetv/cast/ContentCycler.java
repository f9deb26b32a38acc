/*
 * Feeds a ContentBinder with items in rotation. Each run takes the next batchSize items from the
 * list, wraps them in a Message and passes it to the binder. It then reposts itself on the
 * binder's handler after the interval. The index persists across runs, so each batch starts where
 * the last one stopped.
 */
package uk.co.solrarel.firetv.cast;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import uk.co.solrarel.firetv.content.AssetMetadata;

public class ContentCycler implements Runnable {

    private ContentBinder binder;
    private final List<AssetMetadata> items;
    private int index;
    private final int pageSize = 2 * 7;
    private final int stepSize = 1;
    private final int intervalSeconds;
    private final int batchSize;

    public ContentCycler(ContentBinder binder, List<AssetMetadata> items, int stagger) {
        this.binder = binder;
        this.items = (items == null) ? new ArrayList<>() : items;
        // The interval reuses pageSize, 14, so a new batch appears every 14 seconds.
        this.intervalSeconds = pageSize;
        this.batchSize = (stagger > 0) ? stagger : 1;
    }

    @Override
    public void run() {
        // An empty list ends the cycle: it returns before the try, so the finally block never
        // reposts.
        if (items.size() == 0) {
            return;
        }

        try {
            ArrayList<AssetMetadata> nextBatch = nextBatch();
            Message msg = toMessage(nextBatch);
            // Called directly rather than sent, so binding runs synchronously on the thread
            // running this cycler.
            binder.handleMessage(msg);
        } finally {
            // Reposting in finally keeps the cycle alive even if binding throws.
            binder.postDelayed(this, intervalSeconds * 1000);
        }
    }

    private ArrayList<AssetMetadata> nextBatch() {
        ArrayList<AssetMetadata> batch = new ArrayList<>();
        for (int i = 0; i < batchSize; i++) {
            batch.add(items.get(index));
            // Example: with 5 items, index 3 and a batch size of 3, the batch is items 3, 4, 0 and
            // index is left at 1.
            index = ++index % items.size();
        }
        return batch;
    }

    private Message toMessage(ArrayList<AssetMetadata> batch) {
        AssetMetadata[] pubConArray = batch.toArray(new AssetMetadata[0]);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_PUB_CON_ARRAY", pubConArray);

        Message msg = binder.obtainMessage();
        msg.setData(bundle);
        return msg;
    }

}
