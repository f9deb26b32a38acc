/*
 * Base for fragments that show a page in a WebView. onViewCreated finds the WebView, loadUrl
 * configures and loads it, and clearWebView and destroyWebView release it. Subclasses use the
 * protected webView field, which is null before onViewCreated and after the render process is
 * lost. A failed main-frame load and a lost render process are each passed to the inherited
 * errorListener as a message.
 */
package uk.co.solrarel.firetv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.solrarel.firetv.R;

public class WebPageFragment extends BaseFragment {
    /**
     * Null until onViewCreated finds it, and set back to null by onRenderProcessGone, so loadUrl
     * checks it before use.
     */
    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.wv_webpage_container);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadUrl(String url) {
        if (webView == null) {
            return;
        }

        // The client and settings are applied before loadUrl so that the first request already
        // uses them.
        webView.setWebViewClient(new ErrorWebViewClient(this));
        webView.getSettings().setUserAgentString("DisplayApp Android App/2.0 (display.example; info@display.example)");
        webView.getSettings().setJavaScriptEnabled(true);
        // Media may start playing without a user gesture.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Together with the wide viewport below, this lays the page out at its full width and
        // zooms out so it fits the view.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);

        // A null url still applies the client and settings, but loads nothing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        // Loading a blank page first replaces the current content before the cache and history are
        // cleared.
        webView.loadUrl("about:blank");
        // true also removes the disk cache files, not only the memory cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
    }

    protected void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        // The page is blanked before destroy. After destroy the WebView must not be used, so the
        // subclasses null their field.
        clearWebView(webView);
        webView.destroy();
    }

    /**
     * As an inner class it reaches the enclosing fragment's errorListener and webView field. page
     * is the same fragment, since loadUrl passes this.
     */
    private class ErrorWebViewClient extends WebViewClient {
        private WebPageFragment page;

        ErrorWebViewClient(WebPageFragment page) {
            this.page = page;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This fires for any failed resource in the page; only the main URL's failure is
            // reported, always with the same message.
            if (request.isForMainFrame()) {
                WebPageFragment.this.errorListener.onFragmentError(page, "Failed to load that URL, it doesn't appear valid.");
            }
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // The lost WebView is removed and destroyed, never to be touched again, and true keeps
            // the app alive; the listener then skips to the next entry, which builds a new one.
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
            // Later loadUrl calls then return early, and the subclasses' clear and destroy calls
            // receive null and do nothing.
            webView = null;
            WebPageFragment.this.errorListener.onFragmentError(page, "The WebView process encountered an error rendering the page.");
            return true;
        }
    }
}
