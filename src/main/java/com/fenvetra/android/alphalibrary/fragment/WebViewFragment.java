/*
 * Shows a titled page in a WebView from one of three sources: a URL, a raw resource id or an HTML
 * string. onCreate restores these fields from saved state and onCreateView inflates rootView.
 * onViewCreated then sets the title, insets, client, settings and progress view before loading.
 * The progress view is shown before any load and hidden by FragmentWebViewClient when a page
 * finishes. onSaveInstanceState writes the same four keys that onCreate reads.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.CustomWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.WeakHashMap;

public class WebViewFragment extends BaseWolframFragment
{
    public String html;
    public View progressView;
    public View rootView;
    public int resId;
    public String title;
    public String url;
    public CustomWebView webView;
    /**
     * Taken from the application's static instance at construction, so that instance must exist
     * before the fragment is created.
     */
    public final WolframAlphaApplication application;

    public WebViewFragment() {
        this.application = WolframAlphaApplication.instance;
    }

    /* Upgrades http links to https, except for hosts that are left on http. */
    public static String forceHttps(String url)
    {
        if (url != null && url.contains("http://")) {
            // Both checks search the whole string, so either listed name anywhere in the URL, even
            // inside a query parameter, keeps the URL on http.
            if (!url.contains("functions.fenvetra.com") && !url.contains("mathworld.com")) {
                url = url.replace("http://", "https://");
            }
        }
        return url;
    }

    /**
     * Needs rootView from onCreateView. The client is installed before any load so that the first page's
     * finish hides the progress view.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
        WolframAlphaActivity.setActionBarTitle(title, activity);
        webView = this.rootView.findViewById(R.id.webview);
        // The original bottom padding is captured once, so each insets pass adds the bar height to
        // it rather than to an already padded value. Without this, the padding would grow with
        // every dispatch.
        int paddingBottom = this.rootView.getPaddingBottom();
        View rootView = this.rootView;
        // Applies the window insets on top of the root view's bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });

        FragmentWebViewClient webViewClient = new FragmentWebViewClient(this);
        // Set true so the client knows to possibly hide progress on page finish
        webViewClient.hideProgressOnFinish = true;
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setUserAgentString(this.application.getUserAgent());

        progressView = this.rootView.findViewById(R.id.frag_web_view_progress_spinner_webview);
        ProgressBar progressBar = progressView.findViewById(R.id.progressbar_webview);
        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(),
              this.application.getColor(R.color.progressbar_history_color));
        TextView textView = progressView.findViewById(R.id.progressbar_text_webview);
        textView.setText(this.application.getStringRes(getActivity(), R.string.loading));

        // Shown before any load. If no source is set, no page finishes and the spinner stays
        // visible.
        progressView.setVisibility(View.VISIBLE);

        // A URL loads first. A resource or HTML string, if also set, is loaded by a later call in
        // this same method.
        if (url != null)
            webView.loadUrl(url);

        // A nonzero resId takes precedence over html, which is only used when resId is 0.
        if (resId != 0)
        {
            BufferedReader reader = null;
            StringBuilder html = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(requireContext().getResources().openRawResource(resId)));
                while (reader.ready()) {
                    // readLine drops line endings, so the resource's lines are joined with nothing
                    // between them.
                    html.append(reader.readLine());
                }
            } catch (IOException e) {
                // Shows whatever was read before the failure.
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        }
        else if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // These keys must match those read in onCreate. A null url or html is stored as null and
        // restored as null.
        outState.putString("url", url);
        outState.putString("title", title);
        outState.putInt("resId", resId);
        outState.putString("html", html);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fields are overwritten only for keys that are present, so values set before onCreate
        // stay when there is no saved state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("url")) {
                url = savedInstanceState.getString("url");
            }
            if (savedInstanceState.containsKey("title")) {
                title = savedInstanceState.getString("title");
            }
            if (savedInstanceState.containsKey("resId")) {
                resId = savedInstanceState.getInt("resId");
            }
            if (savedInstanceState.containsKey("html")) {
                html = savedInstanceState.getString("html");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // attachToRoot is false because the fragment manager adds the view. onViewCreated reads
        // rootView, so this must run first.
        this.rootView = inflater.inflate(R.layout.frag_web_view, container,
              false);
        return this.rootView;
    }
}
