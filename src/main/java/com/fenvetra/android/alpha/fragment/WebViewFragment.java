/*
 * Shows one page in an embedded web view, loaded from a URL, a raw HTML resource or an HTML string
 * that setWebViewParameters stores before the fragment is displayed. The four stored values go
 * into the saved-instance bundle and come back in onCreate, so a recreated fragment reloads the
 * same content and, on restore, sets the activity title again. onCreateView inflates the layout.
 * onActivityCreated then configures the web view, tints the loading spinner and starts the load.
 * The inner client sends each followed link through getHttpsUrl and hides the spinner when a page
 * finishes.
 */
package com.fenvetra.android.alpha.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebViewFragment extends HideMenuFragment {
  private WebView mWebView;
  private View mProgressSpinnerView;
  private String mUrl;
  private String mTitle;
  /**
   * Raw resource id of an HTML page; 0 means no resource, which is the value loadUrlOrLoadData
   * tests for.
   */
  private int mResId;
  private String mHtml;
  private WolframAlphaApplication mWolframAlphaApplication;
  public static final String TITLE_KEY = "com.fenvetra.android.alpha.webview.title";
  public static final String URL_KEY = "com.fenvetra.android.alpha.webview.url";
  public static final String DATA_KEY = "com.fenvetra.android.alpha.webview.data";
  public static final String RES_KEY = "com.fenvetra.android.alpha.webview.res";
  /**
   * Bundle keys for the four content values kept across recreation; they are separate from the
   * public argument keys above.
   */
  private static final String STATE_URL = "url";
  private static final String STATE_TITLE = "title";
  private static final String STATE_RES_ID = "resId";
  private static final String STATE_HTML = "html";
  private View mWebViewFragmentView;

  public WebViewFragment() {
    // The application object supplies the user agent, the resources and the strings used below.
    mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each key is checked first, so a value missing from the bundle leaves its field as it is,
    // while a key that was saved with null restores null.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(STATE_URL)) {
        mUrl = savedInstanceState.getString(STATE_URL);
      }
      if (savedInstanceState.containsKey(STATE_TITLE)) {
        mTitle = savedInstanceState.getString(STATE_TITLE);
      }
      if (savedInstanceState.containsKey(STATE_RES_ID)) {
        mResId = savedInstanceState.getInt(STATE_RES_ID);
      }
      if (savedInstanceState.containsKey(STATE_HTML)) {
        mHtml = savedInstanceState.getString(STATE_HTML);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // All four values are saved, null or not, so that onCreate can restore whichever source was in
    // use.
    bundle.putString(STATE_URL, mUrl);
    bundle.putString(STATE_TITLE, mTitle);
    bundle.putInt(STATE_RES_ID, mResId);
    bundle.putString(STATE_HTML, mHtml);
    super.onSaveInstanceState(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mWebViewFragmentView = inflater.inflate(R.layout.frag_web_view, container, false);
    return mWebViewFragmentView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initializeLayout needs both the view inflated in onCreateView and the host activity, and
    // both exist by this point.
    initializeLayout(savedInstanceState);
  }

  private void initializeLayout(Bundle savedInstanceState) {
    // The host must be a WolframAlphaActivity; with any other activity this cast throws
    // ClassCastException.
    WolframAlphaActivity wolframAlphaActivity = ((WolframAlphaActivity) getActivity());
    wolframAlphaActivity.setUpBackButtonAndLockNavigationDrawer();
    // The title is set only on restore, when mTitle came back from the bundle.
    if (savedInstanceState != null) {
      wolframAlphaActivity.hideWolframAlphaLogoAndSetActivityTitle(mTitle);
    }
    mWebView = (WebView) mWebViewFragmentView.findViewById(R.id.webview);
    mWebView.setWebViewClient(new WolframAlphaWebViewClient());
    mWebView.getSettings().setJavaScriptEnabled(true);
    // Pinch zoom stays on while the on-screen zoom buttons are hidden.
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDisplayZoomControls(false);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setUserAgentString(mWolframAlphaApplication.getUserAgent());
    // The spinner is set up before the load starts, so it shows until onPageFinished hides it.
    addProgressSpinnerView();
    loadUrlOrLoadData();
  }

  private void loadUrlOrLoadData() {
    // A URL is loaded first; if a resource or an HTML string is also set, it is then loaded into
    // the same view.
    if (mUrl != null) {
      loadUrl(mUrl);
    }
    if (mResId != 0) {
      final StringBuilder buffer= new StringBuilder();
      BufferedReader in= null;
      try {
        in= new BufferedReader(new InputStreamReader(mWolframAlphaApplication.getResources().openRawResource(mResId)));
        // readLine drops line ends, so the page text is the lines joined with nothing between
        // them; if a read fails, the text read so far is still loaded.
        while (in.ready()) {
          buffer.append(in.readLine());
        }
      } catch (IOException ignored) {
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      mWebView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
    } else if(this.mHtml !=null) {
      mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
    }
  }

  private void addProgressSpinnerView() {
    mProgressSpinnerView = mWebViewFragmentView.findViewById(R.id.progressbar_layout_webview);
    ProgressBar progressBar = (ProgressBar) mProgressSpinnerView.findViewById(R.id.progressbar_webview);
    // MULTIPLY tints the indeterminate animation with the progress color.
    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mWolframAlphaApplication, R.color.progressbar_history_color), PorterDuff.Mode.MULTIPLY);
    TextView progressBarText = (TextView) mProgressSpinnerView.findViewById(R.id.progressbar_text_webview);
    progressBarText.setText(mWolframAlphaApplication.getString(R.string.loading));
  }

  private void loadUrl(String url) {
    mWebView.loadUrl(url);
  }

  /**
   * mWebView is assigned only in initializeLayout, so this must not run before onActivityCreated.
   */
  public void loadUrl() {
    mWebView.loadUrl(mUrl);
  }

  private class WolframAlphaWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Each link the page follows is loaded here in its https form, and returning true stops the
      // web view from loading the original URL itself.
      String httpsUrl = getHttpsUrl(request.getUrl().toString());
      view.loadUrl(httpsUrl);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // This runs for every finished page, link targets included; later calls find the spinner
      // already gone.
      hideLoadingBackgroundWithProgressBar();
    }
  }

  public void setWebViewParameters(String url, String title, int resId, String html) {
    mUrl = url;
    // Only the https form is kept; a null URL stays null.
    mUrl = getHttpsUrl(url);
    mTitle = title;
    mResId = resId;
    mHtml = html;
  }

  private void hideLoadingBackgroundWithProgressBar() {
    // The view is null until addProgressSpinnerView has run.
    if(mProgressSpinnerView != null) {
      mProgressSpinnerView.setVisibility(View.GONE);
    }
  }

  public int getResId() {
    return mResId;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getHtml() {
    return mHtml;
  }

  private String getHttpsUrl(String url) {
    if (url != null && url.contains("http://") && !(url.contains("functions.fenvetra.com"))) {
      url = url.replace("http://", "https://");
    }
    return url;
  }

}
