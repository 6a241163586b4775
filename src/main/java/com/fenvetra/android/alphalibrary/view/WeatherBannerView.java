/*
 * Fills a banner layout with its title, one WeatherBannerSubpodView and, when some pod state has a
 * single text, a footer of state buttons. The constructor takes the query fragment from the
 * hosting WolframAlphaActivity, so the context must be that activity; the fragment becomes the
 * target of the footer's click listener. setBanner expects the title view and the progress bar to
 * be present in this layout already.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.impl.WABannerImpl;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ActionClickListener;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

/**
 * Shows a weather banner's title and one subpod. A footer of pod state buttons is added only when
 * a state has exactly one text.
 */
public class WeatherBannerView extends LinearLayout {
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;

    public LayoutInflater inflater;
    public final QueryFragment2 fragment;

    public WeatherBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fragment = ((WolframAlphaActivity) context).getQueryFragment();
    }

    private void setBannerTitle(String title) {
        TextView titleView = (TextView) this.findViewById(R.id.weather_banner_title);
        titleView.setText(title);
    }

    /**
     * When the banner has no pod states, only the title is set, because the subpod and the footer
     * are both added inside the states check. Example: states [null, texts ["A","B"], texts
     * ["Metric"]] add the footer because of the last state.
     */
    public final void setBanner(WABanner banner) {
        this.inflater = LayoutInflater.from(this.getContext());
        WABannerImpl bannerImpl = (WABannerImpl) banner;
        this.setBannerTitle(bannerImpl.getTitle());
        WAPodState[] states = bannerImpl.getPodStates();
        if (states != null) {
            boolean hasSingleStateButton = false;

            for (WAPodState state : states) {
                // Null states are skipped. One state with a single text is enough to add the
                // footer.
                if (state != null) {
                    WAPodStateImpl stateImpl = (WAPodStateImpl) state;
                    if (stateImpl.getTexts() != null && stateImpl.getTexts().length == 1) {
                        hasSingleStateButton = true;
                    }
                }
            }

            // Inflated against this layout for its layout parameters but not attached, then added
            // explicitly before the inner subpod view receives the banner.
            View subpodView = this.inflater.inflate(R.layout.weatherbanner_subpod, this, false);
            this.addView(subpodView);
            ((WeatherBannerSubpodView) subpodView.findViewById(R.id.weatherbanner_subpod_view)).setBanner(bannerImpl);
            if (hasSingleStateButton) {
                // The footer is added even when the fragment is null, in which case it stays
                // without buttons; the progress bar is looked up in this view's own tree, not in
                // the footer.
                LinearLayout footer = (LinearLayout) this.inflater.inflate(R.layout.pod_footer, this, false);
                ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.weather_podstate_progressbar);
                QueryFragment2 fragment = this.fragment;
                if (fragment != null) {
                    ActionClickListener listener = new ActionClickListener(fragment, 7);
                    PodView.addPodStateButtons(this.inflater, states, 0, "", progressBar, null, null, listener, footer, null);
                }

                this.addView(footer);
            }

        }
    }
}
