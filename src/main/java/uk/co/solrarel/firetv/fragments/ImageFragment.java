package uk.co.solrarel.firetv.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.c.b.p;

import java.io.File;

import uk.co.solrarel.firetv.R;

/**
 * Shows a local image file. A missing file is reported as "ERR_NO_FILE_PRESENT".
 */
public class ImageFragment extends BaseFragment {

    private File imageFile;

    public ImageFragment() {
        // Required empty public constructor
    }

    public static ImageFragment newInstance(File imageFile) {
        ImageFragment fragment = new ImageFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_FILE", imageFile);
        fragment.b(args);

        return fragment;
    }

    @Override
    public void f(Bundle savedInstanceState) {

        super.f(savedInstanceState);

        Bundle bundle = this.c();
        if(bundle != null) {
            this.imageFile = (File) bundle.getSerializable("BUNDLE_KEY_FILE");

            // The error is reported only when a listener is set. Either way the layout still
            // inflates and stays empty.
            if(this.imageFile == null && this.errorListener != null)
            {
                this.errorListener.onFragmentError(this, "ERR_NO_FILE_PRESENT");
            }
        }
    }

    @Override
    public void v() {
        super.v();
        this.releaseGlide();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_image, container, false);
        return fragmentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        final g fragment = this;

        com.a.a.g.d<Drawable> glideListener = new com.a.a.g.d<Drawable>() {

            // Load failures go to the error listener, with an empty message when the exception is
            // null.
            @Override
            public boolean a(p e, Object model, com.a.a.g.a.h<Drawable> target, boolean isFirstResource) {
                ImageFragment.this.errorListener.onFragmentError(fragment,  e != null ? e.getMessage() : "");
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, com.a.a.g.a.h<Drawable> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                return false;
            }
        };


        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image_container);
        if(imageView != null)
        {
            // Without a file no load starts, and the ImageView stays blank.
            if(this.imageFile != null)
            {
                com.a.a.g.e requestOptions = new com.a.a.g.e()
                        .b(true)
                        .b(com.a.a.c.b.i.b);

                com.a.a.c_2.a(this).a(this.imageFile).a(glideListener).a(requestOptions).a(imageView);
            }
        }
    }

    private void releaseGlide()
    {
        // The context may be null at this point; then nothing is released.
        Context parentFragmentActivity = this.e();
        if(parentFragmentActivity != null)
        {
            com.a.a.c_2.a(parentFragmentActivity).f();
        }
    }
}
