// Stand-in for ExoMedia 4's VideoView (not served by any registry): plays through the platform's
// android.widget.VideoView and bridges its prepared, error and completion callbacks to ExoMedia's
// listener interfaces.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : mediaPlayer -> listener.onPrepared());
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(listener == null ? null : (mediaPlayer, what, extra) ->
                listener.onError(new Exception("MediaPlayer error " + what + " (extra " + extra + ")")));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : mediaPlayer -> listener.onCompletion());
    }

    /**
     * Shows the given controls; null removes them.
     */
    public void setControls(VideoControls controls) {
        setMediaController(controls);
    }

    /**
     * Plays the current video again from its start.
     *
     * @return true when playback was started again
     */
    public boolean restart() {
        seekTo(0);
        start();
        return true;
    }

    /**
     * Stops playback and drops the listeners.
     */
    public void release() {
        stopPlayback();
        super.setOnPreparedListener(null);
        super.setOnErrorListener(null);
        super.setOnCompletionListener(null);
    }
}
