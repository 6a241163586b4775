/*
 * Displays content in a CustomWebView from a url, a raw html resource or an html string, with the
 * action bar title set from title. onSaveInstanceState and onCreate carry these four fields across
 * recreation. onViewCreated configures the WebView with an HttpsWebViewClient, JavaScript, zoom
 * and the app's user agent, shows loadingView until the client hides it when a page finishes, and
 * then loads the content. upgradeToHttps is the rewrite the client applies to every followed link.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.CustomWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows a webpage based on the url or from an embedded html resource
 */
public class WebFragment extends BaseWolframFragment {

  public final WolframAlphaApplication app = WolframAlphaApplication.instance;

  public CustomWebView webView;
  /**
   * Made visible in onViewCreated; HttpsWebViewClient hides it when a page finishes loading.
   */
  public View loadingView;

  // number of the embedded html resource - if set
  public int resourceId;
  // linking to a web page
  public String url;
  // embedded html
  public String html;
  public String title;
  public View rootView;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("url"))
        url = savedInstanceState.getString("url");
      if (savedInstanceState.containsKey("title"))
        title = savedInstanceState.getString("title");
      if (savedInstanceState.containsKey("resId"))
        resourceId = savedInstanceState.getInt("resId");
      if (savedInstanceState.containsKey("html"))
        html = savedInstanceState.getString("html");
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // All four are saved even when null or 0, under the same keys onCreate reads back.
    outState.putString("url", url);
    outState.putString("title", title);
    outState.putInt("resId", resourceId);
    outState.putString("html", html);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
           ViewGroup container, Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.frag_web_view,
      container, false);

    return rootView;
  }

  @Override
  public final void onViewCreated(View view,
           Bundle savedInstanceState) {
    WolframAlphaActivity dialog = (WolframAlphaActivity) getActivity();

    WolframAlphaActivity.setActionBarTitle(title, dialog);

    webView = rootView
      .findViewById(R.id.webview);
    // Captured once outside the listener, so each insets pass adds the bar height to the original
    // padding rather than to an already enlarged one.
    final int paddingBottom = rootView.getPaddingBottom();
    // The page keeps its own bottom padding plus the height of the navigation bar.
    ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
      v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
      return insets;
    });
    //override URL and settings
    HttpsWebViewClient client = new HttpsWebViewClient(this);
    client.hideSpinnerOnLoad = true;
    webView.setWebViewClient(client);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings()
      .setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setUserAgentString(app.getUserAgent());
    // setAlgorithmicDarkeningAllowed exists only from API 33; turning it off stops the platform
    // from darkening the page automatically under a dark theme.
    if (Build.VERSION.SDK_INT >= 33) {
      webView.getSettings().setAlgorithmicDarkeningAllowed(false);
    }

    webView.setBackgroundColor(dialog.getColor(R.color.webview_loading_background));

    //progressbar for the top portion of the webview
    View root = rootView
      .findViewById(R.id.frag_web_view_progress_spinner_webview);
    loadingView = root;

    ProgressBar progressBar = loadingView
      .findViewById(R.id.progressbar_webview);
    DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), app.getColor(R.color.progressbar_history_color));
    TextView text = loadingView.findViewById(R.id.progressbar_text_webview);
    text.setText(app.getStringRes(getActivity(),
      R.string.loading));
    root.setVisibility(View.VISIBLE);

    // A url is loaded first when it is set. Resource or html content is then loaded in addition,
    // and a non-zero resourceId takes precedence over html.
    if (url != null) {
      webView.loadUrl(url);
    }
    if (resourceId != 0) {
      // read the embedded html file into a String and display it

      BufferedReader bufferedReader = null;
      StringBuilder buf = new StringBuilder();
      try {
        bufferedReader = new BufferedReader(new InputStreamReader(
          this.requireActivity().getResources()
            .openRawResource(resourceId)));
        // Reads while the reader reports ready. readLine drops line endings and the lines are
        // joined with nothing between them, so the lines a and b become ab.
        while (bufferedReader.ready()) {
          String line = bufferedReader.readLine();
          buf.append(line);
        }
      } catch (IOException e) {
        // show whatever was read so far
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      String htmlstring = buf.toString();
      // Null base URL and null history URL; the content is passed as text/html in UTF-8.
      webView.loadDataWithBaseURL(null, htmlstring, "text/html", "UTF-8",
        null);
    } else if (html != null) {
      webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
        null);
    }
  }

  public static String upgradeToHttps(String url) {
    if (url != null && url.contains("http://") &&
      !url.contains("functions.fenvetra.com") &&
      !url.contains("mathworld.com")) {
      url = url.replace("http://", "https://");
    }
    return url;
  }

}
