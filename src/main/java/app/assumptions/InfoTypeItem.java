/*
 * Represents a list card for one info entry or a group of them, with an image area, a progress bar
 * and a flow of link buttons. Binding stores the activity and inflater on the item, then works one
 * of two ways. For a single info it loads its images in the background and adds its link buttons;
 * for a group it adds buttons for every linked info and hides the image area. Loaded bitmaps come
 * back through onBitmapLoaded, and each button carries a Bundle or map data as its tag for a
 * ClickHandler.
 */
package app.assumptions;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import androidx.core.graphics.drawable.DrawableCompat;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.MapFragment;
import com.fenvetra.android.alphalibrary.fragment.WebViewFragment;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.query.BitmapCallback;
import app.query.ImageLoadTask;
import app.ui.handlers.ClickHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InfoTypeItem extends AbstractFlexibleItem<InfoTypeViewHolder> implements BitmapCallback
{
	/**
	 * inflater and activity are set on every bind; addLinkButton reads inflater, so a bind must
	 * run before it.
	 */
	public LayoutInflater inflater;
	public final WAInfo info;
	public final List items;
	public final String key;

	public WebViewFragment webFragment;
	public WolframAlphaActivity activity;
	public final WolframAlphaApplication application = WolframAlphaApplication.instance;

	public InfoTypeItem(String key, WAInfo info, ArrayList items)
	{
		this.key = key;
		this.info = info;
		this.items = items;
	}

	@Override
	public final int getLayoutRes()
	{
		return R.layout.info_type_1_item_view;
	}

	@Override
	public final void bindViewHolder(FlexibleAdapter<IFlexible> adapter, InfoTypeViewHolder viewHolder, int position, List<Object> payloads)
	{
		var infoTypeViewHolder = (InfoTypeViewHolder) viewHolder;
		View view = infoTypeViewHolder.itemView;
		CustomFlowLayout flowLayout = infoTypeViewHolder.flowLayout;
		// Recycled holders keep their old buttons, so they are removed before new ones are added.
		flowLayout.removeAllViews();
		ImageView imageView = infoTypeViewHolder.imageView;
		var activity = (WolframAlphaActivity) view.getContext();
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;

		var progressBar = infoTypeViewHolder.progressBar;
		Drawable indeterminateDrawable     = progressBar.getIndeterminateDrawable();
		int      color = application.getColor(R.color.podstate_progressbar_color);
		// The spinner is tinted with the podstate progress color on every bind.
		DrawableCompat.setTint(indeterminateDrawable, color);

		// A non-null info takes priority: items is ignored and the method returns once the info's
		// elements are handled.
		if(info != null)
		{
			Visitable visitable;
			Iterator iterator = java.util.Arrays.asList(((WAInfoImpl) info).getContentElements()).iterator();
			while(iterator.hasNext())
			{
				visitable = (Visitable) iterator.next();
				if(visitable instanceof WAImage)
				{
					WolframAlphaActivity activity2 = this.activity;
					// Each image element starts its own ImageLoadTask with this item as the
					// callback and a localized error message passed in.
					new ImageLoadTask(this, (WAImage) visitable, imageView, application.getStringRes(activity2, R.string.issue_communicating_with_wolfram_alpha_server)).execute(new Void[0]);
				}
				else if(visitable instanceof WALink)
				{
					var link = (WALink) visitable;
					// Links whose getUrl() is null get no button.
					if(((WALinkImpl) link).getUrl() != null)
					{
						addLinkButton(link, flowLayout);
					}
				}
			}
			return;
		}

		// With neither info nor items the card gets no buttons and its image area is not changed.
		if(items == null)
		{
			return;
		}
		var iterator2 = items.iterator();
		while (iterator2.hasNext())
		{
			// Only links are taken from grouped infos; their images are never loaded.
			var iterator3 = java.util.Arrays.asList(((WAInfoImpl) ((WAInfo) iterator2.next())).getContentElements()).iterator();
			while (iterator3.hasNext())
			{
				var visitable2 = (Visitable) iterator3.next();
				if(visitable2 instanceof WALink)
				{
					var link = (WALink) visitable2;
					if(((WALinkImpl) link).getUrl() != null)
					{
						addLinkButton(link, flowLayout);
						// The label is shown and the image's parent hidden only when a link with a
						// URL is found; otherwise both keep their previous state.
						infoTypeViewHolder.label.setVisibility(View.VISIBLE);
						var parent2 = imageView.getParent();
						((View) parent2).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public final boolean equals(Object other)
	{
		if(other instanceof InfoTypeItem)
		{
			var item2 = (InfoTypeItem) other;
			return key.equals(item2.key);
		}
		return false;
	}

	/**
	 * The holder's fields are filled here rather than in its constructor; each of these ids must
	 * exist in info_type_1_item_view.
	 */
	@Override
	public final InfoTypeViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
	{
		var infoTypeViewHolder = new InfoTypeViewHolder(view, adapter, false);
		infoTypeViewHolder.itemView = view;
		infoTypeViewHolder.label = (AppCompatTextView) view.findViewById(R.id.info_links_text);
		infoTypeViewHolder.imageView = (ImageView) view.findViewById(R.id.info_image);
		infoTypeViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.info_type_1_item_view_progressbar);
		infoTypeViewHolder.flowLayout = (CustomFlowLayout) view.findViewById(R.id.info_buttons_panel);
		return infoTypeViewHolder;
	}

	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}

	/**
	 * Climbs four parents up from the image to reach the view that holds the progress bar, so the
	 * layout's nesting depth must stay the same. The bar is hidden even when the bitmap is null,
	 * and in that case the image is left as it was.
	 */
	@Override
	public final void onBitmapLoaded(Bitmap bitmap, ImageView imageView)
	{
		if(imageView != null)
		{
			var parent = imageView.getParent();
			var parent2 = ((View) parent).getParent();
			var parent3 = ((View) parent2).getParent();
			var parent4 = ((View) parent3).getParent();
			((View) parent4).findViewById(R.id.info_type_1_item_view_progressbar).setVisibility(View.GONE);
			if(bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public final void addLinkButton(WALink link, CustomFlowLayout flowLayout)
	{
		// Inflating with a null parent drops the layout attributes on the button's root element.
		var button = (Button) inflater.inflate(R.layout.podstate_button, null);
		WALinkImpl linkImpl = (WALinkImpl) link;
		button.setText(linkImpl.getText());

		// A link whose text equals the localized satellite_image string gets map data, parsed from
		// its text and URL, as its tag. Any other link gets a Bundle holding its title and URL
		// under the webview keys.
		if(WolframAlphaApplication.instance.getString(R.string.satellite_image).equals(linkImpl.getText()))
		{
			button.setTag(MapFragment.parseMapData(linkImpl.getText(), linkImpl.getUrl()));
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("com.fenvetra.android.alphalibrary.webview.title", linkImpl.getText());
			bundle.putString("com.fenvetra.android.alphalibrary.webview.url", linkImpl.getUrl());
			button.setTag(bundle);
		}
		flowLayout.addView(button);
		// The listener is attached after the tag is set, and ClickHandler also receives this item.
		button.setOnClickListener(new ClickHandler(5, this));
	}
}
