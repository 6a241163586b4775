/*
 * A keyboard view that acts as its own key listener and forwards key codes and text to a target
 * view as key events. One key code instead asks the hosting activity to start voice recognition.
 * When committed text matches the last released key's layout switch, the view swaps in a new
 * keyboard layout. setTargetView must be called before any key or text arrives.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.fenvetra.android.alpha.activity.WolframAlpha;

import java.util.Locale;

public class WAKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener{

	protected WAKeyboard_Auto keyboard;
	protected int xmlResID;
	private WolframAlpha wolframAlphaActivity;
	private View targetView;
	
	public WAKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires the view to be inflated with the WolframAlpha activity as its context,
		// or construction throws ClassCastException.
		this.wolframAlphaActivity = (WolframAlpha) context;
		this.setOnKeyboardActionListener(this);
	}

	void setTargetView(View view) {
		targetView = view;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		
		// The code is compared in upper-case hex form; for example 0xFE029 builds "0x" plus
		// "FE029" and matches.
		if (("0x"+Integer.toHexString(primaryCode).toUpperCase(Locale.US)).equals("0xFE029")) {
			wolframAlphaActivity.startVoiceRecognitionActivity(this.getId());
		} else {
			// Each key becomes a down event and then an up event, so the target sees a complete
			// keystroke.
			targetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
			targetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
		}
	}
	
	@Override
	public void onPress(int primaryCode) {
		closing();
	}
	

	@Override
	public void swipeUp() {
		// ignore swipeUp action
	}
	
	@Override
	public void onRelease(int primaryCode) {
		
	}

	@Override
	public void swipeDown() {
		// ignore swipeDown action
		
	}

	@Override
	public void swipeLeft() {
		// ignore swipeLeft action

	}

	@Override
	public void swipeRight() {		
		// ignore swipeRight action
	}

	@Override
	public void onText(CharSequence text) {
		setText(text, targetView);
		
		if (text.equals(" ")) {
			
		} else {
			// The lookup uses the static keyCode_released set outside this class, not the text
			// itself; a single space skips it.
			TypedArray result = WALowerKeyboardView.match_individual_key(keyCode_released);
	
			if (result != null && result.getResourceId(WAKeyboard_Auto.CHANGE_TO_LAYOUT_NAME_ID, 0) != 0) {
				int xmlResID = result.getResourceId(WAKeyboard_Auto.CHANGE_TO_LAYOUT_NAME_ID, 0);
				keyboard = new WAKeyboard_Auto(getContext(), xmlResID, WALowerKeyboardView.modeId_decide());
				setKeyboard(keyboard);
				// Resetting to 0 stops a later text commit from repeating the same layout switch.
				keyCode_released = 0;
			}
		}
	}

	public static int keyCode_released;
	
	public static void setText(CharSequence charSequence, View focusedView) {
		
		// dispatch each character as its own key event
        for (int i=0; i<charSequence.length(); i++) {   
        	// This constructor builds an ACTION_MULTIPLE event carrying the characters, so "ab" is
        	// sent as two events, "a" then "b".
        	KeyEvent keyEvent = new KeyEvent(SystemClock.uptimeMillis(), charSequence.subSequence(i, i+1).toString(), 0, 0);
        	focusedView.dispatchKeyEvent(keyEvent);
        }
	}	
}
