package rego.printlib.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import rego.printlib.export.BarcodeType;
import rego.printlib.export.TextAlignment;
import rego.printlib.export.VerticalAlign;

/**
 * Draws barcodes, and the cells of a table, onto a printer bitmap. The codes are encoded by
 * zxing.
 */
public final class BarcodeDrawer
{
    // zxing's format for each BarcodeType, in the enum's order
    private static final BarcodeFormat[] formats = {
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.PDF_417, BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE
    };

    // Layout.Alignment for each TextAlignment, in the enum's order
    private static final Layout.Alignment[] alignments = {
            Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE
    };

    private static Paint paint = new Paint();

    /**
     * The table laid out by createTable, in label coordinates: the x of every column edge and the y
     * of every row edge.
     */
    private static int[] columnEdges;
    private static int[] rowEdges;
    private static int borderWidth;

    /**
     * Draws the code at the top of the label, placed by alignment (0 left, 1 centre, 2 right). The
     * bars of a 1D code are moduleWidth pixels wide and height tall; the modules of a 2D code are
     * moduleWidth pixels square. textPos 1 prints the data above the code, 2 below it. Returns
     * false when the data cannot be encoded in that type.
     */
    public static boolean drawBarcode(PrinterBitmap printerBitmap, BarcodeType type, String data, int moduleWidth,
                                      int height, int alignment, int textPos)
    {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(data, formats[type.ordinal()], 0, 0, hints);
        } catch (WriterException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }

        // zxing gives a 1D code as a single row
        int moduleHeight = (matrix.getHeight() == 1) ? height : moduleWidth;
        int codeWidth = matrix.getWidth() * moduleWidth;
        int left = (printerBitmap.bitmap.getWidth() - codeWidth) * alignment / 2;
        int top = 0;
        final Canvas canvas = printerBitmap.canvas;

        Layout text = null;
        if ((textPos == 1) || (textPos == 2)) {
            text = TextDrawer.layout(data, codeWidth, Layout.Alignment.ALIGN_CENTER, 0);
        }
        if (textPos == 1) {
            drawLayout(canvas, text, left, top);
            top += text.getHeight();
        }
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    int barLeft = left + x * moduleWidth;
                    int barTop = top + y * moduleHeight;
                    canvas.drawRect(barLeft, barTop, barLeft + moduleWidth, barTop + moduleHeight, paint);
                }
            }
        }
        if (textPos == 2) {
            drawLayout(canvas, text, left, top + matrix.getHeight() * moduleHeight);
        }
        return true;
    }

    /**
     * Lays out the table that drawTableRow fills. Without columnsWidth the table width is shared
     * evenly among the columns, and likewise the height among the rows without rowHeight.
     */
    public static boolean createTable(int columns, int rows, int tableWidth, int tableHeight, int[] columnsWidth,
                                      int[] rowHeight, int startX, int startY, int border)
    {
        if ((columns <= 0) || (rows <= 0)) {
            return false;
        }
        columnEdges = edges(startX, columns, tableWidth, columnsWidth);
        rowEdges = edges(startY, rows, tableHeight, rowHeight);
        borderWidth = border;
        return true;
    }

    /**
     * Fills cells of the table: cell i is column i of row rowIndexArray[i]. It holds dataArray[i],
     * placed by valigns[i] and aligns[i], and is framed when borderArray[i] is true. Returns false
     * when no table was created.
     */
    public static boolean drawTableRow(PrinterBitmap printerBitmap, boolean[] borderArray, String[] dataArray,
                                       int[] rowIndexArray, VerticalAlign[] valigns, TextAlignment[] aligns)
    {
        if (columnEdges == null) {
            return false;
        }
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(borderWidth);
        final Canvas canvas = printerBitmap.canvas;

        for (int i = 0; (i < dataArray.length) && (i < columnEdges.length - 1); i++) {
            int row = rowIndexArray[i];
            int left = printerBitmap.toBitmapX((float) columnEdges[i]);
            int right = printerBitmap.toBitmapX((float) columnEdges[i + 1]);
            int top = printerBitmap.toBitmapY(rowEdges[row]);
            int bottom = printerBitmap.toBitmapY(rowEdges[row + 1]);
            if (borderArray[i]) {
                canvas.drawRect(left, top, right, bottom, frame);
            }
            Layout text = TextDrawer.layout(dataArray[i], right - left, alignments[aligns[i].ordinal()], 0);
            // top, middle or bottom of the cell
            int offset = (bottom - top - text.getHeight()) * valigns[i].ordinal() / 2;
            drawLayout(canvas, text, left, top + offset);
        }
        return true;
    }

    private static int[] edges(int start, int count, int total, int[] sizes)
    {
        int[] edges = new int[count + 1];
        edges[0] = start;
        for (int i = 0; i < count; i++) {
            edges[i + 1] = edges[i] + ((sizes != null) ? sizes[i] : total / count);
        }
        return edges;
    }

    private static void drawLayout(Canvas canvas, Layout layout, int left, int top)
    {
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
