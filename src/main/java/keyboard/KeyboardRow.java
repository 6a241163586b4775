package keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.fenvetra.android.alphalibrary.KeyboardStyleable;
import com.fenvetra.android.alphalibrary.keyboard.CustomKeyboard;

import java.util.ArrayList;

/**
 * Container for {@link KeyboardKey} objects. Some of the key size defaults can be overridden per
 * row from what the {@link CustomKeyboard} defines.
 */
public final class KeyboardRow {

    /** List of {@link KeyboardKey}s in this row. */
    public final ArrayList keys = new ArrayList();

    /** Default width of the keys in this row. */
    public int keyWidth;
    /** Default height of the keys in this row. */
    public int keyHeight;
    /**
     * Default gap before each key in this row, and the gap used between rows.
     */
    public int horizontalGap;
    public int verticalGap;

    /** Row flags, combined into the flags of each key. */
    public int rowMode;

    public int rowLabelResId;

    /**
     * The keyboard to which this row belongs.
     */
    public final CustomKeyboard keyboard;

    /**
     * Creates an empty keyboard row with no attributes.
     *
     * @param keyboard: Reference to the {@link CustomKeyboard} to which this row
     *                  belongs
     */
    public KeyboardRow(CustomKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * Constructs {@link KeyboardRow} from XML resources.
     *
     * @param res      resources associated with the caller's context
     * @param keyboard the keyboard to which this row belongs.
     * @param parser   the XML parser containing the attributes for this row
     */
    public KeyboardRow(Resources res, CustomKeyboard keyboard, XmlResourceParser parser) {
        this.keyboard = keyboard;
        TypedArray keyAttributes = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleable.KEYBOARD);
        // Index 2 is width, 1 height, 0 horizontal gap and 3 vertical gap. Each falls back to the
        // keyboard default when absent. Widths and horizontal gaps are fractions of displayWidth,
        // heights and vertical gaps of displayHeight.
        this.keyWidth = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                2, keyboard.displayWidth, keyboard.defaultWidth);
        this.keyHeight = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                1, keyboard.displayHeight, keyboard.defaultHeight);
        this.horizontalGap = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                0, keyboard.displayWidth, keyboard.defaultHorizontalGap);
        this.verticalGap = CustomKeyboard.getDimensionOrFraction(keyAttributes,
                3, keyboard.displayHeight, keyboard.defaultVerticalGap);
        // Released before the ROW attributes are obtained from the same parser.
        keyAttributes.recycle();

        keyAttributes = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleable.ROW);
        // 0 when absent; OR'ed into the flags of each key built from this row.
        this.rowMode = keyAttributes.getInt(1, 0);
        // 0 when the row has no label resource.
        this.rowLabelResId = keyAttributes.getResourceId(0, 0);
        keyAttributes.recycle();
    }
}
