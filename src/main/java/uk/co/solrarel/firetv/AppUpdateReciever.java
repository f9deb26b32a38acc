/*
 * Logs a debug line and starts an AppUpdateTask on every broadcast it receives, whatever the
 * intent's action.
 */
package uk.co.solrarel.firetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.co.solrarel.firetv.tasks.AppUpdateTask;

public class AppUpdateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AppUpdateReciever","App Update Broadcast caught!");

        new AppUpdateTask(context).execute();
    }
}
