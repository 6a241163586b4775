package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

/**
 * The About row "Third-party information": the libraries the app uses and their licences. The row
 * (AboutSection1Holder) sets the title and pushes the screen under the tag
 * "ThirdPartyInformationFragment".
 */
public class ThirdPartyInformationFragment extends BaseWolframFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(inflater.getContext());
		int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(R.string.third_party_information_text);
		ScrollView scroll = new ScrollView(inflater.getContext());
		scroll.setBackgroundResource(R.color.app_backgroundColor);
		scroll.addView(text);
		return scroll;
	}
}
