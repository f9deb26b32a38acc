/*
 * Reads a video File from the "BUNDLE_KEY_FILE" argument in onCreate. Once the activity is
 * created, it reports "ERR_VIDEO_FILE_NOT_PRESENT" if no file was given or the file is not on
 * disk; subclasses provide the player.
 */
package uk.co.solrarel.firetv.fragments;

import android.os.Bundle;

import java.io.File;

public class BaseVideoFragment extends BaseFragment {

    protected File videoFile;

    public BaseVideoFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.videoFile = (File) bundle.getSerializable("BUNDLE_KEY_FILE");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null file and a path that does not exist both report the same code, and they are
        // checked only after the view has been created.
        if(this.videoFile == null || !this.videoFile.exists()) {
            this.errorListener.onFragmentError(this, "ERR_VIDEO_FILE_NOT_PRESENT");
        }
    }
}
