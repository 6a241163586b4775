/*
 * Renders every key of an Android Keyboard parsed from XML into its own bitmap, drawing
 * background, icon and label text described by a per-key attribute array looked up by the key's
 * first code. The XML parsing calls createKeyFromXml for each key, which builds the normal icon
 * and, for key code 66, a separate preview bitmap. One static Paint and one static Canvas are
 * shared by all keys, and instance fields hold the bitmap, attribute array and label of whichever
 * key was handled last. Pressing a key repaints its icon with the pressed look, and releasing it
 * rebuilds the normal icon from the same attributes.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.util.Locale;

/**
 * Every drawing helper here works through the shared fields, so each must run only after
 * InitKeyParams has pointed sCanvasKey at a fresh mBitmapKey and mTypedArrayIndividualKeyMatched
 * has been set for the key being drawn.
 */
public class WolframAlphaKeyboardLayout extends Keyboard {
    /**
     * The ID constants are indices into the attribute array returned by matchIndividualKey; each
     * is read with getResourceId, where 0 means the attribute is absent.
     */
    public static int KEYCODE_ID = 0;
    public static int DISPLAYTEXT_ID = 1;
    public static int DISPLAYICON_ID = 2;
    public static int DISPLAYICONHIGHLIGHT_ID = 3;
    public static int FONTFAMILY_ID = 4;
    public static int FONTSIZE_ID = 5;
    public static int FONTSTYLE_ID = 6;
    public static int FONTCOLOR_ID = 7;
    public static int KEYBACKGROUND_DRAWABLE_ID = 8;
    public static int KEY_ONPRESSED_DRAWABLE_ID = 9;
    public static int CHANGE_TO_LAYOUT_NAME_ID = 10;
    /**
     * The paint and canvas are static, so text size, color and typeface set for one key stay in
     * effect for later keys unless their own attributes overwrite them.
     */
    private static final Paint sPaintKey = new Paint();
    private static final Canvas sCanvasKey = new Canvas();
    private WolframAlphaKeyboardView mWolframAlphaKeyboardView;
    private Resources mResources;
    private Context mContext;
    /**
     * Replaced by a new bitmap on every InitKeyParams call, so a BitmapDrawable built earlier
     * keeps its own bitmap.
     */
    private Bitmap mBitmapKey;
    private String mDisplayTextKey;
    /**
     * Holds the attributes of whichever key was most recently built, pressed or released, and is
     * null when matchIndividualKey finds no entry.
     */
    private TypedArray mTypedArrayIndividualKeyMatched;
    private WolframAlphaApplication mWolframAlphaApplication;

    WolframAlphaKeyboardLayout(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
    }

    static {
        sPaintKey.setAntiAlias(true);
        sPaintKey.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Formats the code as uppercase hex with a "0x" prefix, for example 255 gives "0xFF" and -1
     * gives "0xFFFFFFFF"; Locale.US keeps the case conversion independent of the device language.
     */
    static String getHexKeyCode(int keyCode) {

        String hexString = "0x" + Integer.toHexString(keyCode).toUpperCase(Locale.US);
        return hexString;
    }

    void setKeyboardView(WolframAlphaKeyboardView wolframAlphaKeyboardView) {

        mWolframAlphaKeyboardView = wolframAlphaKeyboardView;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {

        // The resources are cached because the helpers later load strings, dimensions and assets
        // through them.
        mResources = res;

        Key key = new WolframAlphaKey(res, parent, x, y, parser);

        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
        mContext = mWolframAlphaApplication.getApplicationContext();

        // The lookup must come before any drawing, since every helper reads this field.
        mTypedArrayIndividualKeyMatched = WolframAlphaLowerKeyboardView.matchIndividualKey(key.codes[0]);

        try {
            setKeyIconAndBackground(key);

            // Bounds must be set or the BitmapDrawable would not be drawn at its intrinsic size.
            key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
            // A second fresh bitmap is created here so that drawing the preview does not alter the
            // bitmap already wrapped by key.icon.
            InitKeyParams(key.width, key.height);

            // Only key code 66 gets a drawn preview image; other keys keep whatever preview the
            // XML supplied.
            if (key.codes[0] == 66) {
                keyboardIconPreviewDrawableCanvas(key);
                key.iconPreview = new BitmapDrawable(mResources, mBitmapKey);
                key.iconPreview.setBounds(0, 0, key.iconPreview.getIntrinsicWidth(), key.iconPreview.getIntrinsicHeight());

            }

        } catch (OutOfMemoryError e) {

            // On out-of-memory the error is logged and the key is still returned with whatever
            // icon state was reached.
            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while building a key in the custom keyboard %s", e));
        }

        return key;
    }

    /**
     * Sizes the bitmap to the key in pixels and gives it and the canvas the screen density;
     * clearing mDisplayTextKey stops one key's label from being drawn on another.
     */
    private void InitKeyParams(int keyWidth, int keyHeight) {
        try {
            mBitmapKey = Bitmap.createBitmap(keyWidth, keyHeight, Bitmap.Config.ARGB_8888);
            sCanvasKey.setDensity(mWolframAlphaApplication.getScreenDensityInDpi());
            mBitmapKey.setDensity(mWolframAlphaApplication.getScreenDensityInDpi());
            sCanvasKey.setBitmap(mBitmapKey);
            mDisplayTextKey = null;
        } catch (OutOfMemoryError e) {
            Log.e("Wolfram|Alpha", String.format("Out of Memory Error while initializing key parameters %s", e));
        }

    }

    @Override
    public int getVerticalGap() {
        return super.getVerticalGap();
    }

    private void setKeyBackgroundDrawable(Key key) {

        // The resource ID is read into a local so that 0 can mean that no background applies and
        // nothing is drawn.
        int backgroundDrawableId = 0;
        if (mTypedArrayIndividualKeyMatched != null) {
            if (mTypedArrayIndividualKeyMatched.getResourceId(KEYBACKGROUND_DRAWABLE_ID, 0) != 0) {
                backgroundDrawableId = mTypedArrayIndividualKeyMatched.getResourceId(KEYBACKGROUND_DRAWABLE_ID, 0);
            }
        }

        if (backgroundDrawableId != 0) {

            // The key with this hex code gets the shifted, shortened drawing; every other key gets
            // its background stretched to the full key size.
            if (getHexKeyCode(key.codes[0]).equals("0xFE030") ) {
                addSpaceDrawableToCanvas(mWolframAlphaApplication.getVectorDrawable(backgroundDrawableId), key.width, key.height);
            } else {
                addDrawableToCanvasEntire(mWolframAlphaApplication.getVectorDrawable(backgroundDrawableId), key.width, key.height);
            }
        }

    }

    /**
     * The order matters: the background is drawn first so the icon and label land on top, then the
     * finished bitmap becomes the key icon.
     */
    private void setKeyIconAndBackground(Key key) {
        InitKeyParams(key.width, key.height);

        setKeyBackgroundDrawable(key);

        keyboardIconDrawableCanvas(key);

        key.icon = new BitmapDrawable(mResources, mBitmapKey);

    }

    private void keyboardIconPreviewDrawableCanvas(Key key) {
        if (mTypedArrayIndividualKeyMatched != null) {

            // The text bounds are measured before commonPropertiesKeyIconKeyIconPreviewCanvas
            // applies this key's font size and typeface, so they reflect the paint as the previous
            // key left it.
            Rect bounds = commonPropertiesKeyIconKeyIconPreviewCanvas();

            if (mTypedArrayIndividualKeyMatched.getResourceId(DISPLAYICONHIGHLIGHT_ID, 0) != 0) {

                // The highlight drawable is centered on the canvas; extra large devices use a taller area.

                if (mWolframAlphaApplication.isXlargeDevice()) {
                    addDrawableToCanvasCentered(mWolframAlphaApplication.getVectorDrawable(mTypedArrayIndividualKeyMatched.getResourceId
                            (DISPLAYICONHIGHLIGHT_ID, 0)), key.width, key.height * 3 / 2);

                } else {
                    addDrawableToCanvasCentered(mWolframAlphaApplication.getVectorDrawable(mTypedArrayIndividualKeyMatched.getResourceId
                            (DISPLAYICONHIGHLIGHT_ID, 0)), key.width, key.height);
                }
            }

            if (mDisplayTextKey != null) {
                if (mWolframAlphaApplication.isXlargeDevice()) {
                    // On extra large devices the label sits at three quarters of the key height
                    // plus half the text height; for a height of 80 and a text bounds height of
                    // 20, the baseline is at 60 + 10 = 70.
                    sCanvasKey.drawText(mDisplayTextKey, key.width / 2, (key.height * 3 / 4) + ((bounds.bottom - bounds.top)
                            / 2), sPaintKey);
                } else {
                    // On other devices the baseline is at half the key height plus half the text
                    // height; for a height of 80 and a text bounds height of 20, that gives 40 +
                    // 10 = 50.
                    sCanvasKey.drawText(mDisplayTextKey, key.width / 2, (key.height / 2) + ((bounds.bottom - bounds.top)
                            / 2), sPaintKey);
                }
            }
        }

    }

    // Stretches the drawable over the whole key area.
    private void addDrawableToCanvasEntire(Drawable drawable, int keyWidth, int keyHeight) {

        // The drawable's aspect ratio is ignored, so a square icon is distorted on a wide key.
        drawable.setBounds(0, 0, keyWidth, keyHeight);
        drawable.draw(sCanvasKey);
    }

    /**
     * The drawable is drawn at its intrinsic size with its center at the center of the area; for
     * an area 120 wide and an icon 48 wide, offsetX is (120 - 48) / 2 = 36. A drawable larger than
     * the area gets a negative offset and is clipped at the bitmap edges.
     */
    private void addDrawableToCanvasCentered(Drawable drawable, int keyWidth, int keyHeight) {
        int offsetX;
        int offsetY;

        offsetX = (keyWidth - drawable.getIntrinsicWidth()) / 2;
        offsetY = (keyHeight - drawable.getIntrinsicHeight()) / 2;

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());

        // The translation is undone right after drawing because the static canvas is reused for
        // the next drawing.
        sCanvasKey.translate(offsetX, offsetY);
        drawable.draw(sCanvasKey);
        sCanvasKey.translate(-offsetX, -offsetY);

    }

    private void addSpaceDrawableToCanvas(Drawable drawable, int keyWidth, int keyHeight) {
        float offsetY = 0;

        // The drawable is shifted down by an eighth of the key height and scaled down to fit the key.
        offsetY = (keyHeight) / 8;


        // The height is divided by 1.3 and truncated; for a key height of 80 the drawable is 61
        // pixels tall.
        drawable.setBounds(0, 0, keyWidth, (int) (keyHeight / 1.3));


        // The offset is computed with integer division before it becomes a float, so a height of
        // 84 shifts the drawable by 10 rather than 10.5.
        sCanvasKey.translate(0, offsetY);

        drawable.draw(sCanvasKey);

        // The canvas is shared between keys, so undo the translation.
        sCanvasKey.translate(0, -offsetY);
    }

    private void keyboardIconDrawableCanvas(Key key) {

        if (mTypedArrayIndividualKeyMatched != null) {

            // This call loads the label and applies the key's font settings to the shared paint
            // before any text is drawn.
            commonPropertiesKeyIconKeyIconPreviewCanvas();

            if (mDisplayTextKey != null) {

                // Vertically centers the text on the key.
                sCanvasKey.drawText(mDisplayTextKey,
                        key.width / 2,
                        (key.height +
                                (int) sPaintKey.getTextSize() -
                                (int) sPaintKey.descent()) / 2,
                        sPaintKey);
            }

            // The icon is drawn after the text, so if both are present the icon covers the label.
            if (mTypedArrayIndividualKeyMatched.getResourceId(DISPLAYICON_ID, 0) != 0) {
                int finalNonClippedDrawableId = mTypedArrayIndividualKeyMatched.getResourceId(DISPLAYICON_ID, 0);
                addDrawableToCanvasCentered(mWolframAlphaApplication.getVectorDrawable(finalNonClippedDrawableId), key.width,
                        key.height);
            }

        }
    }

    /**
     * Returns the label's bounds, measured with the paint as it stood before this key's settings,
     * or an empty Rect when the key has no label text.
     */
    private Rect commonPropertiesKeyIconKeyIconPreviewCanvas() {
        Rect bounds = new Rect();

        if (mTypedArrayIndividualKeyMatched.getResourceId(DISPLAYTEXT_ID, 0) != 0) {
            mDisplayTextKey = mResources.getString(mTypedArrayIndividualKeyMatched.getResourceId(DISPLAYTEXT_ID, 0));

            sPaintKey.getTextBounds(mDisplayTextKey, 0, mDisplayTextKey.length(), bounds);

            // If custom font is successfully loaded into memory, use it as default RobotoRegular.
            if (WolframAlphaApplication.sFontRobotoRegular != null) {
                sPaintKey.setTypeface(WolframAlphaApplication.sFontRobotoRegular);
            }
        }

        if (mTypedArrayIndividualKeyMatched.getResourceId(FONTSIZE_ID, 0) != 0) {
            sPaintKey.setTextSize(mResources.getDimensionPixelSize(mTypedArrayIndividualKeyMatched.getResourceId(FONTSIZE_ID, 0)));
        }

        if (mTypedArrayIndividualKeyMatched.getResourceId(FONTCOLOR_ID, 0) != 0) {
            sPaintKey.setColor(ContextCompat.getColor(mContext, mTypedArrayIndividualKeyMatched.getResourceId(FONTCOLOR_ID, 0)));
        }

        // A font family resource names a file under the assets fonts folder and overrides the
        // default Roboto typeface set above.
        if (mTypedArrayIndividualKeyMatched.getResourceId(FONTFAMILY_ID, 0) != 0) {
            Typeface typeface = Typeface.createFromAsset(mResources.getAssets(), "fonts/" + mResources.getString
                    (mTypedArrayIndividualKeyMatched.getResourceId(FONTFAMILY_ID, 0)));
            sPaintKey.setTypeface(typeface);
        }
        // A style value replaces any typeface set above with the default typeface of that style.
        if (mTypedArrayIndividualKeyMatched.getResourceId(FONTSTYLE_ID, 0) != 0) {

            String fontStyle = mResources.getString(mTypedArrayIndividualKeyMatched.getResourceId(FONTSTYLE_ID, 0));
            // Other style values leave the typeface unchanged.
            switch (fontStyle) {
                case "bold":

                    sPaintKey.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case "italic":

                    sPaintKey.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    break;
                case "bolditalic":

                    sPaintKey.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    break;
            }


        }
        return bounds;
    }

    /**
     * Inner class, so its press handling reads and overwrites the layout's shared bitmap and
     * attribute fields.
     */
    private class WolframAlphaKey extends Key {

        WolframAlphaKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {

            super(res, parent, x, y, parser);

        }

        @Override
        public void onPressed() {

            // On phones the view records the pressed code and turns the popup preview on only for
            // keys that have an icon preview, even when the key is disabled.
            if (!mWolframAlphaApplication.isTablet()) {
                WolframAlphaKeyboardView.sKeyCodePressed = codes[0];

                mWolframAlphaKeyboardView.setPreviewEnabled(WolframAlphaKeyboardView.hasIconPreview(codes[0]));
            }

            if (!WolframAlphaKeyboardView.isKeyDisabled(codes[0])) {

                WolframAlphaKeyboardView.sKeyCodePressed = codes[0];

                // The pressed image goes into a new bitmap, and the attributes are looked up again
                // because the shared field may hold another key's entry.
                InitKeyParams(width, height);
                mTypedArrayIndividualKeyMatched = WolframAlphaLowerKeyboardView.matchIndividualKey(codes[0]);

                if (codes[0] == 66) {
                    // For key code 66 the pressed look is the preview image built in
                    // createKeyFromXml, drawn centered.
                    addDrawableToCanvasCentered(iconPreview, width, height);
                } else {
                    if (mTypedArrayIndividualKeyMatched != null) {
                        if (mTypedArrayIndividualKeyMatched.getResourceId(KEY_ONPRESSED_DRAWABLE_ID, 0) != 0) {
                            int onPressedNonClippedDrawableId = mTypedArrayIndividualKeyMatched.getResourceId(KEY_ONPRESSED_DRAWABLE_ID, 0);

                            Drawable d = mWolframAlphaApplication.getVectorDrawable(onPressedNonClippedDrawableId);

                            addSpaceDrawableToCanvas(d, width, height);

                            // Without a preview popup, the key's own icon and text are redrawn on the pressed background.
                            if (mWolframAlphaApplication.isTablet() || !WolframAlphaKeyboardView.hasIconPreview(codes[0])) {

                                keyboardIconDrawableCanvas(this);
                            }
                        }
                    }
                }

                // The icon is replaced even when nothing was drawn, so a key without an on-pressed
                // drawable shows a blank bitmap while held.
                icon = new BitmapDrawable(mResources, mBitmapKey);

                super.onPressed();
            }
        }

        @Override
        public void onReleased(boolean inside) {

            if (!WolframAlphaKeyboardView.isKeyDisabled(codes[0])) {

                WolframAlphaKeyboardView.sKeyCodeReleased = codes[0];
                // re-instate original values for the released key.
                mTypedArrayIndividualKeyMatched = WolframAlphaLowerKeyboardView.matchIndividualKey(codes[0]);
                // The normal icon is rebuilt from scratch instead of restored, since the previous
                // icon was replaced during the press.
                setKeyIconAndBackground(this);

                // A release outside the key also calls the view's closing method before the base
                // class handles the release.
                if (!inside) {
                    mWolframAlphaKeyboardView.closing();
                }

                super.onReleased(inside);
            }

        }
    }

}
