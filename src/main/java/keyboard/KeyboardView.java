package keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetra.android.alphalibrary.keyboard.CustomKeyboard;

/**
 * Draws the keys of a {@link CustomKeyboard} and reports touches on them to its
 * {@link OnKeyboardActionListener}, after the platform's android.inputmethodservice.KeyboardView.
 * Each key shows its iconPreview face (drawn by {@link BitmapKeyboard}); there are no preview
 * popups.
 */
public class KeyboardView extends View {

    /** Listener for the keys of a {@link KeyboardView}. */
    public interface OnKeyboardActionListener {
        /** A key went down. */
        void onPress(int primaryCode);
        /** A key went up, after onKey or onText; -1 after onText. */
        void onRelease(int primaryCode);
        /** A key without output text was pressed and released. */
        void onKey(int primaryCode, int[] keyCodes);
        /** A key with output text was pressed and released. */
        void onText(CharSequence text);
        /** A fling to the right, left, up or down (GestureHandler); it sends no key. */
        void swipeRight();
        void swipeLeft();
        void swipeUp();
        void swipeDown();
    }

    /** Read with a voice input result (app/search/WolframAlphaCallback); nothing here sets it. */
    public static int keyboardState;

    public CustomKeyboard keyboard;
    public OnKeyboardActionListener listener;
    /** Kept for SpecialKey and the keyboard views; this view shows no preview popup. */
    public boolean previewEnabled = true;

    /** Touch state, read by the fling handling of {@link GestureHandler} (kind 0). */
    public boolean multiTouch;
    public final VelocityTracker swipeTracker = new VelocityTracker();
    public final boolean disambiguateSwipe = true;
    public final int swipeThreshold;
    public int downKey = -1;
    public int startX;
    public int startY;

    private final GestureDetector gestureDetector;
    /** Index of the key held down, or -1. */
    private int pressedKey = -1;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeThreshold = (int) (500 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureHandler(0, this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * With an empty name, id itself; else the string resource of that name (0 if there is none).
     */
    public static int lookupResourceId(int id, Context context, String name) {
        if (name.isEmpty()) {
            return id;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setKeyboard(CustomKeyboard keyboard) {
        this.keyboard = keyboard;
        pressedKey = -1;
        requestLayout();
        invalidate();
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    /** Redraws every key; the platform view's closing(), which dismisses its preview popups. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), 0);
        } else {
            setMeasuredDimension(resolveSize(keyboard.totalWidth, widthMeasureSpec), keyboard.totalHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        for (KeyboardKey key : keyboard.keys) {
            if (key.iconPreview != null) {
                key.iconPreview.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                key.iconPreview.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        multiTouch = me.getPointerCount() > 1;
        swipeTracker.addMovement(me.getX(), me.getY(), me.getEventTime());
        // A swipe sends no key.
        if (gestureDetector.onTouchEvent(me)) {
            releaseKey(false);
            return true;
        }
        int x = (int) me.getX();
        int y = (int) me.getY();
        int keyIndex = getKeyIndex(x, y);
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downKey = keyIndex;
                startX = x;
                startY = y;
                if (keyIndex != -1) {
                    KeyboardKey key = keyboard.keys.get(keyIndex);
                    listener.onPress(key.codes[0]);
                    key.toggle();
                    pressedKey = keyIndex;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseKey(keyIndex == pressedKey);
                detectAndSendKey(keyIndex, x, y, me.getEventTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseKey(false);
                break;
        }
        return true;
    }

    /**
     * Sends the key at index to the listener: its output text, or else its first code.
     */
    public void detectAndSendKey(int index, int x, int y, long eventTime) {
        if (keyboard == null || index < 0 || index >= keyboard.keys.size()) {
            return;
        }
        KeyboardKey key = keyboard.keys.get(index);
        // hint holds the key's output text (KeyboardKey reads it from keyOutputText).
        if (key.hint != null) {
            listener.onText(key.hint);
            listener.onRelease(-1);
        } else {
            listener.onKey(key.codes[0], key.codes);
            listener.onRelease(key.codes[0]);
        }
    }

    private void releaseKey(boolean inside) {
        if (pressedKey != -1) {
            keyboard.keys.get(pressedKey).onRelease(inside);
            pressedKey = -1;
            invalidate();
        }
    }

    private int getKeyIndex(int x, int y) {
        if (keyboard == null) {
            return -1;
        }
        for (int i = 0; i < keyboard.keys.size(); i++) {
            KeyboardKey key = keyboard.keys.get(i);
            if (x >= key.x && x < key.x + key.width && y >= key.y && y < key.y + key.height) {
                return i;
            }
        }
        return -1;
    }
}
