/*
 * The lower keyboard of the maths pair, which is also its own key listener. showLayout builds a
 * BitmapKeyboard from a key layout and hands it to KeyboardView. KeyboardView then calls onPress
 * when a key goes down, and either onKey or onText when it comes up. onKey sends a down and an up
 * KeyEvent to the view given to setTargetView, or starts voice input for one key. onText types the
 * text into that view and may switch to another layout named in the released key's typed array.
 * setTargetView must be called before any key is sent.
 */
package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import keyboard.BitmapKeyboard;
import keyboard.KeyboardView;

public class WolframAlphaLowerKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    public static int sKeyCodePressed;
    /**
     * onText looks up this key's attributes and sets it back to 0 after switching layouts.
     */
    public static int sKeyCodeReleased;
    private View mTargetView;
    private Vibrator mVibrator;
    private WolframAlphaActivity mWolframAlphaActivity;
    /** The key layout that resetKeys shows. */
    int xmlResId = R.xml.keyboard_lower;
    BitmapKeyboard wolframAlphaKeyboardLayout;

    public WolframAlphaLowerKeyboardView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Tablets do not use the key preview popup.
        if (getResources().getBoolean(R.bool.isTablet)) {

            setPreviewEnabled(false);

        }

        // Inflated outside WolframAlphaActivity, the field stays null, so the voice key is sent as
        // an ordinary key event instead.
        if (context instanceof WolframAlphaActivity) {
            mWolframAlphaActivity = (WolframAlphaActivity) context;
        }

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setOnKeyboardActionListener(this);

    }

    /**
     * The look of a key: the typed array of R.array.all_keys whose first string is the key's code
     * as BitmapKeyboard.formatKeyCode writes it, or null when the code has none.
     */
    public static TypedArray getKeyAttributes(int keyCode) {
        // The lookup key is the formatted code, so a code with no matching array entry gives null.
        return (TypedArray) WolframAlphaApplication.keyedTypedArrays.get(BitmapKeyboard.formatKeyCode(keyCode));
    }

    /**
     * Shows the keys of xmlResId again, the first layout after any layout switch.
     */
    public void resetKeys() {
        // showLayout takes its layout as a parameter and never writes this field, so this always
        // goes back to the first layout.
        showLayout(xmlResId);
    }

    /**
     * Builds the keys of a key layout and shows them.
     */
    void showLayout(int xmlResId) {
        wolframAlphaKeyboardLayout = new BitmapKeyboard(getContext(), xmlResId, 0);

        setKeyboard(wolframAlphaKeyboardLayout);

        // The keys of the new layout need this view to control preview and redraws.
        wolframAlphaKeyboardLayout.keyboardView = this;
    }

    public static boolean isKeyDisabled(int keyCodePressed) {
        // onKey sends nothing for a key whose formatted code is this one.
        return BitmapKeyboard.formatKeyCode(keyCodePressed).equals("0xFE170");
    }

    public static void setText(CharSequence finalText, View view) {

        // An empty text sends no events.
        for (int i = 0; i < finalText.length(); i++) {

            // Each character goes as its own multi-character KeyEvent, so "ab" makes two events,
            // "a" then "b".
            view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), finalText.subSequence(i, i + 1).toString(), 4098, 0));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);

        } catch (OutOfMemoryError e) {

            // The error is logged and the frame is left partly drawn instead of crashing the app.
            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while building KeyboardView %s", e));

        }

    }

    public void setTargetView(View view) {
        mTargetView = view;
    }

    @Override
    public void onPress(int primaryCode) {

        if (isHapticFeedbackEnabled()) {
            try {
                // Vibrates for 25 ms. Without the VIBRATE permission this throws
                // SecurityException, which is logged, and the press goes on.
                mVibrator.vibrate(25);

            } catch (SecurityException e) {

                Log.e("Wolfram|Alpha", String.format("Security Exception while calling vibrate on custom keyboard press %s", e));
            }
        }

        String key_code = BitmapKeyboard.formatKeyCode(primaryCode);

        // These two function keys do not close the keyboard.
        if ((!key_code.equals("0xFE014") && !key_code.equals("0xFE016"))) {
            // In KeyboardView, refresh only calls invalidate, so every key is redrawn.
            refresh();
        }

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        if (!isKeyDisabled(primaryCode)) {

            if (BitmapKeyboard.formatKeyCode(primaryCode).equals("0xFE029") && mWolframAlphaActivity != null) {

                mWolframAlphaActivity.startVoiceRecognitionActivity(getId());
            } else {
                // The pair of events takes the place of a real key press on the target.
                mTargetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));

                mTargetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
            }

        }
    }

    @Override
    public void onText(CharSequence text) {

        setText(text, mTargetView);

        // A single space types its text but never switches layouts.
        if (!text.equals(" ")) {
            TypedArray mTypedArrayIndividualKeyMatched = getKeyAttributes(sKeyCodeReleased);

            if (mTypedArrayIndividualKeyMatched != null) {

                // Index 10 of a key's typed array names the key layout it switches to.
                if (mTypedArrayIndividualKeyMatched.getResourceId(10, 0) != 0) {
                    int xmlResId = mTypedArrayIndividualKeyMatched.getResourceId(10, 0);

                    // Example: if entry 10 holds another key layout, its keys replace the current
                    // ones until resetKeys is called.
                    showLayout(xmlResId);

                    sKeyCodeReleased = 0;
                }

            }
        }

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }


    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    public static boolean hasIconPreview(int keyCode) {

        // Always false, whatever the code.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        try {
            // After an OutOfMemoryError the event still counts as handled, so it is not passed on
            // to other views.
            return super.onTouchEvent(me);

        } catch (OutOfMemoryError e) {

            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while handling Keyboard touch event %s", e));
        }
        return true;
    }
}
