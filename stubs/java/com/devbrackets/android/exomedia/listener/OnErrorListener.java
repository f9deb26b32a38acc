// Stand-in for ExoMedia 4's error listener (not served by any registry): called with the player's error.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /**
     * @return true when the error was handled
     */
    boolean onError(Exception e);
}
