/*
 * Layout params whose base width and height are zero, with the requested size kept in separate
 * fields.
 */
package ui.listeners;

import android.view.ViewGroup;

public final class SizedLayoutParams extends ViewGroup.LayoutParams {
    public final int requestedWidth;
    public final int requestedHeight;
    
    public SizedLayoutParams(int width, int height) {
        super(0,0);
        this.requestedWidth = width;
        this.requestedHeight  = height;
    }
}
