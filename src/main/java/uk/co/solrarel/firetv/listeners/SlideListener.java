package uk.co.solrarel.firetv.listeners;

/**
 * Shows or hides the asset downloader in the ScreenActivity
 */
public interface SlideListener {

    /**
     * Shows the asset downloader
     */
    void showAssetDownloader();

    /**
     * Hides the asset downloader
     */
    void hideAssetDownloader();
}
