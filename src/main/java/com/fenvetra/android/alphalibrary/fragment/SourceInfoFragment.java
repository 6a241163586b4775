/*
 * Lists the sources attached to the application's last query result. onCreateView inflates the
 * panel layout. onViewCreated sets the action bar title and adds one sourceinfo_view row for each
 * source that has both a non-empty URL and non-empty text; each row shows the text, is tagged with
 * the URL and gets a SourceInfoClickListener.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WASourceInfoImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

/**
 * Shows source information for all the source information returned from the last query
 */
public class SourceInfoFragment extends BaseWolframFragment {

  public final WolframAlphaApplication app = WolframAlphaApplication.instance;
  public View rootView;
  /**
   * Written by the row click listeners, which pass the current value to showWebFragment and store
   * the WebFragment it returns.
   */
  public WebFragment pendingFragment;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

    rootView = inflater
      .inflate(R.layout.frag_sourceinformation, container, false);

    return rootView;
  }

  @Override
  public final void onViewCreated(View view,
              Bundle savedInstanceState) {

    WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
    if (activity != null) {
      WolframAlphaActivity.setActionBarTitle(activity.getString(R.string.sourceinfo_label),
        activity);
    }
    LinearLayout sourceinfoPanel = (LinearLayout) rootView
      .findViewById(R.id.sourceinfo_panel);

    // Expects the last query result to be a WAQueryResultImpl and each source to be a
    // WASourceInfoImpl, because both are cast directly.
    WAQueryResultImpl queryRes = (WAQueryResultImpl) WolframAlphaApplication.instance.getLastQueryResult();

    WASourceInfo[] info = queryRes.getSources();

    int length = info.length;
    for (int i = 0; i < length; i++) {
      WASourceInfoImpl s = (WASourceInfoImpl) info[i];
      String key = s.getURL();
      String label = s.getText();
      // Sources with a null or empty URL or text get no row, so the panel can hold fewer rows than
      // the source array has entries.
      if (key != null && label != null
          && !key.equals("") && !label.equals("")) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View infoview = inflater.inflate(R.layout.sourceinfo_view,
          sourceinfoPanel, false);
        infoview.setOnClickListener(new SourceInfoClickListener(this, activity, key, label));

        TextView text = (TextView) infoview
          .findViewById(R.id.source_text);
        text.setText(label);
        infoview.setTag(key);
        sourceinfoPanel.addView(infoview);
      }
    }
  }
}
