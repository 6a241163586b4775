package com.fenvetra.android.alphalibrary;

import com.fenvetra.android.alpha.R;

/**
 * The attributes of the keyboard's key layouts (res/xml/keyboard_*.xml, declared in
 * res/values/keyboard_attrs.xml). keyboard/* reads them by index.
 */
public final class KeyboardStyleable {

    /** Of the Keyboard tag (defaults) and each Row and Key: 0 horizontalGap, 1 keyHeight, 2 keyWidth, 3 verticalGap. */
    public static final int[] KEYBOARD = R.styleable.Keyboard;
    /** Of each Key: 0 codes ... 11 popupKeyboard, in the order of R.styleable.Keyboard_Key. */
    public static final int[] KEY = R.styleable.Keyboard_Key;
    /** Of each Row: 0 keyboardMode, 1 rowEdgeFlags. */
    public static final int[] ROW = R.styleable.Keyboard_Row;
}
