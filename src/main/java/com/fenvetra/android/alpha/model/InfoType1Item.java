/*
 * Renders a list row with an image and a flowing panel of link buttons, built either from one info
 * object or from a list of info objects holding simple links. bindViewHolder stores the activity
 * and an inflater in fields that addButtonsToInfoButtonsPanel then uses, so buttons can only be
 * made after a bind. Each button carries tag data set by InfoFragment.storeButtonData, and its
 * click listener reads that tag back to open a web view fragment or pass the click to the map
 * handler. The fragment returned by each web view call is kept and handed back on the next click.
 */
package com.fenvetra.android.alpha.model;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.asynctask.FetchAndDecodeImageTask;
import com.fenvetra.android.alpha.fragment.CustomMapFragment;
import com.fenvetra.android.alpha.fragment.InfoFragment;
import com.fenvetra.android.alpha.fragment.WebViewFragment;
import com.fenvetra.android.alpha.fragment.WolframAlphaFragment;
import com.fenvetra.android.alpha.view.FlowLayout;
import com.fenvetra.android.alpha.view.SubpodView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Also serves as the image-decode callback, which hides the row's progress bar and shows the
 * decoded bitmap.
 */
public class InfoType1Item extends AbstractFlexibleItem<InfoType1Item.InfoType1ItemViewHolder> implements FetchAndDecodeImageTask.FetchAndDecodeImageInterface {

    /**
     * Caches the link caption, image, progress bar and button panel so bindViewHolder can fill
     * them without repeated lookups.
     */
    class InfoType1ItemViewHolder extends FlexibleViewHolder {

        View infoView;
        TextView infoLinksTextView;
        ImageView infoImageView;
        ProgressBar infoProgressBar;
        FlowLayout infoButtonsPanel;

        InfoType1ItemViewHolder(View infoView, FlexibleAdapter adapter) {
            super(infoView, adapter);

            this.infoView = infoView;
            infoLinksTextView = infoView.findViewById(R.id.info_links_text);
            infoImageView = infoView.findViewById(R.id.info_image);
            infoProgressBar = infoView.findViewById(R.id.info_type_1_item_view_progressbar);
            infoButtonsPanel = infoView.findViewById(R.id.info_buttons_panel);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

    }

    private String mId;
    private WAInfo mWAInfo;
    /**
     * Used only when mWAInfo is null; each entry's link contents become buttons.
     */
    private List<WAInfo> mSimpleLinks;
    /**
     * Last fragment returned by showWebViewFragment, passed back in on the next click from this
     * item.
     */
    private WebViewFragment mWebViewFragment;
    /**
     * Set on every bind from the holder's context; the button click listener reads it.
     */
    private WolframAlphaActivity mWolframAlphaActivity;
    private LayoutInflater mLayoutInflater;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    public InfoType1Item(String id, WAInfo waInfo, List<WAInfo> simpleLinks) {
        mId = id;
        mWAInfo = waInfo;
        mSimpleLinks = simpleLinks;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof InfoType1Item) {
            InfoType1Item inItem = (InfoType1Item) inObject;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public InfoType1ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new InfoType1ItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, InfoType1ItemViewHolder viewHolder, int position, List list) {

        mWolframAlphaActivity = (WolframAlphaActivity) viewHolder.infoView.getContext();
        mLayoutInflater = LayoutInflater.from(mWolframAlphaActivity);

        // Tints the spinner by multiplying its drawable with the configured color; repeated on
        // each bind because holders are reused.
        viewHolder.infoProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mWolframAlphaApplication, R.color.podstate_progressbar_color), PorterDuff.Mode.MULTIPLY);

        // Clears buttons from a previous binding of this recycled holder, so links don't pile up.
        viewHolder.infoButtonsPanel.removeAllViews();

        // mWAInfo wins when both sources are set; when both are null no buttons are added.
        if (mWAInfo != null) {
            addInfoType1ItemViews(viewHolder);
        } else if (mSimpleLinks != null) {
            addInfoSimpleLinksItemViews(viewHolder);
        }

    }

    private void addInfoType1ItemViews(InfoType1ItemViewHolder viewHolder) {

        // Only images and links are handled; other content types are skipped. Every image is
        // loaded into the same ImageView.
        for (Visitable v : mWAInfo.getContents()) {

            if (v instanceof WAImage) {
                SubpodView.useGlideToDownloadImages((WAImage) v, viewHolder.infoImageView);
            } else if (v instanceof WALink) {
                WALink l = (WALink) v;
                // Links without a URL get no button.
                if (l.getURL() != null) {
                    addButtonsToInfoButtonsPanel(l, viewHolder.infoButtonsPanel);
                }
            }
        }
    }

    /**
     * Walks every link in every info object; each link with a URL adds a button, shows the links
     * caption and hides the image's parent container, so the image area disappears once any such
     * link exists.
     */
    private void addInfoSimpleLinksItemViews(InfoType1ItemViewHolder viewHolder) {
        for (WAInfo mWaInfo : mSimpleLinks) {
            for (Visitable v : mWaInfo.getContents()) {
                if (v instanceof WALink) {
                    WALink l = (WALink) v;
                    if (l.getURL() != null) {
                        addButtonsToInfoButtonsPanel(l, viewHolder.infoButtonsPanel);
                        viewHolder.infoLinksTextView.setVisibility(View.VISIBLE);
                        ((View) viewHolder.infoImageView.getParent()).setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    private void addButtonsToInfoButtonsPanel(WALink l, FlowLayout infoButtonsPanel) {

        // Inflated with no parent, so the root's XML layout attributes are not applied and the
        // FlowLayout gives the button its default layout params.
        Button button = (Button) mLayoutInflater.inflate(R.layout.podstate_button, null);
        button.setText(l.getText());

        // Attaches the tag that the click listener below depends on: either a map data object or a
        // Bundle holding the web view URL and title.
        InfoFragment.storeButtonData(button, l);

        infoButtonsPanel.addView(button);

        button.setOnClickListener(view -> {
            Object tagObject = view.getTag();
            // Map data with a null URL makes the click do nothing.
            if (tagObject instanceof CustomMapFragment.MapData) {
                CustomMapFragment.MapData brd = (CustomMapFragment.MapData) tagObject;
                if (brd.url != null) {
                    // Bing Maps links are shown in the in-app web view.
                    if (brd.url.contains("bing.com/maps/")) {
                        mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), brd.url, brd.title, 0, null);
                    } else {
                        WolframAlphaFragment.mapButtonClickHandler(view, mWolframAlphaActivity);
                    }
                }

            } else {
                // Any tag that is not map data is cast to Bundle, so storeButtonData must have
                // stored one of these two types or the cast throws ClassCastException.
                Bundle bundle = (Bundle) tagObject;
                String url = bundle.getString("com.fenvetra.android.alpha.webview.url");
                String title = bundle.getString("com.fenvetra.android.alpha.webview.title");
                mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), url, title, 0, null);
            }
        });
    }

    /**
     * The progress bar is looked up among the image's siblings, so the image must sit in a parent
     * containing that id. A null bitmap still hides the progress bar but leaves the image
     * unchanged.
     */
    @Override
    public void onFetchAndDecodeImagePostExecute(Bitmap bitmap, ImageView imageView) {
        if (imageView != null) {
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            ProgressBar progressBar = viewGroup.findViewById(R.id.info_type_1_item_view_progressbar);
            progressBar.setVisibility(View.GONE);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.info_type_1_item_view;
    }
}
