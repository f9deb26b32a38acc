/*
 * Plays a local video file with the platform VideoView, the player chosen for devices older than
 * Lollipop. BaseVideoFragment supplies the file and onViewCreated sets the path. onPrepared starts
 * playback as soon as the media player is ready, and onStop stops it.
 */
package uk.co.solrarel.firetv.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;

import uk.co.solrarel.firetv.R;

public class LegacyVideoFragment extends BaseVideoFragment implements MediaPlayer.OnPreparedListener {

    private VideoView videoView;

    public LegacyVideoFragment()
    {
        // Required empty public constructor
    }

    public static LegacyVideoFragment newInstance(File videoFile) {

        LegacyVideoFragment fragment = new LegacyVideoFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_FILE", videoFile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.videoView.stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_legacy_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.videoView = view.findViewById(R.id.vv_video_container);
        if(this.videoView != null)
        {
            // The listener is registered before the path is set, so the prepared callback that
            // starts playback is in place when preparation finishes.
            this.videoView.setOnPreparedListener(this);

            if(this.videoFile != null && this.videoFile.exists())
            {
                this.videoView.setVideoPath(this.videoFile.getPath());
            }


        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts automatically, without any controls or user action.
        mp.start();
    }

}
