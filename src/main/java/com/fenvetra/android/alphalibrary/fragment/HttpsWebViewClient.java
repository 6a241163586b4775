/*
 * Keeps every link a WebView follows inside that same WebView, rewritten by
 * WebFragment.upgradeToHttps; returning true tells WebView that the client handled the navigation
 * itself. The request-based callback and the older string-based one do the same, covering newer
 * and older platform versions. When hideSpinnerOnLoad is set, each finished page hides the owning
 * WebFragment's loadingView if it exists.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class HttpsWebViewClient extends WebViewClient {
  public boolean hideSpinnerOnLoad;
  public final WebFragment webFragment;

  public HttpsWebViewClient(WebFragment webFragment) {
    super();
    this.webFragment = webFragment;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    view.loadUrl(WebFragment.upgradeToHttps(request.getUrl().toString()));
    return true;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(WebFragment.upgradeToHttps(url));
    return true;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    if (hideSpinnerOnLoad) {
      View loadingView = webFragment.loadingView;
      if (loadingView != null) {
        loadingView.setVisibility(View.GONE);
      }
    }
  }
}
