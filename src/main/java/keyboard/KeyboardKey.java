package keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import com.fenvetra.android.alphalibrary.KeyboardStyleable;
import com.fenvetra.android.alphalibrary.keyboard.CustomKeyboard;

import java.util.StringTokenizer;

/**
 * A key in the keyboard. Its size defaults come from the {@link KeyboardRow} it belongs to and
 * can be overridden by the key's own XML attributes.
 */
public class KeyboardKey {

    /**
     * All the key codes that this key could generate.
     */
    public int[] codes;
    /** Label to display */
    public CharSequence label;
    /** Hint label to display */
    public CharSequence hint;
    /**
     * Flags of this key, combined with the mode of its row.
     */
    public int flags;
    /**
     * Icon to display.
     */
    public Drawable icon;
    /** Width of the key, not including the gap */
    public int width;
    /** Height of the key, not including the gap */
    public int height;
    /**
     * The horizontal gap before this key
     */
    public int padding;
    /**
     * Current pressed state of this key.
     */
    public boolean pressed;
    /**
     * Sticky flag read from the key's attributes.
     */
    public boolean sticky;
    /**
     * Whether releasing the key inside it toggles {@link #locked}.
     */
    public boolean repeatable;
    /**
     * The toggled state of this key
     */
    public boolean locked;
    /** X coordinate of the key in the keyboard layout */
    public int x;
    /** Y coordinate of the key in the keyboard layout */
    public int y;
    /**
     * Resource id for XML resource defining the popup
     */
    public int popupResId;
    /**
     * Preview image of the key
     */
    public Drawable iconPreview;
    /**
     * Reference to the {@link CustomKeyboard} in which we are contained
     */
    public final CustomKeyboard keyboard2;

    /**
     * Drawable state sets; each pressed variant equals its base set plus state_pressed.
     */
    public static final int[] CHECKED_CHECKABLE_STATE = {android.R.attr.state_checkable,
            android.R.attr.state_checked};
    public static final int[] PRESSED_CHECKED_STATE = {android.R.attr.state_pressed,
            android.R.attr.state_checkable, android.R.attr.state_checked};
    public static final int[] CHECKABLE_STATE = {android.R.attr.state_checkable};
    public static final int[] PRESSED_CHECKABLE_STATE = {android.R.attr.state_pressed,
            android.R.attr.state_checkable};
    public static final int[] EMPTY_STATE = new int[0];
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    /**
     * Create a keyboard key with the default attributes of its row
     *
     * @param row: Keyboard row for this key
     */
    public KeyboardKey(KeyboardRow row) {
        // Starts from the row's defaults; flags begin as the row mode.
        this.keyboard2 = row.keyboard;
        this.height = row.keyHeight;
        this.width = row.keyWidth;
        this.padding = row.horizontalGap;
        this.flags = row.rowMode;
    }

    /**
     * Create a key with the given top-left coordinate and extract its attributes from
     * the XML parser.
     *
     * @param res    resources associated with the caller's context
     * @param parser the XML parser containing the attributes for this key
     * @param x      x coordinate of the key, before the horizontal gap is added
     * @param y      y coordinate of the key
     * @param row    Keyboard row for this key
     */
    public KeyboardKey(Resources res, KeyboardRow row, int x, int y,
                       XmlResourceParser parser) {
        this(row);
        this.x = x;
        this.y = y;

        TypedArray keyAttributes;

        // Index 2 is width, 1 height and 0 horizontal gap. Each may be absolute or a fraction of
        // the keyboard's display size. Width and gap scale with displayWidth, height with
        // displayHeight. An absent attribute keeps the row value.
        keyAttributes = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleable.KEYBOARD);

        this.width = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                2, this.keyboard2.displayWidth, row.keyWidth);
        this.height = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                1, this.keyboard2.displayHeight, row.keyHeight);
        this.padding = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                0, this.keyboard2.displayWidth, row.horizontalGap);
        // Released before a second TypedArray is obtained from the same parser.
        keyAttributes.recycle();

        keyAttributes = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleable.KEY);
        // The gap lies before the key, so x becomes the key's left edge: x=100 and padding=8 give
        // 108.
        this.x += padding;

        TypedValue codesValue = new TypedValue();
        keyAttributes.getValue(0, codesValue);
        // An integer gives one code. A string is a comma-separated list. Any other type leaves
        // codes null, so the label fallback below applies.
        if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
            codes = new int[]{codesValue.data}; // single integer value
        } else if (codesValue.type == TypedValue.TYPE_STRING) { // Comma-separated list
            String codesString = codesValue.string.toString();
            // Counts entries as commas plus one: "97,98,99" gives 3. The search starts at index 1,
            // so a comma at index 0 is not counted.
            int keyWidth = 0;
            if (codesString.length() > 0) {
                keyWidth = 1;
                int pos = 0;
                while ((pos = codesString.indexOf(",", pos + 1)) > 0) {
                    ++keyWidth;
                }
            }
            int[] parsedCodes = new int[keyWidth];
            // StringTokenizer skips empty tokens, so "1,,2" fills two of three slots and the last
            // stays 0.
            StringTokenizer st = new StringTokenizer(codesString, ",");
            int count = 0;
            while (st.hasMoreTokens()) {
                try {
                    // count advances before parseInt runs. A bad token therefore leaves 0 in its
                    // slot, and later codes keep their positions.
                    parsedCodes[count++] = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException nfe) {
                    Log.e("CustomKeyboard", "Error parsing keycodes " + codesString);
                }
            }
            codes = parsedCodes;
        }

        // Get the drawable icon for this key, if it exists
        this.icon = keyAttributes.getDrawable(1);
        if (this.icon != null) {
            this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
        }

        keyAttributes.getText(10);
        this.popupResId = keyAttributes.getResourceId(11, 0);
        this.sticky = keyAttributes.getBoolean(3, false);
        keyAttributes.getBoolean(2, false);
        this.repeatable = keyAttributes.getBoolean(4, false);
        // Row mode bits are OR'ed in, so every key carries its row's flags.
        this.flags = keyAttributes.getInt(5, 0)
                | row.rowMode;

        // Get the preview icon for this key, if it exists.
        this.iconPreview = keyAttributes.getDrawable(6);
        if (iconPreview != null) {
            iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(), iconPreview.getIntrinsicHeight());
        }

        this.label = keyAttributes.getText(7);
        this.hint = keyAttributes.getText(8);

        // Only without parsed codes: the label's first char becomes the code, so label "a" gives
        // 97.
        if (this.codes == null && !TextUtils.isEmpty(this.label)) {
            this.codes = new int[]{this.label.charAt(0)};
        }
        keyAttributes.recycle();
    }

    /**
     * Informs the key that it has been pressed, in case it needs to change its
     * appearance or state.
     */
    public void toggle() {
        // Flips rather than sets, so calls must pair with onRelease to return to unpressed.
        this.pressed = !this.pressed;
    }

    /**
     * Informs the key that it has been released, in case it needs to change its
     * appearance or state.
     *
     * @param inside whether the finger was released inside the key
     */
    public void onRelease(boolean inside) {
        // Flips pressed back. locked toggles only for a repeatable key released inside it.
        this.pressed = !this.pressed;
        if (this.repeatable && inside) {
            this.locked = !this.locked;
        }
    }

    /**
     * Returns the square of the distance between the center of the key and
     * the given point.
     *
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return the square of the distance between the center of the key
     *         and the given point
     */
    public final int distanceSquared(int x, int y) {
        // Integer center: x=10 and width=41 give center 30. Squared distances compare without a
        // square root.
        int xDist = this.x + this.width / 2 - x;
        int yDist = this.y + this.height / 2 - y;
        return xDist * xDist + yDist * yDist;
    }
}
