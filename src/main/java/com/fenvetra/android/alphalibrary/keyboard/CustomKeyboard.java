package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import com.fenvetra.android.alphalibrary.KeyboardStyleable;

import java.util.ArrayList;

import keyboard.KeyboardKey;
import keyboard.KeyboardRow;

/**
 * A keyboard built from a key layout XML (a Keyboard tag holding Row tags holding Key tags), after
 * the platform's android.inputmethodservice.Keyboard.
 */
public class CustomKeyboard {

    public final Context context;
    /** The display's size in pixels, the base of the fractions in the layout. */
    public final int displayWidth;
    public final int displayHeight;
    /** Key size and gaps of the Keyboard tag, the defaults of its rows. */
    public int defaultWidth;
    public int defaultHeight;
    public int defaultHorizontalGap;
    public int defaultVerticalGap;
    /** The keys of every row, in layout order. */
    public final ArrayList<KeyboardKey> keys = new ArrayList<>();
    public int totalWidth;
    public int totalHeight;

    /**
     * @param context
     * @param xmlLayoutResId: XML resource id definition for the layout of the keyboard
     * @param modeId: The mode to which this keyboard belongs; rows are not filtered by mode here
     */
    public CustomKeyboard(Context context, int xmlLayoutResId, int modeId) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        defaultWidth = displayWidth / 10;
        defaultHeight = defaultWidth;
        loadKeyboard(context.getResources(), context.getResources().getXml(xmlLayoutResId));
    }

    /**
     * A dimension as it is, a fraction of base (as "10%p"), or defValue when the attribute is
     * absent.
     */
    public static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * Builds one key; subclasses build their own kind of key.
     */
    public KeyboardKey createKeyFromXml(Resources res, KeyboardRow row, int x, int y,
                                        XmlResourceParser parser) {
        return new KeyboardKey(res, row, x, y, parser);
    }

    private void loadKeyboard(Resources res, XmlResourceParser parser) {
        KeyboardRow row = null;
        KeyboardKey key = null;
        int x = 0;
        int y = 0;
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        x = 0;
                        row = new KeyboardRow(res, this, parser);
                    } else if ("Key".equals(tag)) {
                        key = createKeyFromXml(res, row, x, y, parser);
                        keys.add(key);
                        row.keys.add(key);
                    } else if ("Keyboard".equals(tag)) {
                        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                                KeyboardStyleable.KEYBOARD);
                        defaultWidth = getDimensionOrFraction(a, 2, displayWidth, displayWidth / 10);
                        defaultHeight = getDimensionOrFraction(a, 1, displayHeight, 50);
                        defaultHorizontalGap = getDimensionOrFraction(a, 0, displayWidth, 0);
                        defaultVerticalGap = getDimensionOrFraction(a, 3, displayHeight, 0);
                        a.recycle();
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    // The end of a key moves x past it; the end of a row moves y below it.
                    if (key != null) {
                        x = key.x + key.width;
                        totalWidth = Math.max(totalWidth, x);
                        key = null;
                    } else if (row != null) {
                        y += row.verticalGap + row.keyHeight;
                        row = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CustomKeyboard", "Parse error: " + e);
        }
        totalHeight = y - defaultVerticalGap;
    }
}
