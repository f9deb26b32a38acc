/*
 * Shows a network indicator layout and, while the fragment is resumed, listens for connectivity
 * broadcasts through a NetworkReceiver that reports to the host activity. The receiver is built in
 * onCreate from the host's NetworkManagerListener and the system ConnectivityManager. It is
 * registered in onResume and unregistered in onPause. The registered flag keeps those calls
 * paired: the receiver is not registered twice, and it is not unregistered while unregistered.
 */
package uk.co.solrarel.firetv.fragments.system;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.listeners.NetworkManagerListener;
import uk.co.solrarel.firetv.network.NetworkReceiver;

public class NetworkIndicatorFragment extends Fragment {

    private NetworkReceiver networkReceiver;
    private NetworkManagerListener listener;
    private boolean registered;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs before onCreate, so listener is already set when the receiver is
            // built.
            listener = (NetworkManagerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + NetworkManagerListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkReceiver = new NetworkReceiver(listener, connectivityManager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context;
        if ((context = getContext()) != null && !registered) {
            IntentFilter connectivityFilter = new IntentFilter();
            // CONNECTIVITY_ACTION is the system broadcast sent when network connectivity changes.
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, connectivityFilter);
            registered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            try {
                Context context;
                if ((context = getContext()) != null) {
                    context.unregisterReceiver(networkReceiver);
                    registered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_indicator, container, false);
    }

}
