/*
 * Downloads the file behind a loop item into the file cache unless a cached copy already matches
 * the expected SHA-256 checksum. downloadLoopItemAsset asks needsDownload first, then streams the
 * served file from the API into the cache under the asset's unique key.
 */
package uk.co.solrarel.firetv.remote;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import uk.co.solrarel.firetv.content.Asset;
import uk.co.solrarel.firetv.template.Digest;
import uk.co.solrarel.firetv.template.FileCache;

public class AssetDownloader {

    private static final String TAG = "AssetDownloader";

    public static boolean downloadLoopItemAsset(Context context, String apiKey, int loopItemId, Asset asset, String checksum) {
        WeakReference<Context> contextRef = new WeakReference<>(context);

        // Ids of zero or below and a null asset are rejected before any cache or network access.
        if (loopItemId <= 0 || asset == null) {
            return false;
        }

        String cacheKey = asset.uniqueKey();
        // An already current file counts as success, so true means the asset is available, not
        // that it was fetched.
        if (!AssetDownloader.needsDownload(contextRef, cacheKey, checksum)) {
            return true;
        }

        Log.i(TAG, "Downloading asset with Cache Key: " + cacheKey);
        String endpoint = String.format("loop_items/%s/serve", loopItemId);

        try {
            BufferedInputStream stream = ApiClient.openStream(endpoint, apiKey);
            return FileCache.saveStreamToCache(contextRef, cacheKey, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean needsDownload(WeakReference<Context> contextRef, String cacheKey, String expectedChecksum) {
        File file = FileCache.getFile(contextRef, FileCache.StorageLocation.CACHE, cacheKey);

        // Checksums are compared in uppercase, so a lowercase expected value matches the same
        // digest in uppercase. A null expected value can't equal a computed digest, so that file
        // is fetched again.
        expectedChecksum = expectedChecksum != null ? expectedChecksum.toUpperCase() : expectedChecksum;

        if (file != null && file.exists()) {
            String fileChecksum = Digest.sha256File(file);

            if (fileChecksum == null || fileChecksum.toUpperCase().equals(expectedChecksum)) {
                // Each cache hit resets the file's modification time to now.
                file.setLastModified(new Date().getTime());
                return false;
            }
        }

        return true;
    }
}
