package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

/**
 * Acts as its own action listener. Key codes go to the target view, which must be set with
 * setTargetView before any key input.
 */
public class WolframAlphaKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    public static int sKeyCodePressed;
    public static int sKeyCodeReleased;
    private View mTargetView;
    private Vibrator mVibrator;
    private WolframAlphaActivity mWolframAlphaActivity;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
    int xmlResId;
    WolframAlphaKeyboardLayout wolframAlphaKeyboardLayout;

    WolframAlphaKeyboardView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Tablets do not use the key preview popup.
        if (mWolframAlphaApplication.isTablet()) {

            setPreviewEnabled(false);

        }

        if (context instanceof WolframAlphaActivity) {
            mWolframAlphaActivity = (WolframAlphaActivity) context;
        }

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setOnKeyboardActionListener(this);

    }

    /**
     * Exactly one key code is disabled. It sends no input and shows no pressed state.
     */
    public static boolean isKeyDisabled(int keyCodePressed) {
        return WolframAlphaKeyboardLayout.getHexKeyCode(keyCodePressed).equals("0xFE170");
    }

    public static void setText(CharSequence finalText, View view) {

        // Sends one character-carrying KeyEvent per character, with 4098 passed as the device id.
        // Empty text sends nothing.
        for (int i = 0; i < finalText.length(); i++) {

            view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), finalText.subSequence(i, i + 1).toString(), 4098, 0));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);

        } catch (OutOfMemoryError e) {

            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while building KeyboardView %s", e));

        }

    }

    public void setTargetView(View view) {
        mTargetView = view;
    }

    @Override
    public void onPress(int primaryCode) {

        if (mWolframAlphaApplication.isHapticFeedbackEnabled()) {
            try {
                mVibrator.vibrate(25);

            } catch (SecurityException e) {

                Log.e("Wolfram|Alpha", String.format("Security Exception while calling vibrate on custom keyboard press %s", e));
            }
        }

        String key_code = WolframAlphaKeyboardLayout.getHexKeyCode(primaryCode);

        // These two function keys do not close the keyboard.
        if ((!key_code.equals("0xFE014") && !key_code.equals("0xFE016"))) {
            // Every other press dismisses preview popups.
            closing();
        }

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        if (!isKeyDisabled(primaryCode)) {

            // Without an activity context this key falls through and is sent as a plain key event.
            if (WolframAlphaKeyboardLayout.getHexKeyCode(primaryCode).equals("0xFE029") && mWolframAlphaActivity != null) {

                mWolframAlphaActivity.startVoiceRecognitionActivity(getId());
            } else {
                mTargetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));

                mTargetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
            }

        }
    }

    @Override
    public void onText(CharSequence text) {

        setText(text, mTargetView);

        // A single space never triggers a layout switch.
        if (!text.equals(" ")) {
            TypedArray mTypedArrayIndividualKeyMatched = WolframAlphaLowerKeyboardView.matchIndividualKey(sKeyCodeReleased);

            if (mTypedArrayIndividualKeyMatched != null) {

                if (mTypedArrayIndividualKeyMatched.getResourceId(WolframAlphaKeyboardLayout.CHANGE_TO_LAYOUT_NAME_ID, 0) != 0) {
                    int xmlResId = mTypedArrayIndividualKeyMatched.getResourceId(WolframAlphaKeyboardLayout.CHANGE_TO_LAYOUT_NAME_ID, 0);

                    // The new layout's keys are built now, and building reads the current
                    // matched-key state.
                    wolframAlphaKeyboardLayout = new WolframAlphaKeyboardLayout(getContext(), xmlResId, WolframAlphaLowerKeyboardView
                            .decideModeId());

                    setKeyboard(wolframAlphaKeyboardLayout);

                    // The keys of the new layout need this view to control preview and closing.
                    wolframAlphaKeyboardLayout.setKeyboardView(this);

                    // Cleared so this released code cannot trigger another switch on later text.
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

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        try {
            return super.onTouchEvent(me);

        } catch (OutOfMemoryError e) {

            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while handling Keyboard touch event %s", e));
        }
        // After an out-of-memory error the event is still reported as consumed.
        return true;
    }
}
