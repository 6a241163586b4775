/*
 * Shows the image of a weather banner and serves as its own context-menu info. setBanner stores
 * the banner, picks its image, builds an image view through SubpodView.createImageView and
 * attaches long-click listeners to both that image view and this layout. The hosting context must
 * be a WolframAlphaActivity, because the constructor casts it.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.impl.WABannerImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import listener.SubpodLongClickListener;

public class WeatherBannerSubpodView extends RelativeLayout implements ContextMenu.ContextMenuInfo {
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public WAImage image;
    public int imageIndex;
    public WABannerImpl banner;
    public WolframAlphaActivity activity;

    public WeatherBannerSubpodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (WolframAlphaActivity) context;
    }

    /**
     * imageIndex restarts at 1 on every call; when no element is an image on a fresh view, image
     * stays null and setBanner adds nothing.
     */
    private void getBannerSupodViewElements() {
        application.verifyKeyMaterial(application.subpodKeyMaterial);
        this.imageIndex = 1;
        // The last image element of the banner is the one shown
        for (Visitable element : this.banner.getContentElements()) {
            if (element instanceof WAImage) {
                this.image = (WAImage) element;
            }
        }
    }

    public final void setBanner(WABannerImpl banner) {
        application.verifyKeyMaterial(application.bannerKeyMaterial);
        this.banner = banner;
        this.getBannerSupodViewElements();
        application.verifyKeyMaterial(application.imageKeyMaterial);
        if (image != null) {
            View imageView = SubpodView.createImageView(image, this, this.imageIndex);
            if (this.activity == null) {
                this.activity = (WolframAlphaActivity) this.getContext();
            }

            // The image view is created with index 1, and the listeners receive 0 for the image
            // view and 1 for this layout; the index advances to 2 only after both are attached.
            int index = this.imageIndex;
            imageView.setOnLongClickListener(new SubpodLongClickListener(activity, this, 0));
            this.setOnLongClickListener(new SubpodLongClickListener(activity, this, 1));
            this.imageIndex = index + 1;
        }

    }

    /**
     * Returning this view lets context-menu code that reads getContextMenuInfo() reach the banner,
     * image and index fields directly.
     */
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return this;
    }
}
