/*
 * Sends every link the WebView follows through WebViewFragment.forceHttps before loading it. It
 * can also hide the fragment's progress view once a page finishes.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FragmentWebViewClient extends WebViewClient
{
    public boolean hideProgressOnFinish;

    public final WebViewFragment fragment;

    public FragmentWebViewClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override // WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the original navigation, so only the rewritten URL loads. The
        // String overload below does the same on platform versions that call it instead.
        view.loadUrl(WebViewFragment.forceHttps(request.getUrl().toString()));
        return true;
    }

    @Override // WebViewClient
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Needs hideProgressOnFinish to be set; WebViewFragment sets it before any load.
        if (hideProgressOnFinish && fragment.progressView != null) {
            fragment.progressView.setVisibility(View.GONE);
        }
    }

    @Override // WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(WebViewFragment.forceHttps(url));
        return true;
    }

}
