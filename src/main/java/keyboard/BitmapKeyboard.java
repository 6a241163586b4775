package keyboard;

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
import android.util.Log;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.keyboard.CustomKeyboard;
import com.fenvetra.android.alphalibrary.keyboard.WolframAlphaLowerKeyboardView;

import java.util.Locale;

/**
 * This class contains a series of utility methods involved in drawing text and drawables
 * into Bitmap objects. These Bitmaps are then treated as custom backgrounds for keys.
 */
public final class BitmapKeyboard extends CustomKeyboard{

  /** The {@link WolframAlphaApplication WolframAlphaApplication} which contains the needed context */
  public WolframAlphaApplication app;
  /** The {@link Resources Resources} from which we can get most of our measurement data. */
  public Resources resources;
  /**
   * A set of attributes contained in an XML resource. Needed to draw custom keys.
   */
  public TypedArray keyAttributes;

  /**
   * The Bitmap that we draw stuff on to create our custom-built keys.
   */
  public Bitmap bitmap;

  /** The label most recently measured for the current key. */
  public String label;

  /** The view that shows this keyboard. */
  public KeyboardView keyboardView;

  /**
   * Shared by every key. Drawing goes into the bitmap last attached by initBitmap. Paint size,
   * color and typeface persist across keys unless the next key's attributes override them.
   */
  public static final Canvas CANVAS = new Canvas();
  public static final Paint PAINT = new Paint();

    /**
     * Initializer. This call can be used to create a BitmapKeyboard object which
     * defines the layout of the keyboard
     * @param context
     * @param xmlLayoutResId: XML resource id definition for the layout of the keyboard
     * @param modeId: The mode to which this KeyboardLayout belongs
     */
  public BitmapKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
  }

  static {
    // Centered alignment makes the x passed to drawText the label's horizontal center.
    PAINT.setAntiAlias(true);
    PAINT.setTextAlign(Paint.Align.CENTER);
  }

    /**
     * Draws a drawable at the center of the bitmap canvas with the desired width and height.
     * @param drawable: the drawable that will be drawn onto the background
     * @param width: the width of the background on which the drawable will be drawn
     * @param height: the height of the background on which the drawable will be drawn
     */
  public static void drawCentered(Drawable drawable, int width, int height) {
    // width 100 and intrinsic width 40 give left 30. A drawable larger than the key gets a
    // negative offset. The translation is undone so later draws start at the origin.
    int left = (width - drawable.getIntrinsicWidth()) / 2;
    int top = (height - drawable.getIntrinsicHeight()) / 2;
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    CANVAS.translate(left, top);
    drawable.draw(CANVAS);
    CANVAS.translate(-left, -top);
  }

    /**
     * Draws a scaled drawable onto the canvas. The nudge is a measure by which we scale the
     * input drawable to have it fit the key.
     * @param drawable: the drawable that will be drawn onto the background
     * @param width: the width of the background on which we will be drawing
     * @param height: the height of the background on which we are drawing
     * @param hasLabels: A flag indicating whether there is a text label on the button
     */
  public static void drawScaled(Drawable drawable, int width, int height, boolean hasLabels) {
    // Bounds are full width by height/1.3: height 130 gives 100. The drawable moves down by
    // height/28 with labels and height/8 without; for height 112 that is 4 or 14.
    if (hasLabels) {
        // Measure that we use to scale our drawable to have it fit in the key
        final int drawableScaleSize = 28;
        final int nudge = height / drawableScaleSize;
        // Draw canvas if button has a label
        drawable.setBounds(0, 0, width, (int) (height / 1.3));
        CANVAS.translate(0, nudge);
        drawable.draw(CANVAS);
        CANVAS.translate(0, -nudge);
    } else {
        // Measure that we use to scale our drawable to have it fit in the key
        final int drawableScaleSize = 8;
        final int nudge = height / drawableScaleSize;
        // Draw canvas if key does not have a label
        drawable.setBounds(0, 0, width, (int) (height / 1.3));
        CANVAS.translate(0, nudge);
        drawable.draw(CANVAS);
        CANVAS.translate(0, -nudge);
    }
  }

  /**
   * Formats a key code as an upper-case hexadecimal string prefixed with "0x".
   * @param key
   */
  public static String formatKeyCode(int key) {
    // 255 gives "0xFF". Locale.US keeps A–F upper case under any device locale. Negative codes
    // give eight hex digits.
    return "0x" + Integer.toHexString(key).toUpperCase(Locale.US);
  }

    /**
     * Initializes a special key.
     * @param res:  The resources context
     * @param row:  The {@link KeyboardRow KeyboardRow} to which this key belongs
     * @param x:    The x position for the key
     * @param y:    The y position for the key
     * @param parser: The parser
     * @return: A key
     */
  @Override
  public final KeyboardKey createKeyFromXml(Resources res, KeyboardRow row, int x, int y,
      XmlResourceParser parser) {
      // resources must be set before renderKey, which draws with it.
      resources = res;

    SpecialKey key = new SpecialKey(this, res, row, x, y, parser);
    // app must be set before renderKey, because initBitmap reads its density.
    this.app = WolframAlphaApplication.instance;
      this.keyAttributes = WolframAlphaLowerKeyboardView.getKeyAttributes
        (key.codes[0]);
    try {
      renderKey(key);
      // iconPreview was just assigned by renderKey.
      key.iconPreview.setBounds(0, 0, key.iconPreview.getIntrinsicWidth(),
      key.iconPreview.getIntrinsicHeight());
      // A fresh bitmap follows, drawn into the icon only for code 66.
      initBitmap(key.width, key.height);
      if (key.codes[0] == 66) {
        drawIconAndLabel(key);
        key.icon = new BitmapDrawable(res, bitmap);
        key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(),
            key.icon.getIntrinsicHeight());
      }
    }  catch(OutOfMemoryError e) {
      // On out-of-memory the key is still returned, with whatever was drawn so far.
      Log.e("QueryApp",  String.format("Out of Memory Error while building a key in the custom keyboard %s", e));
    }

    return key;
  }

    /**
     * Initialize the bitmap canvas needed to draw the key and its contents
     * @param width: The width of the canvas
     * @param height: The height of the canvas
     */
  public final void initBitmap(int width, int height) {
    // Width or height of 0 or less leaves the previous bitmap as canvas target and keeps label.
    // Canvas and bitmap take the app's density.
    if (width > 0 & height > 0) {
      try{
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        CANVAS.setDensity(app.getResources().getConfiguration().densityDpi);
        bitmap.setDensity(app.getResources().getConfiguration().densityDpi);
        CANVAS.setBitmap(bitmap);
        // Cleared so a later measureLabel without a label resource leaves no stale label.
        label = null;
      } catch(OutOfMemoryError e) {
        Log.e("QueryApp",  String.format("Out of Memory Error while initializing key parameters %s", e));
        bitmap = null;
        CANVAS.setBitmap(null);
      }
    }
  }

  /**
   * Applies the text attributes of the current key to the paint and measures its label.
   */
  public final Rect measureLabel() {
    // Attribute indices: 1 label, 5 text size, 7 color, 4 font file under fonts/, 6 style. The
    // checks run in this order, so a style at index 6 replaces any typeface set earlier. Other
    // style names change nothing.
    Rect r = new Rect();
    if (this.keyAttributes.getResourceId(1, 0) != 0) {
      CharSequence label = resources.getString(
          this.keyAttributes.getResourceId(1, 0));
        this.label = (String) label;
      PAINT.getTextBounds((String) label, 0, ((String) label).length(), r);
      if (WolframAlphaApplication.robotoTypeface != null) {
        PAINT.setTypeface(WolframAlphaApplication.robotoTypeface);
      }
    }
    if (this.keyAttributes.getResourceId(5, 0) != 0) {
      PAINT.setTextSize(resources.getDimensionPixelSize(
          this.keyAttributes.getResourceId(5, 0)));
    }
    if (this.keyAttributes.getResourceId(7, 0) != 0) {
      int cid = this.keyAttributes.getResourceId(7, 0);
      PAINT.setColor(context.getColor(cid));
    }
    if (this.keyAttributes.getResourceId(4, 0) != 0) {
      PAINT.setTypeface(Typeface.createFromAsset(resources.getAssets(),
          "fonts/" + resources.getString(
              this.keyAttributes.getResourceId(4, 0))));
    }
    if (this.keyAttributes.getResourceId(6, 0) != 0) {
      switch (resources.getString(this.keyAttributes.getResourceId(6, 0))) {
        case "bold":
          PAINT.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          break;
        case "bolditalic":
          PAINT.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
          break;
        case "italic":
          PAINT.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
          break;
      }
    }
    return r;
  }

  /**
   * True for two fixed codes. When the app language is "es", a further set of codes also returns
   * true. With app null, only the fixed pair qualifies.
   */
  public final boolean needsLabel(String formattedKey) {
    boolean check = false;
    // These keys always carry an extra label
    if (formattedKey.equals("0xFE145") || formattedKey.equals("0xFE146"))
          check = true;
    // Further keys carry an extra label when the language is Spanish
    if (!check && app != null && WolframAlphaApplication.getLanguage2(
      app, app.languageIndex).equals("es")) {
      if (formattedKey.equals("0xFE011") ||
       formattedKey.equals("0xFE003") ||
       formattedKey.equals("0xFE008") ||
       formattedKey.equals("0xFE009") ||
       formattedKey.equals("0xFE007") ||
       formattedKey.equals("0xFE041") ||
       formattedKey.equals("0xFE033") ||
       formattedKey.equals("0xFE037") ||
       formattedKey.equals("0xFE038") ||
       formattedKey.equals("0xFE039") ||
       formattedKey.equals("0xFE063") ||
       formattedKey.equals("0xFE067") ||
       formattedKey.equals("0xFE068") ||
       formattedKey.equals("0xFE069") ||
       formattedKey.equals("0xFE071") ||
       formattedKey.equals("0xFE124") ||
       formattedKey.equals("0xFE125")
        ) {
        check = true;
      }
    }
    return check;
  }

    /**
     * Draws the key's label, its extra label if it needs one, and its centered drawable
     * @param sk: SpecialKey
     */
  public final void drawLabels(SpecialKey sk) {
    final int height = sk.height;
    if (keyAttributes != null) {
      measureLabel();
      if (label != null) {
        // Baseline at (textSize + height - descent)/2: size 40, height 100 and descent 10 give 65.
        float y = (int) (PAINT.getTextSize() + height - (int) PAINT.descent()) / 2.0F;
        float x = sk.width / 2.0F;
        CANVAS.drawText(
            label,
            x,
            y,
            PAINT);
        if (needsLabel(BitmapKeyboard.formatKeyCode(sk.codes[0]))) {
          // This size and color stay on the shared paint after the label is drawn.
          PAINT.setTextSize(resources
            .getDimensionPixelSize(R.dimen.spanish_key_lower_upper_label_text_size));
          PAINT.setColor(context.getColor(R.color.spanish_key_lower_upper_textColor));
          CharSequence upperLabel = resources.getString(
              KeyboardView.lookupResourceId(0, context,
                  BitmapKeyboard.formatKeyCode(sk.codes[0])));
          x = sk.width / 2.0F;
          // Places the extra label near the top: size 20, height 100 and descent 5 give 20.
          y = (int) (PAINT.getTextSize() + height / 4 - (int) PAINT.descent()) / 2.0F;
          CANVAS.drawText(
              (String) upperLabel,
              x,
              y,
              PAINT);
        }
      }
      // The drawable at index 2 is drawn centered over the labels.
      if (keyAttributes.getResourceId(2, 0)
          != 0) {
        int id = KeyboardView.lookupResourceId(
          keyAttributes.getResourceId(2, 0), context,
            "");
        Drawable drawable = app.getDrawable(id);
        drawCentered(drawable, sk.width, height);
      }
    }
  }

    /**
     * Draws drawable and labels onto the canvas
     * @param sk: SpecialKey
     */
  public final void drawIconAndLabel(SpecialKey sk) {
    final int height = sk.height;
    if (keyAttributes != null) {
      Rect r = measureLabel();
      if (keyAttributes.getResourceId(3, 0)
          != 0) {
        // A tall enter key centers in 1.5× height: height 80 gives 120, so the icon sits lower.
        // The label also drops to 3/4 height plus half its measured height.
        if (app.isLargeScreen) {
          drawCentered(
              app.getDrawable(keyAttributes.getResourceId(
                  3, 0)), sk.width, height * 3 / 2);
        } else {
          drawCentered(
              app.getDrawable(keyAttributes.getResourceId(
                  3, 0)), sk.width, height);
        }
      }
      if (label != null) {
        if (app.isLargeScreen) {
          CANVAS.drawText(label, sk.width / 2f,
                        height * 3 / 4f + (r.bottom - r.top) / 2f, PAINT);
        } else {
          CANVAS.drawText(label, sk.width / 2f,
                        height / 2f + (r.bottom - r.top) / 2f, PAINT);
        }
      }
    }
  }

    /**
     * This method places the appropriate images and text on the canvas that will be the key object.
     * @param sk: The SpecialKey
     */
  public final void renderKey(SpecialKey sk) {
    final int width = sk.width;
    final int height = sk.height;
    // Every render starts from a fresh bitmap, so iconPreview never shares pixels with an earlier
    // render.
    initBitmap(width, height);
      int bg = 0;
      if (keyAttributes != null && keyAttributes.getResourceId(
              8, 0) != 0) {
      bg = keyAttributes.getResourceId(8, 0);
    }
    if (bg != 0) {
      // This code's background is drawn scaled as without labels; any other background fills the
      // whole key.
      if (formatKeyCode(sk.codes[0]).equals("0xFE030")) {
        drawScaled(app.getDrawable(bg), sk.width, height, false);
      } else {
        Drawable drawable = app.getDrawable(bg);
        drawable.setBounds(0, 0, sk.width, height);
        drawable.draw(CANVAS);
      }
    }
    drawLabels(sk);
    // Holds the finished drawing; a later render creates a new bitmap, not reuse this one.
    sk.iconPreview = new BitmapDrawable(resources, bitmap);
  }
}
