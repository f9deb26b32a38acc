// Stand-in for ExoMedia 4's prepared listener (not served by any registry): called once the video can play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
