/*
 * Shows one image file in an ImageView using Glide, with both the memory and disk caches bypassed.
 * newInstance stores the File under "BUNDLE_KEY_FILE", onCreate reads it back, and onViewCreated
 * starts the load. Glide failures go to the host's error listener, and onDestroy clears Glide's
 * memory cache for the context.
 */
package uk.co.solrarel.firetv.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import uk.co.solrarel.firetv.R;

public class ImageFragment extends BaseFragment {

    private File imageFile;

    public ImageFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the file through the arguments bundle lets it survive when the system recreates the
     * fragment through the empty constructor.
     */
    public static ImageFragment newInstance(File imageFile) {
        ImageFragment fragment = new ImageFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_FILE", imageFile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.imageFile = (File) bundle.getSerializable("BUNDLE_KEY_FILE");

            // A null file is reported only when a bundle exists; with no arguments at all nothing
            // is reported here, and onViewCreated simply skips the load.
            if(this.imageFile == null && this.errorListener != null)
            {
                this.errorListener.onFragmentError(this, "ERR_NO_FILE_PRESENT");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.releaseGlide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for the anonymous listener, where this would refer to the listener; the host
        // receives the fragment as receiver.
        final Fragment fragment = this;

        RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A null exception gives an empty message. Returning false lets Glide carry on
                // with its own failure handling for the target.
                ImageFragment.this.errorListener.onFragmentError(fragment,  e != null ? e.getMessage() : "");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };


        ImageView imageView = view.findViewById(R.id.iv_image_container);
        if(imageView != null)
        {
            if(this.imageFile != null)
            {
                // With both caches off, each display reads the file afresh, so a file replaced at
                // the same path shows its new content.
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                Glide.with(this).load(this.imageFile).listener(glideListener).apply(requestOptions).into(imageView);
            }
        }
    }

    private void releaseGlide()
    {
        Context context = this.getContext();
        if(context != null)
        {
            // clearMemory empties Glide's whole in-memory cache for the app, not just this
            // fragment's image.
            Glide.get(context).clearMemory();
        }
    }
}
