/*
 * Plays a local video file through ExoMedia's VideoView with its controls removed; it is the
 * player chosen on Lollipop and later. BaseVideoFragment supplies the file. onViewCreated sets the
 * prepared listener and the path, and onPrepared starts playback. onStop stops playback, and
 * onDestroy releases the player.
 */
package uk.co.solrarel.firetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

import uk.co.solrarel.firetv.R;

public class VideoFragment extends BaseVideoFragment implements OnPreparedListener {

    private VideoView videoView;

    public VideoFragment() {
        // Required empty public constructor
    }

    public static VideoFragment newInstance(File videoFile) {

        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_FILE", videoFile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.videoView = view.findViewById(R.id.vv_video_container);
        if(this.videoView != null)
        {
            // The listener is attached before the path is set, so the callback is in place when
            // preparation completes and playback can start.
            this.videoView.setOnPreparedListener(this);

            //Hide the controls
            this.videoView.setControls( (VideoControls) null );

            // A missing file leaves the view idle here; BaseVideoFragment reports the error
            // separately in onActivityCreated.
            if(this.videoFile != null && this.videoFile.exists())
            {
                this.videoView.setVideoPath(this.videoFile.getPath());
            }
        }
    }

    @Override
    public void onPrepared() {
        this.videoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping on onStop ends playback whenever the fragment leaves the screen, including a
        // preloaded one that is removed.
        this.videoView.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release follows the stopPlayback in onStop, in the lifecycle order stop then destroy,
        // and frees the player's resources.
        this.videoView.release();
    }
}
