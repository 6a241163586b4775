/*
 * Supplies view outlines for two kinds of target, chosen by type. Type 0 copies the outline of a
 * chip's content drawable, or sets a fully transparent outline when there is none. Any other type
 * builds a rounded rectangle from an OutlineShapeHelper's bounds and corner radius.
 */
package app.chip;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

import shape.OutlineShapeHelper;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Object target;
    public final int type;

    public ChipOutlineProvider(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.type) {
            case 0:
                ChipContentDrawable drawable = ((Chip) this.target).k;
                if (drawable != null) {
                    drawable.getOutline(outline);
                    return;
                } else {
                    outline.setAlpha(0.0f);
                    return;
                }
            default:
                OutlineShapeHelper helper = (OutlineShapeHelper) this.target;
                // Without a shape model or with empty bounds the outline is left unset.
                if (helper.shapeModel == null || helper.bounds.isEmpty()) {
                    return;
                }
                RectF rectF = helper.bounds;
                // Casting truncates the float bounds, so left 1.7, top 2.2, right 10.9, bottom
                // 20.5 become 1, 2, 10, 20.
                outline.setRoundRect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom, helper.cornerRadius);
                return;
        }
    }
}
