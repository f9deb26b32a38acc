/*
 * Holds the optional views of one content slot, which ContentBinder fills. Any field may be null,
 * and the visibility helpers skip null views, so a slot works when its layout lacks some of these
 * views.
 */
package uk.co.solrarel.firetv.cast;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class ContentViews {
    public View container;
    public View divider;
    public TextView name;
    public TextView username;
    public TextView message;
    public ImageView avatar;
    public ImageView sourceIcon;
    public View footer;
    public ImageView videoThumbnail;
    public VideoView video;

    private void setAllVisibility(View[] views, int visibility) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Covers every content view except container, so the slot itself stays visible.
     */
    void setContentVisibility(int visibility) {
        setAllVisibility(new View[] {
                name, username, message, avatar, sourceIcon, divider, footer, videoThumbnail,
                video}, visibility);
    }

    void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }
}
