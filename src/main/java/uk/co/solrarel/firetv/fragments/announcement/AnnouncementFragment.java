/*
 * Shows announcement messages in one text view, using a fullscreen or ticker layout chosen from
 * the Overlay passed through newInstance. Messages arrive through addMessage and build up in a
 * list, and each one redraws the text. Fullscreen shows only the latest message, while the ticker
 * joins all of them into one line padded to the view width. Colors from the Overlay are applied
 * when both are set. Without an Overlay the ticker layout is used, but no text is ever shown.
 */
package uk.co.solrarel.firetv.fragments.announcement;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.fragments.BaseFragment;
import uk.co.solrarel.firetv.display.Overlay;

public class AnnouncementFragment extends BaseFragment {
    /**
     * Null when the arguments carry no Overlay. Null disables both coloring and text updates.
     */
    private Overlay config;

    /**
     * Eight spaces, used both between messages and to fill out the ticker line.
     */
    private final String padding = "        ";
    /**
     * Never cleared, so the ticker shows every message added so far.
     */
    private ArrayList<String> messages;
    private TextView textView;

    public AnnouncementFragment() {
        messages = new ArrayList<>();
    }

    public static AnnouncementFragment newInstance(final Overlay overlay) {
        final Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_CONFIGURATION", overlay);
        final AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Missing arguments leave config null without reporting anything. Only a missing Overlay
        // inside them is reported.
        if (args == null) {
            return;
        }

        final Overlay overlay = (Overlay) args.getSerializable("BUNDLE_KEY_CONFIGURATION");

        if (overlay != null) {
            config = overlay;
        } else {
            errorListener.onFragmentError(this, "ERROR_NO_CONFIG_PRESENT");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Overlay.OverlayType overlayType = (config != null) ? config.getType() : Overlay.OverlayType.TICKER;

        final int layoutResId;

        switch (overlayType) {
            case FULLSCREEN:
                layoutResId = R.layout.fragment_announcement_fullscreen;
                break;
            // Every type other than FULLSCREEN, TICKER included, gets the ticker layout.
            default:
                layoutResId = R.layout.fragment_announcement_ticker;
                break;
        }

        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (config != null) {
            final String backgroundColor = config.getBackgroundColor();
            final String textColor = config.getTextColor();

            if ((backgroundColor != null) && (textColor != null)) {
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                applyColors(view, backgroundColor, textColor);
            }
        }

        textView = view.findViewById(R.id.textViewAnnouncement);
        // Messages stored before the view existed are shown now.
        if (config != null) {
            updateText(config.getType());
        }
    }

    public void addMessage(final String message) {
        messages.add(message);

        if (config != null) {
            updateText(config.getType());
        }
    }

    // Appends padding until the text is at least as wide as the view.
    private StringBuilder padToWidth(final StringBuilder builder) {
        if (textView == null) {
            return builder;
        }

        // Measured width is 0 until the view has been laid out, and then the loop adds nothing. If
        // the text measures 300 px and the view 1000 px, padding is appended and remeasured until
        // the text reaches at least 1000 px.
        final float width = textView.getMeasuredWidth();
        float size = textView.getPaint().measureText(builder.toString());

        while (size < width) {
            builder.append(padding);
            size = textView.getPaint().measureText(builder.toString());
        }

        return builder;
    }

    private void updateText(final Overlay.OverlayType overlayType) {
        // Before onViewCreated there is no view; it calls this for the messages stored till then.
        if ((textView == null) || (messages.size() == 0)) {
            return;
        }

        // A type that is neither FULLSCREEN nor TICKER leaves the text unchanged, even though
        // onCreateView gave it the ticker layout.
        switch (overlayType) {
            case FULLSCREEN:
                // Only the most recent message is shown.
                final String lastMessage = messages.get(messages.size() - 1);
                textView.setText(lastMessage);
                break;
            case TICKER:
                final StringBuilder builder = new StringBuilder();

                // For the messages "A" and "B" this builds A, eight spaces, B and eight spaces,
                // before any width padding is added.
                for (final String message : messages) {
                    builder.append(message);
                    builder.append(padding);
                }

                textView.setText(padToWidth(builder).toString());
                // A TextView must be selected for marquee scrolling to run.
                textView.setSelected(true);
                break;
        }
    }

    private void applyColors(final View view, final String backgroundColor, final String textColor) {
        if ((view == null) || (backgroundColor == null) || (textColor == null)) {
            return;
        }

        // Colors go to the fragAnnounceRootLayout view and the announcement text inside it. If
        // that root view is absent, nothing is colored.
        final View rootView = view.findViewById(R.id.fragAnnounceRootLayout);

        if (rootView != null) {
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
            final TextView textView = rootView.findViewById(R.id.textViewAnnouncement);

            if (textView != null) {
                textView.setTextColor(Color.parseColor(textColor));
            }
        }
    }
}
