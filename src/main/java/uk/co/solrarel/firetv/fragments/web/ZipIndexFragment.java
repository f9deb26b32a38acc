/*
 * Shows an HTML page from a zip archive. onCreate unzips the file given to newInstance into a
 * folder in the external cache and searches it for zipindex.html. onViewCreated loads that file
 * into the base class's WebView by file URI. An IOException while unzipping is only printed, and
 * the search still runs on whatever was extracted. A null indexFile is reported to errorListener
 * and skips the load. onStop blanks the WebView, and onDestroy destroys it and deletes the
 * extracted folder.
 */
package uk.co.solrarel.firetv.fragments.web;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.IOException;

import uk.co.solrarel.firetv.fragments.WebPageFragment;
import uk.co.solrarel.firetv.template.FileCache;

public class ZipIndexFragment extends WebPageFragment {

    private static final String BUNDLE_KEY_FILE = "BUNDLE_KEY_FILE";

    private File indexFile;
    private File extractedDir;

    public static ZipIndexFragment newInstance(final File file) {
        final ZipIndexFragment fragment = new ZipIndexFragment();
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_FILE, file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        final File file = (File) args.getSerializable(BUNDLE_KEY_FILE);
        if ((file != null) && file.exists()) {
            try {
                // The folder is named after the archive, so show.zip extracts to show.zip_unzipped
                // in the external cache directory.
                extractedDir = new File(getContext().getExternalCacheDir(), file.getName() + "_unzipped");
                FileCache.unzip(file, extractedDir);
            } catch (IOException e) {
                e.printStackTrace();
            }

            indexFile = findIndexFile(extractedDir);
        }

        // Reported whether the file was missing, absent from arguments, or held no index.
        if ((indexFile == null) && (errorListener != null)) {
            errorListener.onFragmentError(this, "ERROR_INDEX_FILE_NOT_FOUND");
        }
    }

    // Depth-first search for the first "zipindex.html" below the given directory.
    private File findIndexFile(final File dir) {
        // Also returns null for a folder that doesn't exist, as when unzipping failed before
        // creating it.
        if (!dir.isDirectory()) {
            return null;
        }

        // File.listFiles gives no guaranteed order, so when an archive holds several zipindex.html
        // files, the one found can vary.
        for (final File f : dir.listFiles()) {
            if (f.isDirectory()) {
                final File result = findIndexFile(f);
                if (result != null) {
                    return result;
                }
            } else {
                if (f.getName().equals("zipindex.html")) {
                    return f;
                }
            }
        }

        return null;
    }

    private void deleteExtractedFiles() {
        try {
            if (extractedDir != null) {
                FileCache.deleteRecursively(extractedDir);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (webView != null && indexFile != null) {
            loadUrl(Uri.fromFile(indexFile).toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearWebView(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView(webView);
        this.webView = null;
        // The files are deleted after the WebView is destroyed, so it no longer reads them.
        deleteExtractedFiles();
    }
}
