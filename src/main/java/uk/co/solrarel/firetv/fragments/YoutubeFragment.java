/*
 * Plays a YouTube video by nesting a WebFragment that loads a bundled HTML page, with the video id
 * as the v query parameter. newInstance puts the id in the arguments and onCreate reads it.
 * Whether onViewCreated adds the child fragment depends on that id. extractVideoId is a separate
 * static helper that pulls an 11-character id out of a YouTube URL.
 */
package uk.co.solrarel.firetv.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.solrarel.firetv.R;

public class YoutubeFragment extends BaseFragment {

    private static final String BUNDLE_KEY_YOUTUBE_ID = "BUNDLE_KEY_YOUTUBE_ID";

    private String youtubeId;
    /**
     * Stays null when no id was given, in which case no child fragment exists.
     */
    private WebFragment playerFragment;

    public static YoutubeFragment newInstance(final String youtubeId) {

        final Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_YOUTUBE_ID, youtubeId);

        final YoutubeFragment fragment = new YoutubeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            youtubeId = args.getString(BUNDLE_KEY_YOUTUBE_ID);
        }

        // A missing id is reported to the listener, and onViewCreated then builds no player.
        if (youtubeId == null) {
            errorListener.onFragmentError(this, "ERROR_YOUTUBE_ID_INVALID");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Without an id the container stays empty.
        if (youtubeId == null) return;
        playerFragment = createPlayerFragment(youtubeId);

        // The child fragment manager ties the player's lifecycle to this fragment.
        // commitAllowingStateLoss commits even after state has been saved, and then this add may
        // not be restored.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_container, playerFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerFragment != null) {
            playerFragment.onResume();
        }
    }

    private WebFragment createPlayerFragment(final String youtubeId) {
        final WebFragment fragment = new WebFragment();
        final Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_WEBSITE_URL", "file:///android_asset/www/youtube.html" + "?v=" + youtubeId);
        fragment.setArguments(args);
        return fragment;
    }

    public static String extractVideoId(final String url) {
        final String pattern = "^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})?$";

        final Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = compiledPattern.matcher(url);

        // Returns null for any URL that doesn't match. url must not be null, because
        // Pattern.matcher throws on null.
        return matcher.matches() ? matcher.group(1) : null;
    }
}
