package uk.co.solrarel.firetv.listeners;

/**
 * Shows or hides the NetworkManager in the ScreenActivity
 */
public interface NetworkManagerListener {

    /**
     * Shows the NetworkManager fragment
     */
    void showNetworkManager();

    /**
     * Hides the NetworkManager fragment
     */
    void hideNetworkManager();
}
