/*
 * Shows a report through a bundled powerbi.html page, passing the report's kind, token and
 * optional section as query parameters. newInstance puts the AuthToken and section in the
 * arguments. onCreate reports missing arguments, a missing report or an expired token to
 * errorListener. onViewCreated then builds the URL and loads it through the base class. onStop
 * blanks the WebView and onDestroy destroys it.
 */
package uk.co.solrarel.firetv.fragments.web;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import uk.co.solrarel.firetv.fragments.WebPageFragment;
import uk.co.solrarel.firetv.auth.AuthToken;

public class PowerBiReportFragment extends WebPageFragment {

    private final static String BUNDLE_KEY_REPORT = "BUNDLE_KEY_REPORT";
    private final static String BUNDLE_KEY_REPORT_SECTION = "BUNDLE_KEY_REPORT_SECTION";

    private AuthToken report;
    private String reportSection;

    public static PowerBiReportFragment newInstance(final AuthToken report, final String reportSection) {
        final PowerBiReportFragment powerBiReportFragment = new PowerBiReportFragment();
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_REPORT, report);
        args.putString(BUNDLE_KEY_REPORT_SECTION, reportSection);
        powerBiReportFragment.setArguments(args);
        return powerBiReportFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args == null) {
            errorListener.onFragmentError(this, "ERROR_NO_ARGUMENTS_PROVIDED");
            return;
        }

        report = (AuthToken) args.getSerializable(BUNDLE_KEY_REPORT);
        if (report == null) {
            errorListener.onFragmentError(this, "ERROR_NO_REPORT_PROVIDED");
            return;
        }

        // An expired token is reported, but the section is still read, and onViewCreated still
        // loads the page.
        if (report.isExpired()) {
            errorListener.onFragmentError(this, "ERROR_POWERBI_EMBED_TOKEN_EXPIRED");
        }

        reportSection = args.getString(BUNDLE_KEY_REPORT_SECTION);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a null report stops the load here.
        if (report == null) {
            return;
        }

        final String url = buildUrl();
        // buildUrl returns null when the token is null, and then nothing is loaded.
        if ((webView != null) && !isNullOrEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        clearWebView(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView(webView);
        // Set to null afterwards, so nothing touches the destroyed WebView.
        this.webView = null;
    }

    public String buildUrl() {
        if (report == null || report.getToken() == null) {
            return null;
        }

        // Each value is encoded, so reserved characters such as + and & reach the page intact.
        String url = "?reportId=" + Uri.encode(report.getKind()) + "&token=" + Uri.encode(report.getToken());
        if (!isNullOrEmpty(reportSection)) {
            url += "&reportSection=" + Uri.encode(reportSection);
        }

        return "file:///android_asset/www/powerbi.html" + url;
    }
}
