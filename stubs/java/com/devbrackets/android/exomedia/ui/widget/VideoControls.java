// Stand-in for ExoMedia 4's VideoControls (not served by any registry): the playback controls a
// VideoView shows; here the platform's MediaController.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.MediaController;

public class VideoControls extends MediaController {

    public VideoControls(Context context) {
        super(context);
    }
}
