// Stand-in for ExoMedia 4's completion listener (not served by any registry): called when the video has played to its end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
