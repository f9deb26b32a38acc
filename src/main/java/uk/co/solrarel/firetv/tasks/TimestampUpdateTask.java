/*
 * Deletes top-level files in one directory whose last-modified time is before a cutoff, on a
 * background thread.
 */
package uk.co.solrarel.firetv.tasks;

import android.os.AsyncTask;

import java.io.File;

import org.joda.time.DateTime;

/**
 * Removes the cached files not used since the given time. AssetDownloader marks a kept file as
 * used through its last-modified time; folders are left alone.
 */
public class TimestampUpdateTask extends AsyncTask<DateTime, Void, Void> {

    private File cacheDir;

    public TimestampUpdateTask(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    protected Void doInBackground(DateTime... times) {
        if (cacheDir == null || times == null || times.length == 0 || times[0] == null) {
            return null;
        }

        // Null when the path is not a directory or cannot be listed, and then nothing is deleted.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return null;
        }

        // For a cutoff of 1000 ms, a file stamped 999 is deleted and one stamped 1000 is kept,
        // because the test is strict.
        long olderThan = times[0].getMillis();
        for (File file : files) {
            if (file.isFile() && file.lastModified() < olderThan) {
                // The result is not checked, so a file that cannot be deleted is simply left.
                file.delete();
            }
        }

        return null;
    }
}
