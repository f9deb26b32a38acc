/*
 * Streams a video from a URL through ExoMedia's VideoView, with its controls removed. newInstance
 * puts the URL in the arguments and onCreate reads it. onViewCreated registers this fragment as
 * the prepared and error listener and sets the path, and onPrepared starts playback. A missing URL
 * and player errors are both reported to the host.
 */
package uk.co.solrarel.firetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import uk.co.solrarel.firetv.R;

public class OnlineVideoFragment extends BaseFragment implements OnErrorListener, OnPreparedListener{

    private String url;
    private VideoView videoView;

    public OnlineVideoFragment() {
        // Required empty public constructor
    }

    public static OnlineVideoFragment newInstance(String videoUrl) {

        OnlineVideoFragment fragment = new OnlineVideoFragment();

        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_VIDEO_URL", videoUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.url = bundle.getString("BUNDLE_KEY_VIDEO_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty string counts as missing, the same as null; onViewCreated also skips setting a
        // path in that case.
        if(this.isNullOrEmpty(this.url)) {
            this.errorListener.onFragmentError(this, "ERROR_NO_URL_PROVIDED");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.videoView = view.findViewById(R.id.vv_video_container);
        if(this.videoView != null)
        {
            this.videoView.setOnPreparedListener(this);

            this.videoView.setOnErrorListener(this);

            //Hide the controls
            this.videoView.setControls( (VideoControls) null );

            if(!this.isNullOrEmpty(this.url))
            {
                this.videoView.setVideoPath(this.url);
            }
        }
    }

    @Override
    public void onPrepared() {
        // Playback starts automatically once the stream is prepared.
        this.videoView.start();
    }

    @Override
    public boolean onError(Exception e) {
        // The exception detail is dropped, so the host only receives the fixed code. Returning
        // true tells ExoMedia the error has been handled.
        this.errorListener.onFragmentError(this, "ERROR_PLAYER_RAISED");
        return true;
    }
}
