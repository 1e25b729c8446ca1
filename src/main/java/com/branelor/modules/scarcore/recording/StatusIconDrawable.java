/*
 * A status icon that draws a green dot when checked and a grey "X" otherwise, both at the centre
 * of its bounds.
 */
package com.branelor.modules.scarcore.recording;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class StatusIconDrawable extends Drawable {

    private boolean checked;
    private final Paint paint = new Paint();

    /**
     * Alpha and colour filters are ignored, so the paint colours are always drawn fully opaque.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Does not trigger a redraw, so the new state appears on the next draw call.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void draw(Canvas canvas) {
        // width() / 2 is integer division done before widening to float, so an odd width of 21
        // gives 10.0, not 10.5.
        final float centerX = getBounds().width() / 2;
        final float centerY = getBounds().height() / 2;

        if (checked) {
            paint.setColor(Color.GREEN);
            // Radius 10 is in canvas pixels and does not scale with the bounds.
            canvas.drawCircle(centerX, centerY, 10, paint);
        } else {
            paint.setColor(Color.GRAY);
            // With the paint's default left alignment, x is the text's left edge and y its
            // baseline, so the "X" sits right of and above the centre.
            canvas.drawText("X", centerX, centerY, paint);
        }
    }
}
