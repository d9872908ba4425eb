package rego.printlib.drawing;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

/**
 * Draws text onto a printer bitmap.
 */
public final class TextDrawer
{
    /**
     * One font for every call and every caller, as with ShapeDrawer's paint: what setFont sets
     * stays in effect until set again.
     */
    private static TextPaint paint = new TextPaint();
    private static Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private static int rotation = 0;
    private static int lineSpacing = 0;

    /**
     * size is in bitmap pixels, rotation in degrees about the text's corner, lineSpace in pixels
     * added between lines. A null font is the default one.
     */
    public static void setFont(boolean bold, float size, boolean underline, Layout.Alignment align,
                               int rotationDegrees, Typeface font, int lineSpace)
    {
        paint.setTypeface(Typeface.create(font, bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setUnderlineText(underline);
        alignment = align;
        rotation = rotationDegrees;
        lineSpacing = lineSpace;
    }

    /**
     * Draws the text with its top left corner at (x, y), wrapped at the bitmap's right edge.
     * direction 0 lays it out left to right, any other value right to left.
     */
    public static void drawText(PrinterBitmap printerBitmap, int x, int y, String text, int direction)
    {
        int left = printerBitmap.toBitmapX((float) x);
        int top = printerBitmap.toBitmapY(y);
        Layout layout = layout(text, printerBitmap.bitmap.getWidth() - left, alignment, direction);

        final Canvas canvas = printerBitmap.canvas;
        canvas.save();
        canvas.translate(left, top);
        canvas.rotate(rotation);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Lays the text out in the current font, wrapped at width pixels.
     */
    static Layout layout(String text, int width, Layout.Alignment align, int direction)
    {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setAlignment(align)
                .setLineSpacing(lineSpacing, 1.0f)
                .setTextDirection(direction == 0 ? TextDirectionHeuristics.LTR : TextDirectionHeuristics.RTL)
                .build();
    }
}
