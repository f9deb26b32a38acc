package uk.co.solrarel.firetv.fragments;

import android.os.Bundle;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads a single URL into the WebView inherited from WebPageFragment. The string is parsed once,
 * in onCreate().
 */
public class WebFragment extends WebPageFragment {

    private URL url;

    public WebFragment() {
        // Required empty public constructor
    }

    public static WebFragment newInstance(String url) {

        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_WEBSITE_URL", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // A null string and a malformed one both go to the error listener. For example, ""
            // throws MalformedURLException; url then stays null and nothing is loaded.
            try {
                String urlString = bundle.getString("BUNDLE_KEY_WEBSITE_URL");
                if(urlString != null) {
                    this.url = new URL(urlString);
                }  else {
                    this.errorListener.onFragmentError(this, "Failed to load that URL, it doesn't appear valid.");
                }

            } catch (MalformedURLException e) {
                this.errorListener.onFragmentError(this, e.getMessage());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if(this.webView != null)
        {
            if(this.url != null) {
                this.loadUrl(this.url.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.webView != null)
        {
            // The same URL is loaded again here as well as at view creation, so the page reloads
            // every time onResume() runs.
            if(this.url != null) {
                this.loadUrl(this.url.toString());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.clearWebView(this.webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyWebView(this.webView);
        // Cleared so later calls see no WebView and skip loading.
        this.webView = null;
    }
}
