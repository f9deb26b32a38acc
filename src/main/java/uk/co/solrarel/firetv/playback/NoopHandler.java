/*
 * A Handler that only defers to the base handleMessage and adds no behaviour of its own.
 */
package uk.co.solrarel.firetv.playback;

import android.os.Handler;
import android.os.Message;

public class NoopHandler extends Handler{

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
