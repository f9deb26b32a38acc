/*
 * Renders a social feed template. The template's own layout is inflated and its background image
 * loaded. One set of views per column is collected by resource name and tinted with the template's
 * colours. The collected views and the posts go to a ContentBinder and a ContentCycler, whose
 * first pass runs at view creation, and onDetach removes the cycler from the binder. newInstance
 * places the template and posts in the arguments.
 */
package uk.co.solrarel.firetv.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.ArrayList;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.cast.CastItem;
import uk.co.solrarel.firetv.cast.ContentBinder;
import uk.co.solrarel.firetv.cast.ContentCycler;
import uk.co.solrarel.firetv.cast.ContentViews;
import uk.co.solrarel.firetv.content.AssetMetadata;

public class SocialFragment extends BaseFragment{

    private CastItem template;
    private ArrayList<AssetMetadata> publishedContent;
    private ContentCycler animationRunner;
    private ContentBinder animationHandler;

    public SocialFragment() {
        // Required empty public constructor
    }

    /**
     * Both values are stored as Serializable, so CastItem and the AssetMetadata items must
     * serialize for the bundle to be saved.
     */
    public static SocialFragment newInstance(CastItem template, ArrayList<AssetMetadata> posts) {
        SocialFragment fragment = new SocialFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_SOCIAL_TEMPLATE", template);
        args.putSerializable("BUNDLE_KEY_PUBLISHED_CONTENT", posts);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.template = (CastItem) bundle.getSerializable("BUNDLE_KEY_SOCIAL_TEMPLATE");

            // Without a template nothing else can be built, so the posts are not read.
            // onCreateView then falls back to R.layout.social_default, and onViewCreated does
            // nothing.
            if(this.template == null)
            {
                this.errorListener.onFragmentError(this, "Failed to find the social template.");
                return;
            }

            this.publishedContent = (ArrayList<AssetMetadata>) bundle.getSerializable("BUNDLE_KEY_PUBLISHED_CONTENT");
            // Null or empty posts are reported, but the template stays set, so the views are still
            // built and the cycler receives that null or empty list.
            if(this.publishedContent == null || this.publishedContent.isEmpty())
            {
                this.errorListener.onFragmentError(this, "Failed to find cached PublishedContent for Channel.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each template chooses its own layout; the default is used only when no template was
        // read.
        int layoutRes = this.template != null ? this.template.getLayoutRes() : R.layout.social_default;
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(this.template != null)
        {
            ImageView background = view.findViewById(R.id.imageViewBackground);
            if(background != null)
            {
                // The background image is loaded through Glide with default caching, unlike
                // ImageFragment, which turns caching off.
                Glide.with(this).load(this.template.getBackgroundImageUrl()).into(background);
            }

            // Only columns whose container was found are included, so the list can be shorter than
            // the template's column count.
            ArrayList<ContentViews> elements = this.collectElements(this.template, view);
            this.applyTheme(elements, this.template);

            this.animationHandler = new ContentBinder(this.getContext(), elements);
            // The cycler gets the binder, the posts and the column count; the binder owns the
            // views it fills on each pass.
            this.animationRunner = new ContentCycler(this.animationHandler, this.publishedContent, this.template.getColumnCount());

            // The first pass runs directly. onDetach() removes this runnable from the binder, which stops
            // the cycle.
            this.animationRunner.run();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both are null when the template was missing, and then there is nothing to stop.
        if(this.animationHandler != null && this.animationRunner != null)
        {
            this.animationHandler.removeCallbacks(this.animationRunner);
        }
    }

    /**
     * Colour roles: the name and username use colors.secondary, the message text uses
     * colors.primary, and the divider and footer backgrounds are tinted with colors.tertiary.
     */
    private void applyTheme(ArrayList<ContentViews> elements, CastItem template) {

        CastItem.Rgb colors = template.getColors();

        // Every view in a column is optional in a layout; a missing one is skipped, and the rest
        // of the column is still themed.
        for(ContentViews currentElements : elements) {

            if(currentElements.name != null) {
                currentElements.name.setTextColor(colors.secondary);
            }

            if(currentElements.username != null) {
                currentElements.username.setTextColor(colors.secondary);
            }

            if(currentElements.message != null) {
                currentElements.message.setTextColor(colors.primary);
            }

            if(currentElements.divider != null) {
                Drawable divider = currentElements.divider.getBackground();
                if(divider != null) {
                    // MULTIPLY combines the tint with the background's own colours: white areas
                    // take exactly the tertiary colour, and darker areas stay proportionally
                    // darker.
                    divider.setColorFilter(colors.tertiary, PorterDuff.Mode.MULTIPLY);
                }
            }

            if(currentElements.footer != null) {
                Drawable footer = currentElements.footer.getBackground();
                if(footer != null) {
                    footer.setColorFilter(colors.tertiary, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    private ArrayList<ContentViews> collectElements(CastItem template, View fragmentView) {

        ArrayList<ContentViews> resolvedElements = new ArrayList<>();

        // Columns are numbered from 1, so a column count of 3 looks up element_1, element_2 and
        // element_3.
        for(int currentView = 1; currentView <= template.getColumnCount(); currentView++) {

            ContentViews elements = new ContentViews();

            // A column with no matching container is left out entirely, rather than added with
            // empty views.
            View container = this.findElement(fragmentView, "element_" + currentView);
            if(container != null) {

                elements.container = container;
                // Child views are looked up inside their own column container, so every column can
                // reuse the same child id names.
                elements.name = (TextView) this.findElement(container, "textViewName");
                elements.username = (TextView) this.findElement(container, "textViewScreenName");
                elements.message = (TextView) this.findElement(container, "textViewMessage");
                elements.avatar = (ImageView) this.findElement(container, "imageViewAvatar");
                elements.sourceIcon = (ImageView) this.findElement(container, "imageViewSource");
                elements.videoThumbnail = (ImageView) this.findElement(container, "imageViewContent");
                elements.video = (VideoView) this.findElement(container, "videoViewContent");
                elements.divider = this.findElement(container, "containerBody");
                elements.footer = this.findElement(container, "containerMedia");

                resolvedElements.add(elements);
            }
        }

        return resolvedElements;
    }

    private View findElement(View container, String elementName){

        Context context = this.getContext();
        if(context != null) {

            // Resolving the id from its name at runtime lets one method serve every template
            // layout; getIdentifier returns 0 for a name the package does not define.
            int resId = context.getResources().getIdentifier(elementName, "id", context.getPackageName());
            return container.findViewById(resId);

        }
        
        // Without a context the id cannot be resolved, so the element is treated as absent.
        return null;
    }
}
