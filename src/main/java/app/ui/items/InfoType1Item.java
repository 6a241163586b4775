/*
 * An info row that either loads images and link buttons from its info, or, when it has no info,
 * shows only link buttons gathered from a list of infos. createViewHolder binds the views;
 * bindViewHolder walks the elements, starting an ImageLoadTask for each image and adding a button
 * for each link whose c() is not null; onImageLoaded takes the result through ImageLoadCallback.
 * bindViewHolder must run before addLinkButton, because it sets the activity and inflater that
 * addLinkButton uses.
 */
package app.ui.items;

import android.graphics.Bitmap;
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
import com.fenvetra.android.alphalibrary.DrawableUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.MapFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

import app.async.ImageLoadCallback;
import app.async.ImageLoadTask;
import app.ui.handlers.ClickHandler;
import binding.ViewBindingHolder;
import flexible.ImageTarget;
import recycler.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InfoType1Item extends ImageTarget implements ImageLoadCallback {
	
	public final List links;
	
	public final WolframAlphaApplication app;
	
	public final WAInfo info;
	
	public final String key;
	
	/**
	 * activity and inflater are overwritten on every bind from the bound view's context, so they
	 * belong to the row bound most recently.
	 */
	public WolframAlphaActivity activity;
	
	public WebFragment fragment;
	
	public LayoutInflater inflater;
	
	public InfoType1Item(final String key, final WAInfo info, final ArrayList links) {
		app = WolframAlphaApplication.instance;
		this.key = key;
		this.info = info;
		this.links = links;
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.info_type_1_item_view;
	}
	
	@Override
	public final boolean equals(final Object what) {
		boolean areSame = false;
		
		if (what instanceof InfoType1Item) {
			areSame = key.equals(((InfoType1Item) what).key);
		}
		
		return areSame;
	}
	
	@Override
	public final int hashCode() {
		return key.hashCode();
	}
	
	@Override
	public final BaseViewHolder createViewHolder(final View view,
		final eu.davidea.flexibleadapter.a_2 adapter) {
		// The holder's fields are filled here from ViewBindingHolder.bind rather than in the
		// holder's constructor.
		final InfoType1Holder holder = new InfoType1Holder(view, adapter, false);
		holder.itemView = view;
		
		final ViewBindingHolder viewBindingHolder = ViewBindingHolder.bind(view);
		holder.textView = (AppCompatTextView) viewBindingHolder.textView;
		holder.image = (ImageView) viewBindingHolder.imageView;
		holder.progressBar = (ProgressBar) viewBindingHolder.progressBar;
		holder.flowLayout = (CustomFlowLayout) viewBindingHolder.flowLayout;
		
		return holder;
	}
	
	@Override
	public final void bindViewHolder(final BaseViewHolder h, final int withPosition) {
		final InfoType1Holder holder = (InfoType1Holder) h;
		final View view = holder.itemView;
		final CustomFlowLayout flowLayout = holder.flowLayout;
		final ImageView image = holder.image;
		// Buttons from the previous bind are removed so that a recycled row does not pile them up.
		flowLayout.removeAllViews();
		
		activity = (WolframAlphaActivity) view.getContext();
		inflater = LayoutInflater.from(activity);
		final ProgressBar progressBar = holder.progressBar;
		
		final WolframAlphaApplication app = this.app;
		
		DrawableUtils.applyColor(progressBar.getIndeterminateDrawable(),
			app.getColor(R.color.podstate_progressbar_color));
		
		final WAInfo info = this.info;
		if (info != null) {
			WAImage imageAsWAImage;
			WALink imageAsWALink;
			
			// Each WAImage starts its own ImageLoadTask on the same image view, with this item as
			// the callback and the server-error string passed along. A link adds a button only
			// when c() is not null.
			for (final Visitable element : ((WAInfoImpl) info).a()) {
				if (element instanceof WAImage) {
					imageAsWAImage = (WAImage) element;
					new ImageLoadTask(this, imageAsWAImage, image,
						app.getStringRes(activity,
							R.string.issue_communicating_with_wolfram_alpha_server)).execute(new Void[0]);
				}
				else if (element instanceof WALink) {
					imageAsWALink = (WALink) element;

					if (((WALinkImpl) imageAsWALink).c() != null) {
						addLinkButton(imageAsWALink, flowLayout);
					}
				}
			}
		}
		else {
			// With no info, each element of links is cast to WAInfo and its WALinks add buttons;
			// every qualifying link also shows the text view and hides the image's parent
			// container.
			final List links = this.links;
			if (links != null) {
				Iterator iter2 = links.iterator();
				WALink link;
				WAInfo info2;
				while (iter2.hasNext()) {
					info2 = (WAInfo) iter2.next();
					
					for (final Visitable object : ((WAInfoImpl) info2).a()) {
						if (object instanceof WALink) {
							link = (WALink) object;
							
							if (((WALinkImpl) link).c() != null) {
								addLinkButton(link, flowLayout);
								
								holder.textView.setVisibility(View.VISIBLE);
								((View) image.getParent()).setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void onImageLoaded(final Bitmap bitmap, final ImageView image) {
		// The progress bar is found by climbing four parents from the image to the view that
		// ViewBindingHolder.bind accepts, so the layout must keep that nesting depth. The bar is
		// hidden even when bitmap is null, and the image then keeps its current content.
		if (image != null) {
			((ProgressBar) ViewBindingHolder.bind((View) image.getParent().getParent().getParent().getParent()).progressBar).setVisibility(View.GONE);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
	}
	
	public final void addLinkButton(final WALink link, final CustomFlowLayout flowLayout) {
		final Button buttonView = (Button) inflater.inflate(R.layout.podstate_button, null);
		
		final CharSequence title;
		buttonView.setText(title = ((WALinkImpl) link).a());
		
		// A link whose title equals the satellite_image string gets parsed map data as its tag;
		// any other link gets a Bundle with its a() and c() under the webview title and url keys.
		if (WolframAlphaApplication.instance.getString(R.string.satellite_image).equals(title)) {
			buttonView.setTag(MapFragment.parseMapData(((WALinkImpl) link).a(), ((WALinkImpl) link).c()));
		}
		else {			
			final Bundle bundle = new Bundle();
			
			bundle.putString("com.fenvetra.android.alphalibrary.webview.title", ((WALinkImpl) link).a());
			bundle.putString("com.fenvetra.android.alphalibrary.webview.url", ((WALinkImpl) link).c());
			buttonView.setTag(bundle);
		}
		
		flowLayout.addView(buttonView);
		
		buttonView.setOnClickListener(new ClickHandler(5, this));
	}
}
