/*
 * Reacts to asynchronous font loading for two kinds of target, chosen by type. Type 0 holds a Chip
 * and reapplies its text so it is laid out and drawn again with the loaded font. Any other type
 * holds a TextWidthHelper, which is marked dirty and its listener, if still available, is told the
 * text size changed.
 */
package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import helper.TextSizeListener;
import helper.TextWidthHelper;

import util.FontCallback;

public final class ChipFontCallback extends FontCallback {
    public final Object target;
    public final int type;

    public ChipFontCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private final void skip(int i) {}

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isFallbackFont) {
        switch (this.type) {
            // Uses the drawable's text when showDrawableText is set, otherwise re-sets the chip's
            // own text, then requests layout and a redraw.
            case 0:
                Chip chip = (Chip) this.target;
                ChipContentDrawable drawable = chip.k;
                chip.setText(drawable.showDrawableText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A fallback font leaves the helper untouched; only a real font marks the width
                // dirty.
                if (!isFallbackFont) {
                    TextWidthHelper helper = (TextWidthHelper) this.target;
                    helper.widthDirty = true;
                    TextSizeListener listener = (TextSizeListener) helper.listenerRef.get();
                    if (listener != null) {
                        listener.onTextSizeChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        switch (this.type) {
            // A failed load is ignored for a chip, while a helper is handled the same way as a
            // successful real font.
            case 0:
                return;
            default:
                TextWidthHelper helper = (TextWidthHelper) this.target;
                helper.widthDirty = true;
                TextSizeListener listener = (TextSizeListener) helper.listenerRef.get();
                if (listener != null) {
                    listener.onTextSizeChanged();
                    return;
                }
                return;
        }
    }
}
