/*
 * Builds and maintains a MaterialButton background made of three parts: a RippleDrawable, whose
 * content is an InsetDrawable around a two-layer LayerDrawable, and a separate shape drawable used
 * as the ripple mask. rebuildBackground creates the whole stack from the helper's fields.
 * getRippleLayer digs back into that stack, so updateShapeAppearance and updateColors can change
 * the existing layers in place instead of rebuilding. The fields act as shared configuration: set
 * them first, then call rebuildBackground or an update method to push them into the drawables.
 * updateInsets shifts the button's padding by however much the insets change.
 */
package ui.material;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.fragment.app.b1_2;

import com.google.android.material.button.MaterialButton;
import com.fenvetra.android.alpha.R;

import examples.MaterialShapeDrawable;
import examples.MaterialShapeState;
import examples.ShapeAppearance;
import examples.ShapeAppearanceModel;
import examples.ShapeAwareDrawable;

import ripple.RippleColors;

import style.ShapeStyle;

import themes.ThemeColors;

public final class MaterialButtonHelper {

    public final MaterialButton button;

    public ShapeAppearanceModel shapeAppearanceModel;

    /**
     * Insets in pixels that rebuildBackground passes to the InsetDrawable. updateInsets also moves
     * the padding by changes to the top and bottom values.
     */
    public int insetStart;
    public int insetEnd;
    public int insetTop;
    public int insetBottom;

    /**
     * rebuildBackground and updateColors write this value into state.strokeWidth of both layers.
     */
    public int cornerRadius;

    public int strokeWidth;

    public PorterDuff.Mode tintMode;
    public ColorStateList tintList;
    /**
     * Becomes the strokeColor of the background layer. The ripple color itself comes from
     * rippleTint.
     */
    public ColorStateList rippleColor;
    public ColorStateList rippleTint;

    public RippleDrawable rippleDrawable;
    public MaterialShapeDrawable rippleMask;

    public ShapeAppearance strokeAppearance;
    public ShapeStyle shapeStyle;

    /**
     * When true, the surface layer takes the theme's colorSurface; otherwise it takes color value
     * 0.
     */
    public boolean useThemeSurface = false;
    /**
     * updateInsets rebuilds the whole background only while this is false.
     */
    public boolean initialized = false;
    public boolean pendingUpdate = false;

    public boolean elevated;

    /**
     * Applied to the background layer at the end of rebuildBackground.
     */
    public int elevation;
    public b1_2 elevationOverlay;

    public boolean visible = true;

    public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    // Layer 1 of the inset layer list is the background, layer 0 the surface underneath it
    public final MaterialShapeDrawable getRippleLayer(boolean reversed) {
        // Returns null before rebuildBackground has run. The casts rely on the exact nesting that
        // rebuildBackground builds, with ripple layer 0 being the InsetDrawable around the layer
        // list.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            InsetDrawable insetLayerList = (InsetDrawable) rippleDrawable.getDrawable(0);
            return (MaterialShapeDrawable) ((LayerDrawable) insetLayerList.getDrawable()).getDrawable(reversed ? 0 : 1);
        } else {
            return null;
        }
    }

    /**
     * Sets vertical insets to apply to the button background.
     */
    public final void updateInsets(int top, int bottom) {
        // Padding is read before the insets change, so the content moves by the change in inset
        // and not by the whole inset.
        int start = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int end = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        if (!initialized)
            rebuildBackground();
        // Example: top padding 10, old insetTop 4 and new top 6 give 12. Repeating a call with the
        // same insets leaves the padding as it is.
        button.setPaddingRelative(
            start,
            paddingTop + top - oldTop,
            end,
            paddingBottom + bottom - oldBottom);
    }

    // Rebuilds the button's layered ripple background drawable
    public final void rebuildBackground() {
        // The background layer takes the shape model, optional overrides, elevation overlay, tint
        // list and mode, and then its stroke from cornerRadius and rippleColor.
        MaterialShapeDrawable rebuiltBackground = new MaterialShapeDrawable(shapeAppearanceModel);
        MaterialButton materialButton = button;
        if (strokeAppearance != null)
            rebuiltBackground.setShapeAppearance(strokeAppearance);
        if (shapeStyle != null)
            rebuiltBackground.setShapeStyle(shapeStyle);
        if (elevationOverlay != null)
            rebuiltBackground.elevationOverlay = elevationOverlay;
        rebuiltBackground.initializeWithContext(materialButton.getContext());
        rebuiltBackground.setTintList(tintList);
        if (tintMode != null)
            rebuiltBackground.setTintMode(tintMode);
        float rippleCornerRadius = cornerRadius;
        ColorStateList rippleColors = rippleColor;
        rebuiltBackground.state.strokeWidth = rippleCornerRadius;
        rebuiltBackground.invalidateSelf();
        MaterialShapeState state = rebuiltBackground.state;
        // onStateChange runs only when the ColorStateList instance differs, because the check
        // compares references. Assigning an equal but distinct list still refreshes.
        if (state.strokeColor != rippleColors) {
            state.strokeColor = rippleColors;
            rebuiltBackground.onStateChange(rebuiltBackground.getState());
        }
        MaterialShapeDrawable rebuiltLayerList = new MaterialShapeDrawable(shapeAppearanceModel);
        if (strokeAppearance != null)
            rebuiltLayerList.setShapeAppearance(strokeAppearance);
        if (shapeStyle != null)
            rebuiltLayerList.setShapeStyle(shapeStyle);
        rebuiltLayerList.setTint(0);
        float surfaceCornerRadius = cornerRadius;
        // The surface layer gets the same stroke width as the background, colored from the theme
        // surface or 0.
        int color = useThemeSurface ? ThemeColors.resolveColor(materialButton, R.attr.colorSurface) : 0;
        rebuiltLayerList.state.strokeWidth = surfaceCornerRadius;
        rebuiltLayerList.invalidateSelf();
        ColorStateList surfaceColor = ColorStateList.valueOf(color);
        MaterialShapeState state2 = rebuiltLayerList.state;
        if (state2.strokeColor != surfaceColor) {
            state2.strokeColor = surfaceColor;
            rebuiltLayerList.onStateChange(rebuiltLayerList.getState());
        }
        // The mask is kept in a field, so it shares the same shape model and overrides as the
        // visible layers.
        rippleMask = new MaterialShapeDrawable(shapeAppearanceModel);
        if (strokeAppearance != null)
            rippleMask.setShapeAppearance(strokeAppearance);
        if (shapeStyle != null)
            rippleMask.setShapeStyle(shapeStyle);
        rippleMask.setTint(-1);
        // The ripple color is derived from rippleTint, not from rippleColor.
        ColorStateList colorStateList = RippleColors.toRippleColor(rippleTint);
        // The array order fixes the layer indices that getRippleLayer relies on. The surface at
        // index 0 is drawn first, under the background at index 1.
        Drawable[] drawables = {rebuiltLayerList, rebuiltBackground};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        int left = insetStart;
        int top = insetTop;
        int right = insetEnd;
        int bottom = insetBottom;
        // Insets are fixed when the drawable is built, so later changes to the inset fields need
        // another rebuild.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, left, top, right, bottom);
        MaterialShapeDrawable materialShapeDrawable = rippleMask;
        rippleDrawable = new RippleDrawable(colorStateList, insetDrawable, materialShapeDrawable);
        materialButton.setInternalBackground(rippleDrawable);
        // Elevation and the current drawable state can only be applied after rebuildBackground
        // installs the ripple, because getRippleLayer finds the layer through rippleDrawable.
        MaterialShapeDrawable rippleLayer = getRippleLayer(false);
        if (rippleLayer != null) {
            rippleLayer.setElevation(elevation);
            rippleLayer.setState(materialButton.getDrawableState());
        }
    }

    // Updates the shape appearance for each button background component
    public final void updateShapeAppearance() {
        // For both layers, strokeAppearance takes precedence over the plain model when it is set,
        // and shapeStyle is applied on top when present.
        MaterialShapeDrawable rippleLayer = getRippleLayer(false);
        if (rippleLayer != null) {
            if (strokeAppearance != null)
                rippleLayer.setShapeAppearance(strokeAppearance);
            else
                rippleLayer.setShapeAppearanceModel(shapeAppearanceModel);
            if (shapeStyle != null)
                rippleLayer.setShapeStyle(shapeStyle);
        }
        MaterialShapeDrawable rippleLayerReversed = getRippleLayer(true);
        if (rippleLayerReversed != null) {
            if (strokeAppearance != null)
                rippleLayerReversed.setShapeAppearance(strokeAppearance);
            else
                rippleLayerReversed.setShapeAppearanceModel(shapeAppearanceModel);
            if (shapeStyle != null)
                rippleLayerReversed.setShapeStyle(shapeStyle);
        }
        ShapeAwareDrawable drawable = null;
        // Takes the drawable at index 2 when there are more than two ripple layers, otherwise
        // index 1. A ripple with one layer or none gets no update here.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1)
            drawable = rippleDrawable.getNumberOfLayers() > 2
                ? (ShapeAwareDrawable) rippleDrawable.getDrawable(2)
                : (ShapeAwareDrawable) rippleDrawable.getDrawable(1);
        if (drawable != null) {
            // The model goes to any ShapeAwareDrawable; the extra overrides apply only when the
            // drawable is a MaterialShapeDrawable.
            drawable.setShapeAppearanceModel(shapeAppearanceModel);
            if (drawable instanceof MaterialShapeDrawable) {
                MaterialShapeDrawable layer = (MaterialShapeDrawable) drawable;
                if (strokeAppearance != null)
                    layer.setShapeAppearance(strokeAppearance);
                if (shapeStyle != null)
                    layer.setShapeStyle(shapeStyle);
            }
        }
    }

    /**
     * Pushes cornerRadius, rippleColor and the surface color into the existing layers without a
     * rebuild. It does nothing before rebuildBackground, and it touches the surface layer only
     * when the background layer is also found.
     */
    public final void updateColors() {
        MaterialShapeDrawable rippleLayer = getRippleLayer(false);
        MaterialShapeDrawable rippleLayerReversed = getRippleLayer(true);
        // Stays 0 unless useThemeSurface is true, the same value rebuildBackground gives the
        // surface layer.
        int color = 0;
        if (rippleLayer != null) {
            float strokeWidth = cornerRadius;
            ColorStateList strokeColor = rippleColor;
            rippleLayer.state.strokeWidth = strokeWidth;
            rippleLayer.invalidateSelf();
            MaterialShapeState layerState = rippleLayer.state;
            if (layerState.strokeColor != strokeColor) {
                layerState.strokeColor = strokeColor;
                rippleLayer.onStateChange(rippleLayer.getState());
            }
            if (rippleLayerReversed != null) {
                float cornerRadius = this.cornerRadius;
                if (useThemeSurface)
                    color = ThemeColors.resolveColor(button, R.attr.colorSurface);
                rippleLayerReversed.state.strokeWidth = cornerRadius;
                rippleLayerReversed.invalidateSelf();
                ColorStateList fillColor = ColorStateList.valueOf(color);
                MaterialShapeState reversedLayerState = rippleLayerReversed.state;
                if (reversedLayerState.strokeColor != fillColor) {
                    reversedLayerState.strokeColor = fillColor;
                    rippleLayerReversed.onStateChange(rippleLayerReversed.getState());
                }
            }
        }
    }
}
