/*
 * Shows a web page in a WebView with JavaScript, zoom controls and database storage enabled,
 * loading the URL passed as the only argument. Links followed inside the page load in the same
 * view, and the host's progress overlay stays shown until the page finishes. The WebView is
 * paused, resumed and destroyed along with the fragment.
 */
package ru.meltario.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentWebView extends BaseFragment {

    private WebView webview;
    private String url;

    public FragmentWebView() {
        super(R.layout.fragment_webview);
    }

    public FragmentWebView(String url) {
        this();
        addNextArgument(url);
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();
    }

    @Override
    protected void onFragmentCreate() {
        super.onFragmentCreate();

        url = (String) getNextArgument();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        // Page scripts cannot open new windows on their own.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setDatabaseEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (getHostActivity().getProgress() != null)
                    getHostActivity().getProgress().setVisibility(true);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getHostActivity().getProgress() != null)
                    getHostActivity().getProgress().setVisibility(false);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });
        webview.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Released here so the WebView does not outlive the fragment.
        webview.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
    }

    public String getUrl() {
        return url;
    }

    public WebView getWebview() {
        return webview;
    }
}
