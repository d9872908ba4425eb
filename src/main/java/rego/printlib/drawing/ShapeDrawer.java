/*
 * Renders circles, lines, rectangles and ovals onto a PrinterBitmap through one static Paint
 * shared by every call, so a style, color or stroke width set by the setters stays in effect for
 * all later shapes until changed again. Each draw method maps its coordinates through the bitmap's
 * toBitmapX and toBitmapY, builds the shape in the bitmap's own Path, paints that path on the
 * bitmap's Canvas and then resets the path, and every draw method returns true.
 */
package rego.printlib.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws basic shapes onto a printer bitmap.
 */
public final class ShapeDrawer
{
    /**
     * Shared by all callers of this class and starts with the defaults of a new Paint until one of
     * the setters runs.
     */
    private static Paint paint = new Paint();

    /**
     * Sets the stroke width used when drawing shapes.
     */
    public static void setStrokeWidth(int width)
    {
        paint.setStrokeWidth(width);
    }

    /**
     * Sets the draw style with a solid black color.
     */
    public static void setStyleWithBlack(Paint.Style style)
    {
        paint.setColor(Color.BLACK);
        paint.setStyle(style);
    }

    /**
     * Sets the fill or stroke draw options.
     */
    public static void setFillOrStroke(boolean fillShape, int color)
    {
        // Only the fill branch sets a color; choosing stroke keeps whatever color was set last,
        // for example black from setStyleWithBlack.
        if (true == fillShape) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Draws a circle onto the given printer bitmap.
     */
    public static boolean drawCircle(PrinterBitmap printerBitmap, int xCoord, int yCoord, int radius)
    {
        final Path path = printerBitmap.path;
        final Canvas canvas = printerBitmap.canvas;

        // The centre goes through the coordinate mapping but the radius is used as given, without
        // mapping.
        path.addCircle(printerBitmap.toBitmapX((float) xCoord), printerBitmap.toBitmapY(yCoord), radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
        // Reset after drawing so the next shape does not repaint this one; the Path belongs to the
        // PrinterBitmap and every method here reuses it.
        path.reset();

        return true;
    }

    /**
     * Draws a line onto the given printer bitmap.
     */
    public static boolean drawLine(PrinterBitmap printBitmap, int xCoord1, int yCoord1, int xCoord2, int yCoord2)
    {
        final Path path = printBitmap.path;
        final Canvas canvas = printBitmap.canvas;

        // Both endpoints are mapped the same way as the other shapes, so a line lines up with
        // rectangles and ovals drawn from the same coordinates.
        path.moveTo(printBitmap.toBitmapX((float) xCoord1), printBitmap.toBitmapY(yCoord1));
        path.lineTo(printBitmap.toBitmapX((float) xCoord2), printBitmap.toBitmapY(yCoord2));

        canvas.drawPath(path, paint);
        path.reset();
        return true;
    }

    /**
     * Draws a rectangle onto the given printer bitmap.
     */
    public static boolean drawRect(PrinterBitmap printerBitmap, int left, int top, int right, int bottom)
    {
        final Path path = printerBitmap.path;
        final Canvas canvas = printerBitmap.canvas;

        final RectF rectangle = new RectF();

        // Each edge is mapped and stored on its own, so a top greater than bottom is passed on as
        // given rather than swapped.
        rectangle.left = printerBitmap.toBitmapX((float) left);
        rectangle.top = printerBitmap.toBitmapY(top);
        rectangle.right = printerBitmap.toBitmapX((float) right);
        rectangle.bottom = printerBitmap.toBitmapY(bottom);

        path.addRect(rectangle, Path.Direction.CCW);
        canvas.drawPath(path, paint);
        path.reset();

        return true;
    }

    /**
     * Draws an oval onto the given printer bitmap.
     */
    public static boolean drawOval(PrinterBitmap printerBitmap, int left, int top, int right, int bottom)
    {
        final Path path = printerBitmap.path;
        final Canvas canvas = printerBitmap.canvas;

        final RectF rectangle = new RectF();

        rectangle.left = printerBitmap.toBitmapX((float) left);
        rectangle.top = printerBitmap.toBitmapY(top);
        rectangle.right = printerBitmap.toBitmapX((float) right);
        rectangle.bottom = printerBitmap.toBitmapY(bottom);

        // addOval fits the ellipse inside the mapped rectangle; equal width and height give a
        // circle.
        path.addOval(rectangle, Path.Direction.CCW);
        canvas.drawPath(path, paint);
        path.reset();

        return true;
    }
}
