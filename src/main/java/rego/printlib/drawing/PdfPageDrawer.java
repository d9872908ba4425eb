package rego.printlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Draws a PDF page onto a printer bitmap, and holds the hex and byte helpers of the library.
 */
public final class PdfPageDrawer {

	/**
	 * "5AA5" gives 0x5A, 0xA5.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The first length bytes as hex pairs separated by blanks, e.g. "5A A5".
	 */
	public static String toHexString(byte[] data, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				text.append(' ');
			}
			text.append(String.format("%02X", data[i] & 0xFF));
		}
		return text.toString();
	}

	/**
	 * The characters of text as bytes, one each.
	 */
	public static byte[] toBytes(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) text.charAt(i);
		}
		return bytes;
	}

	/**
	 * Each value (0 to 255) as two hex digits, e.g. {255, 1} gives "FF01".
	 */
	public static String encodeValues(Integer[] values) {
		StringBuilder text = new StringBuilder();
		for (Integer value : values) {
			text.append(String.format("%02X", value & 0xFF));
		}
		return text.toString();
	}

	/**
	 * Renders page pageIndex (from 0) of the PDF file at offset (x, y) of the label. The page is
	 * scaled to width x height pixels, or to its own size at dpi when either is 0. Returns false
	 * when there is no bitmap or the file has no such page.
	 */
	public static boolean drawPage(PrinterBitmap printerBitmap, String file, float x, float y, float width,
			float height, int pageIndex, int dpi) {
		if (printerBitmap == null) {
			return false;
		}
		try {
			ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(file),
					ParcelFileDescriptor.MODE_READ_ONLY);
			PdfRenderer renderer;
			try {
				renderer = new PdfRenderer(descriptor);
			} catch (IOException e) {
				descriptor.close();
				throw e;
			}
			try {
				if ((pageIndex < 0) || (pageIndex >= renderer.getPageCount())) {
					return false;
				}
				PdfRenderer.Page page = renderer.openPage(pageIndex);
				// a page's size is in points, 72 to the inch
				int pageWidth = ((width > 0) && (height > 0)) ? (int) width : page.getWidth() * dpi / 72;
				int pageHeight = ((width > 0) && (height > 0)) ? (int) height : page.getHeight() * dpi / 72;
				Bitmap rendered = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				rendered.eraseColor(Color.WHITE);
				page.render(rendered, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
				page.close();
				printerBitmap.canvas.drawBitmap(rendered, printerBitmap.toBitmapX(x), printerBitmap.toBitmapY(y), null);
				return true;
			} finally {
				renderer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
