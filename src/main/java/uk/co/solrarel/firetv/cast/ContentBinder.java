/*
 * Binds batches of content metadata into a fixed list of view holders. A caller hands over a
 * Message whose Bundle holds an AssetMetadata array. handleMessage spreads those items over every
 * holder, wrapping round when there are fewer items than holders. For each holder, bindItem first
 * hides all content views and then shows only those whose data is present, loading images with
 * Glide and playing video through the VideoView. A shared Glide listener hides an image view whose
 * load fails and shows it once the load succeeds.
 */
package uk.co.solrarel.firetv.cast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.content.AssetMetadata;

public class ContentBinder extends Handler {

    /**
     * Held weakly so the binder does not keep the context alive; the avatar is not loaded once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    private RequestListener<Drawable> loadListener;
    private List<ContentViews> views;

    public ContentBinder(Context context, List<ContentViews> views) {
        this.contextRef = new WeakReference<>(context);
        this.views = views;
        // Both callbacks return false, so Glide still goes on to update the target itself after
        // the visibility change.
        this.loadListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                if (target instanceof ImageViewTarget) {
                    Log.w("glideRequestListener",
                            "Failed to load image! " + model.toString());
                    ImageView view = (ImageView) ((ImageViewTarget) target).getView();
                    view.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (target instanceof ImageViewTarget) {
                    ImageView view = (ImageView) ((ImageViewTarget) target).getView();
                    view.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        List<AssetMetadata> items = extractItems(msg);
        // A null or empty batch leaves the views as they were. Example: 3 holders and 2 items bind
        // items 0, 1, 0 in turn. With more items than holders, the extra items go unused.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < views.size(); i++) {
                bindItem(views.get(i), items.get(i % items.size()));
            }
        }
    }

    private void bindItem(ContentViews item, AssetMetadata post) {
        // Hide all views first; each one is shown again only when its data is present.
        item.setContentVisibility(View.GONE);

        // The divider is shown once any of name, username or message is bound. A view stays hidden
        // when its holder field is null or its value is null or empty.
        String name = post.getValue("name");
        if (item.name != null && name != null && !name.isEmpty()) {
            item.name.setText(name);
            item.name.setVisibility(View.VISIBLE);
            item.setDividerVisibility(View.VISIBLE);
        }

        String username = post.getValue("username");
        if (item.username != null && username != null && !username.isEmpty()) {
            item.username.setText(username);
            item.username.setVisibility(View.VISIBLE);
            item.setDividerVisibility(View.VISIBLE);
        }

        String message = post.getValue("message");
        if (item.message != null && message != null && !message.isEmpty()) {
            item.message.setText(message);
            item.message.setVisibility(View.VISIBLE);
            item.setDividerVisibility(View.VISIBLE);
        }

        String source = post.getValue("source");
        if (item.sourceIcon != null && source != null && !source.isEmpty()) {
            setSourceIcon(source, item.sourceIcon);
            item.sourceIcon.setVisibility(View.VISIBLE);
        }

        String avatarUrl = post.getValue("avatar_url");
        // circleCrop crops the avatar into a circle. The view is shown at once, and the listener
        // hides it again if the load fails.
        if (contextRef.get() != null && item.avatar != null && avatarUrl != null && !avatarUrl.isEmpty()) {
            RequestOptions op = new RequestOptions().circleCrop();
            Glide
                    .with(contextRef.get())
                    .load(avatarUrl)
                    .listener(loadListener)
                    .apply(op)
                    .into(item.avatar);

            item.avatar.setVisibility(View.VISIBLE);
        }

        // The footer is shown for every bound item, whatever the data.
        if (item.footer != null) {
            item.footer.setVisibility(View.VISIBLE);
        }

        String videoUrl = post.getValue("video_url");
        String postThumbUrl = post.getBestImageUrl();

        // Playback from the previous item is stopped before choosing what to show, so a holder
        // that now gets a still image does not keep playing the old clip.
        if (item.video != null) {
            item.video.stopPlayback();
        }

        // Video takes priority. The thumbnail is loaded only when the holder has no video view or
        // the item has no video URL.
        if (item.video != null && videoUrl != null && !videoUrl.isEmpty()) {
            setupVideo(item.video, videoUrl);
            item.video.setVisibility(View.VISIBLE);
        } else if (item.videoThumbnail != null && postThumbUrl != null && !postThumbUrl.isEmpty()) {
            Glide
                    .with(contextRef.get())
                    .load(postThumbUrl)
                    .listener(loadListener)
                    .into(item.videoThumbnail);

            item.videoThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the array stored under BUNDLE_PUB_CON_ARRAY, the key ContentCycler writes, and returns
     * null when the key is absent. Arrays.asList gives a fixed-size list backed by that array.
     */
    private List<AssetMetadata> extractItems(Message msg) {
        List<AssetMetadata> items = null;
        Bundle bundle = msg.getData();

        Serializable arr = bundle.getSerializable("BUNDLE_PUB_CON_ARRAY");
        if (arr != null) {
            items = Arrays.asList((AssetMetadata[]) arr);
        }

        return items;
    }

    /**
     * Maps a source name, matched exactly and case-sensitively, to its icon. Any other value
     * leaves iconId at -1, so the icon is hidden. Callers must pass a non-null source, since a
     * switch on a null string throws NullPointerException.
     */
    private void setSourceIcon(String source, ImageView iconView) {
        int iconId = -1;
        switch (source) {
            case "twitter":
                iconId = R.mipmap.icon_twitter;
                break;
            case "facebook":
                iconId = R.mipmap.icon_facebook;
                break;
            case "instagram":
                iconId = R.mipmap.icon_instagram;
                break;
            case "youtube":
                iconId = R.mipmap.icon_youtube;
                break;
            case "linkedin":
                iconId = R.mipmap.icon_linkedin;
                break;
            case "rss":
                iconId = R.mipmap.icon_rss;
                break;
        }

        if (iconView != null) {
            if (iconId > 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts playback once the clip is prepared and restarts it on completion, so it loops. The
     * path is set after both listeners are in place.
     */
    private void setupVideo(VideoView videoView, String videoURL) {
        videoView.setOnPreparedListener(videoView::start);
        videoView.setOnCompletionListener(videoView::restart);
        videoView.setVideoPath(videoURL);
    }
}
