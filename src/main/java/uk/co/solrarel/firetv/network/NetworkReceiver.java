/*
 * Broadcast receiver that, on each delivered broadcast, checks the current connectivity and tells
 * the listener to show or hide its network manager.
 */
package uk.co.solrarel.firetv.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import uk.co.solrarel.firetv.listeners.NetworkManagerListener;

public class NetworkReceiver extends BroadcastReceiver {

    private NetworkManagerListener listener;
    private ConnectivityManager connectivityManager;

    public NetworkReceiver(NetworkManagerListener listener, ConnectivityManager connectivityManager) {
        this.listener = listener;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored, and the state is read from the connectivity manager
        // at delivery time. No active network counts as disconnected, so hideNetworkManager runs.
        NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            this.listener.showNetworkManager();
        } else {
            this.listener.hideNetworkManager();
        }
    }
}
