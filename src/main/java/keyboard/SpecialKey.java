package keyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaLowerKeyboardView;

/**
 * All keys in the keyboard other than letters and numbers are considered special keys.
 * Their backgrounds have to be treated differently; this class is responsible
 * for drawing special keys.
 */
public final class SpecialKey extends KeyboardKey {

    /**
     * The BitmapKeyboard that redraws this key's bitmap; set only after the superclass has parsed
     * the attributes.
     */
    public final BitmapKeyboard keyboard3;

    /**
     * The constructor for instantiating SpecialKey objects
     *
     * @param keyboard3 : A reference to the custom keyboard
     * @param res:  The resources context
     * @param row:  The {@link KeyboardRow KeyboardRow} to which this key belongs
     * @param x:    The x position for the key
     * @param y:    The y position for the key
     * @param parser: The parser
     */
    public SpecialKey(BitmapKeyboard keyboard3, Resources res, KeyboardRow row, int x, int y,
                      XmlResourceParser parser) {
        super(res, row, x, y, parser);
        this.keyboard3 = keyboard3;
    }

    /**
     * Redraws the key's preview and toggles its pressed state.
     */
    @Override
    public final void toggle() {

        // Off tablets, the preview popup is turned off while keys are pressed.
        if (!keyboard3.app.getResources().getBoolean(R.bool.isTablet)) {
            //disable popup when key is pressed
            keyboard3.keyboardView.setPreviewEnabled(WolframAlphaLowerKeyboardView.hasIconPreview(this.codes[0]));
        }

        // Needs at least one code. A key with this code is neither redrawn nor flipped to pressed.
        if (!BitmapKeyboard.formatKeyCode(this.codes[0]).equals("0xFE170")) {
            WolframAlphaLowerKeyboardView.sKeyCodePressed = this.codes[0];
            // Redraws into a fresh bitmap. Code 66 draws its icon centered; others with a drawable
            // at index 9 draw it scaled, then their labels. The result becomes iconPreview.
            keyboard3.initBitmap(this.width, this.height);
            keyboard3.keyAttributes = WolframAlphaLowerKeyboardView.getKeyAttributes(
                    this.codes[0]);
            if (this.codes[0] == 66) {
                BitmapKeyboard.drawCentered(icon, width, height);
            } else if (keyboard3.keyAttributes != null && keyboard3.keyAttributes.getResourceId(
                    9, 0) != 0) {
                int id = keyboard3.keyAttributes.getResourceId(
                        9, 0);
                BitmapKeyboard.drawScaled(keyboard3.app.getDrawable(id),
                        this.width, this.height, keyboard3.needsLabel(
                                BitmapKeyboard.formatKeyCode(this.codes[0])));
                keyboard3.drawLabels(this);
            }
            this.iconPreview = new BitmapDrawable(keyboard3.resources,
                    keyboard3.bitmap);
            super.toggle();
        }
    }

    /**
     * Makes this key the current one, redraws it and releases it.
     */
    @Override
    public final void onRelease(boolean inside) {

        if (!BitmapKeyboard.formatKeyCode(this.codes[0]).equals("0xFE170")) {
            // sKeyCodeReleased and keyAttributes are set first because renderKey reads the
            // attributes for this code.
            WolframAlphaLowerKeyboardView.sKeyCodeReleased = this.codes[0];
            keyboard3.keyAttributes = WolframAlphaLowerKeyboardView.getKeyAttributes(
                    WolframAlphaLowerKeyboardView.sKeyCodeReleased);
            keyboard3.renderKey(this);
            // Released outside the key, the whole view is refreshed.
            if (!inside) {
                keyboard3.keyboardView.refresh();
            }
            super.onRelease(inside);
        }
    }
}
