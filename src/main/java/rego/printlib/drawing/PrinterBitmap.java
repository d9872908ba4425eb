/*
 * Keeps one shared drawing surface that callers paint a page onto, then turns that page into
 * printer command bytes for one of several output modes. obtain rounds the page size up to
 * multiples of 24 pixels, reuses or replaces the shared instance and paints it white; setRotation
 * may then set a rotation, and renderPrintData rotates, scales, converts the pixels and dispatches
 * to an encoder. Modes 7 and 8 split each pixel into four colour planes held in fields, which the
 * page encoders consume and then clear; every other mode thresholds the image to a 1/0 grid and
 * encodes it as strips, a bitmap command or hex text. Each encoder collects byte chunks in a list,
 * sums their lengths, and copies them into one exactly sized array.
 */
package rego.printlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rego.printlib.export.RotateAngle;

public final class PrinterBitmap {
	public Bitmap previewBitmap;
	public Bitmap outputBitmap;

	/**
	 * Holds the rotated and possibly scaled copy made by renderPrintData; it is rebuilt on each
	 * call.
	 */
	private Bitmap transformedBitmap;
	/**
	 * Draws into bitmap; callers paint the page through it after obtain.
	 */
	public Canvas canvas;
	/**
	 * Page surface in ARGB_4444, with dimensions already rounded up to multiples of 24 by obtain.
	 */
	public Bitmap bitmap;
	/**
	 * Null after obtain; setRotation replaces it, and renderPrintData passes it to createBitmap as
	 * the transform.
	 */
	private Matrix rotationMatrix;
	/**
	 * Padded size of bitmap; obtain compares these values to decide whether the shared instance
	 * can be reused.
	 */
	private int width = 0, height = 0;
	/**
	 * Factor applied in renderPrintData after rotation; toBitmapX divides by it to map back.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	/**
	 * Used by obtain to fill the page and reset afterwards, so it is empty when handed to callers.
	 */
	public Path path = new Path();
	/**
	 * Colour planes filled only by modes 7 and 8, one int per pixel holding a 4-bit level. Each is
	 * allocated only when a nonzero level for its colour appears, and the page encoders set it
	 * back to null after writing it.
	 */
	private int[][] yellowPlane;
	private int[][] cyanPlane;
	private int[][] magentaPlane;
	private int[][] blackPlane;

	/**
	 * Single shared instance returned by obtain and replaced when the padded size changes.
	 */
	private static PrinterBitmap instance;

	/**
	 * Packs eight pixel values into one byte with x0 as the most significant bit. Only a value of
	 * exactly 1 sets its bit, so 1,0,0,0,0,0,0,1 gives 0x81.
	 */
	private static byte packBits(int x0, int x1, int x2, int x3, int x4, int x5,
			int x6, int x7) {

		return (byte) (((x0 == 1) ? 0x80 : 0x00) | ((x1 == 1) ? 0x40 : 0x00)
				| ((x2 == 1) ? 0x20 : 0x00) | ((x3 == 1) ? 0x10 : 0x00)
				| ((x4 == 1) ? 0x08 : 0x00) | ((x5 == 1) ? 0x04 : 0x00)
				| ((x6 == 1) ? 0x02 : 0x00) | ((x7 == 1) ? 0x01 : 0x00));
	}

	/**
	 * Interleaves columns from up to to-1 of the first three rows, three bytes per column in row
	 * order; count is not read. For from 2 and to 5 the result is 9 bytes: rows[0][2], rows[1][2],
	 * rows[2][2], then column 3 and column 4.
	 */
	private static byte[] sliceColumns(byte[][] rows, int count, int to, int from) {
		int width = to - from;
		int tp = width * 3;

		byte[] slice = new byte[tp];
		int xx = 0;

		for (int i = from; i < to; i++) {
			for (int r = 0; r < 3; r++) {
				int pos = xx * 3 + r;
				slice[pos] = rows[r][i];
			}

			xx++;
		}

		return slice;
	}

	/**
	 * Interleaves the first rowLength columns of count rows column by column, so with count 3
	 * column i fills bytes 3i to 3i+2. The strip encoders pass the trimmed width, so trailing
	 * blank columns are dropped.
	 */
	private static byte[] flattenRows(byte[][] rows, int count, int rowLength) {
		byte[] flatOutput = new byte[count * rowLength];

		for (int i = 0; i < rowLength; i++) {
			for (int r = 0; r < count; r++) {
				int pos = i * count + r;
				flatOutput[pos] = rows[r][i];
			}
		}

		return flatOutput;
	}

	/**
	 * Concatenates count rows of rowLength bytes in row order, row i landing at offset
	 * i*rowLength; rows past count are left out.
	 */
	private static byte[] flattenTransposed(byte[][] rows, int count,
			int rowLength) {
		byte[] flatOutput = new byte[count * rowLength];

		for (int i = 0; i < count; i++) {
			for (int r = 0; r < rowLength; r++) {
				int pos = i * rowLength + r;
				flatOutput[pos] = rows[i][r];
			}

		}

		return flatOutput;
	}

	// counts the blank leading columns, including the first non-blank one
	private static int countLeadingBlankColumns(byte[][] rows,
			int rowIndexCount, int width) {
		int blank = 0;

		for (int w = 0; w < width; w++) {
			boolean isSolid = false;

			for (int r = 0; r < 3; r++) {
				int v = rows[r][w];

				if (v != 0x00) {
					isSolid = true;
					break;
				}
			}

			// Setting w to width ends the loop after this column is counted, so columns blank,
			// blank, solid give 3, and an all-blank strip gives width.
			if (isSolid) {
				w = width;
			}

			blank++;
		}

		return blank;
	}

	/**
	 * Counts trailing all-zero columns across rowIndexCount rows, scanning from the right. A
	 * result equal to width means the strip is entirely blank, which callers test as lw == 0.
	 */
	private static int countBlankColumns(byte[][] rows, int rowIndexCount,
			int width) {
		int blank = 0;

		for (int w = width - 1; w >= 0; w--) {
			boolean isSolid = false;

			for (int r = 0; r < rowIndexCount; r++) {
				int v = rows[r][w];

				if (v != 0x00) {
					isSolid = true;
					break;
				}
			}

			if (isSolid) {
				// Setting w to 0 lets the decrement end the loop at the first solid column from
				// the right, so columns solid, blank, blank give 2.
				w = 0;
			} else {
				blank++;
			}
		}

		return blank;
	}

	/**
	 * Writes one colour plane as two passes of 2-bit data, one for bits 2-3 of each level and one
	 * for bits 0-1. Four pixels pack into each byte, so rowLength is w/4 rounded up, and reading
	 * column px*4+3 needs the plane to have that many columns. Chunks go into commandChunks and
	 * their sizes into totalLength, so encodeColorPage must reset both first.
	 */
	private void writeCyanPlane(int rotateTo, int[][] plane2, int w, int h) {
		ArrayList<byte[]> commands = commandChunks;
		int alphaSpot = rotateTo;

		int rowLength = (w + 3) / 4;
		byte[][] plane2bp = new byte[h][rowLength];
		byte[][] plane2bl = new byte[h][rowLength];

		// split each 4-bit value into its upper and lower two bits
		for (int y = 0; y < h; y++) {
			for (int px = 0; px < rowLength; px++) {
				// Example: a level of 11 (binary 1011) in the first pixel of a group puts 10 in
				// the top two bits here (0x80) and 11 in the top two bits of the lower-bits byte
				// (0xC0).
				int m0 = (plane2[y][px << 2] & 0x0c) << 4;
				int m1 = (plane2[y][(px << 2) + 1] & 0x0c) << 2;
				int m2 = (plane2[y][(px << 2) + 2] & 0x0c);
				int m3 = (plane2[y][(px << 2) + 3] & 0x0c) >> 2;
				plane2bp[y][px] = (byte) (m0 | m1 | m2 | m3);

				int l0 = (plane2[y][px << 2] & 3) << 6;
				int l1 = (plane2[y][(px << 2) + 1] & 3) << 4;
				int l2 = (plane2[y][(px << 2) + 2] & 3) << 2;
				int l3 = (plane2[y][(px << 2) + 3] & 3);
				plane2bl[y][px] = (byte) (l0 | l1 | l2 | l3);
			}
		}

		byte[] e = new byte[] { 27, 40, 36, 0x04, 0, 0, 0, 0, 0 };

		byte[] pp1bp = flattenTransposed(plane2bp, h, rowLength);
		// Both headers carry the plane number in byte 2 and the row length and row count as
		// little-endian 16-bit pairs in bytes 5-6 and 7-8; a 300-byte row gives 44 and 1.
		byte[] pp1bh = new byte[] { 27, 105, 0, 0, 1, 0, 0, 1, 0 };

		pp1bh[2] = (byte) alphaSpot;
		pp1bh[5] = (byte) ((rowLength) % 256);
		pp1bh[6] = (byte) ((rowLength) / 256);
		pp1bh[7] = (byte) ((h) % 256);
		pp1bh[8] = (byte) ((h) / 256);

		byte[] ffc = new byte[] { '\r' };

		byte[] pp2be = flattenTransposed(plane2bl, h, rowLength);
		byte[] pp2bh = new byte[] { 27, 105, 0, 0, 1, 0, 0, 1, 0 };

		// Setting 0x40 in the plane byte marks the second pass, which carries the low two bits.
		pp2bh[2] = (byte) (alphaSpot | 0x40);
		pp2bh[5] = (byte) ((rowLength) % 256);
		pp2bh[6] = (byte) ((rowLength) / 256);
		pp2bh[7] = (byte) ((h) % 256);
		pp2bh[8] = (byte) ((h) / 256);

		// Each pass is prefix e, header, data, carriage return; the sums below must match these
		// chunks exactly because the output array is sized from totalLength.
		commands.add(e);
		commands.add(pp1bh);
		commands.add(pp1bp);
		commands.add(ffc);
		commands.add(e);
		commands.add(pp2bh);
		commands.add(pp2be);
		commands.add(ffc);

		totalLength += e.length;
		totalLength += pp1bh.length;
		totalLength += pp1bp.length;
		totalLength += ffc.length;

		totalLength += e.length;
		totalLength += pp2bh.length;
		totalLength += pp2be.length;
		totalLength += ffc.length;

	}

	/**
	 * Running byte count of commandChunks; the page encoders allocate their output from it, so
	 * every add must be paired with an increment.
	 */
	private int totalLength;
	/**
	 * Chunk list shared between a page encoder and the plane writers it calls; recreated at the
	 * start of each page.
	 */
	private ArrayList commandChunks;

	/**
	 * Builds a colour page from the plane fields: each present plane goes through writeCyanPlane
	 * in the order black 0, cyan 2, magenta 1, yellow 4, then the closing ffb block is appended
	 * and all chunks are copied into one array.
	 */
	private byte[] encodeColorPage(int w, int h) {
		byte[] fim = new byte[] { 0x00, 0x00, 0x00, 0x1b, 0x01, '@', 'E', 'J',
				'L', ' ', '1', '2', '8', '4', '.', '4', '\n',
				'@', 'E', 'J', 'L', ' ', ' ', ' ', ' ', ' ', '\n',
				0x1b, 0x40, 0x1b, 0x40, 0x1b, '(', 'R', 0x08, 0x00, 0x00,
				'R', 'E', 'M', 'O', 'T', 'E', '1', 'T', 'I', 0x08, 0x00, 0x00,
				0x07, (byte) 0xdf, 0x04, 0x1b, 0x11, 0x1e, '\r',
				'J', 'S', 0x04, 0x00, 0x00, 0x00, 0x00, 0x00,
				'J', 'H', 0x0c, 0x00, 0x00, 0x01, 0x1c, 0x00, 0x00, 0x00,
				'p', 'Z', (byte) 0xb6, 'V', (byte) 0xa0, 'W', 0x1b, 0x00, 0x00,
				0x00 };

		byte[] rd = new byte[32772];

		rd[0] = 0x1b;
		rd[1] = '(';
		rd[2] = 'd';
		rd[3] = (byte) 0xff;
		rd[4] = (byte) 0x7f;

		for (int i = 5; i < rd.length; i++) {
			rd[i] = 0x00;
		}

		byte[] ei = new byte[] { 0x00, 0x00, 0x00, 0x1b, 0x01, '@', 'E', 'J',
				'L', ' ', '1', '2', '8', '4', '.', '4', '\n',
				'@', 'E', 'J', 'L', ' ', ' ', ' ', ' ', ' ', '\n',
				0x1b, 0x40, 0x1b, 0x40, 0x1b, '(', 'R', 0x08, 0x00, 0x00,
				'R', 'E', 'M', 'O', 'T', 'E', '1', 'P', 'M',
				0x02, 0x00, 0x00, 0x00,
				'E', 'X', 0x06, 0x00, 0x00, 0x00, 0x00, 0x00,
				'-', 0x01, 'S', 'N', 0x1a, 0x00, 0x00,
				'@', (byte) 0xff, (byte) 0xff, (byte) 0xf4, 0x01, (byte) 0xc8,
				0x00, 0x01, 0x00,
				(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xae, 0x11, 'E', 'X', 0x06, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x25, 0x02,
				0x1b, 0x00, 0x00, 0x00,
				0x1b, '(', 'G', 0x01, 0x00, 0x01,
				0x1b, '(', 'U', 0x05, 0x00, 0x04, 0x04, 0x04, (byte) 0xa0, 0x05,
				0x1b, 'U', 0x00,
				0x1b, '(', 'i', 0x01, 0x00, 0x00,
				0x1b, '(', 'C', 0x04, 0x00, 'E', 0x01, 0x00, 0x00,
				0x1b, '(', 'S', 0x08, 0x00, (byte) 0xc4, 0x02, 0x00, 0x00,
				0x1b, 0x01, 0x00, 0x00,
				0x1b, '(', 'l', 0x04, 0x00, '1', 0x00, 0x00, 0x00,
				0x1b, '(', 'c', 0x08, 0x00, (byte) 0xec, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, 0x06, 0x01, 0x00, 0x00,
				0x1b, '(', 'D', 0x04, 0x00, 0x40, 0x38, 0x50, 0x28,
				0x1b, '(', 'm', 0x01, 0x00, 0x20,
				0x1b, '(', 'e', 0x02, 0x00, 0x00, 0x11,
				0x1b, '(', 'v', 0x04, 0x00, 0x29, 0x00, 0x00, 0x00 };

		// Closing block of 52 bytes; any index not assigned below stays zero.
		byte[] ffb = new byte[52];
		ffb[0] = 0x0c;
		ffb[1] = 0x1b;
		ffb[2] = '@';
		ffb[3] = 0x1b;
		ffb[4] = '(';
		ffb[5] = 'R';
		ffb[6] = (byte) 0x08;
		ffb[9] = 'R';
		ffb[10] = 'E';
		ffb[11] = 'M';
		ffb[12] = 'O';
		ffb[13] = 'T';
		ffb[14] = 'E';
		ffb[15] = '1';
		ffb[16] = 'L';
		ffb[17] = 'D';
		ffb[20] = 0x1b;

		ffb[24] = 0x1b;
		ffb[25] = '@';
		ffb[26] = 0x1b;
		ffb[27] = '(';
		ffb[28] = 'R';
		ffb[29] = (byte) 0x08;
		ffb[32] = 'R';
		ffb[33] = 'E';
		ffb[34] = 'M';
		ffb[35] = 'O';
		ffb[36] = 'T';
		ffb[37] = 'E';
		ffb[38] = '1';
		ffb[39] = 'L';
		ffb[40] = 'D';
		ffb[43] = 'J';
		ffb[44] = 'E';
		ffb[45] = 0x01;
		ffb[48] = 0x1b;

		// Reset here so chunks from an earlier page are not carried into this one.
		commandChunks = new ArrayList<byte[]>();
		totalLength = 0;

		if (blackPlane != null) {
			writeCyanPlane(0, blackPlane, w, h);
			// Clearing the plane after use means the next render starts with no planes, so a
			// colour is printed only if that render produced it.
			blackPlane = null;
		}

		if (cyanPlane != null) {
			writeCyanPlane(2, cyanPlane, w, h);
			cyanPlane = null;
		}

		if (magentaPlane != null) {
			writeCyanPlane(1, magentaPlane, w, h);
			magentaPlane = null;
		}

		if (yellowPlane != null) {
			writeCyanPlane(4, yellowPlane, w, h);
			yellowPlane = null;
		}

		commandChunks.add(ffb);

		totalLength += ffb.length;

		int k = 0;
		byte[] output = new byte[totalLength];

		for (Iterator iterator = commandChunks.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	private byte[] encodeDensityStrips(int[][] pixelData, int width,
			int borderwidth) {

		int rows = (borderwidth + 23) / 24;
		List<byte[]> buffers = new ArrayList<byte[]>();
		byte[] newline = new byte[] { (byte) 0x0a };
		byte[] reset = new byte[] { 0x1b, '2' };
		byte[] zeroLineSpacing = new byte[] { 0x1b, '3', 0x00 };

		byte[][] rtn = new byte[3][width];

		int buffersize = 0;

		buffers.add(zeroLineSpacing);
		buffersize += zeroLineSpacing.length;

		for (int row = 0; row < rows; row++) {
			for (int w = 0; w < width; w++) {
				rtn[0][w] = packBits(pixelData[row * 24][w],
						pixelData[row * 24 + 1][w], pixelData[row * 24 + 2][w],
						pixelData[row * 24 + 3][w], pixelData[row * 24 + 4][w],
						pixelData[row * 24 + 5][w], pixelData[row * 24 + 6][w],
						pixelData[row * 24 + 7][w]);

				rtn[1][w] = packBits(pixelData[row * 24 + 8][w],
						pixelData[row * 24 + 9][w],
						pixelData[row * 24 + 10][w],
						pixelData[row * 24 + 11][w],
						pixelData[row * 24 + 12][w],
						pixelData[row * 24 + 13][w],
						pixelData[row * 24 + 14][w],
						pixelData[row * 24 + 15][w]);

				rtn[2][w] = packBits(pixelData[row * 24 + 16][w],
						pixelData[row * 24 + 17][w],
						pixelData[row * 24 + 18][w],
						pixelData[row * 24 + 19][w],
						pixelData[row * 24 + 20][w],
						pixelData[row * 24 + 21][w],
						pixelData[row * 24 + 22][w],
						pixelData[row * 24 + 23][w]);
			}

			// Trailing blank columns are cut so data ends at the last inked column: a strip 384
			// wide with 100 blank at the right sends 284 columns, 852 data bytes, with width bytes
			// 28 and 1.
			int lw = width;
			int blank = countBlankColumns(rtn, 3, width);

			lw -= blank;

			if (lw == 0) {
				byte skipLines = (byte) 24;

				byte[] ff = new byte[] { 0x1b, 'J', skipLines };
				buffers.add(ff);

				buffersize += ff.length;
				continue;
			}

			byte[] command = new byte[] { 0x1b, '*', 0x21, (byte) (lw % 256),
					(byte) (lw / 256) };

			byte[] pcommand = flattenRows(rtn, 3, lw);

			if (pcommand == null) {
				continue;
			}

			buffers.add(command);
			buffers.add(pcommand);
			buffers.add(newline);

			buffersize += command.length;
			buffersize += pcommand.length;
			buffersize += newline.length;
		}

		buffers.add(reset);
		buffersize += reset.length;

		byte[] output = new byte[buffersize];

		int k = 0;

		for (Iterator<byte[]> iterator = buffers.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Packs two 4-bit levels per byte, left pixel in the high nibble, so a row of w pixels becomes
	 * w/2 bytes. The header and data both use fH = h/2 as the row count, with collimit and fH
	 * stored little-endian and the plane number in byte 2. Prefix e, header, data and a carriage
	 * return are appended to commandChunks with their lengths added to totalLength.
	 */
	private void writeMonoPlaneBlock(int planeNumber, int[][] plane, int w,
			int h) {
		ArrayList<byte[]> commands = commandChunks;
		int collimit = w / 2;
		byte[][] pb = new byte[h][collimit];

		int fH = h / 2;

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < collimit; x++) {
				// Example: levels 3 and 15 give 0x3F. A level above 15 would spill into the
				// neighbouring nibble; renderPrintData produces at most 15.
				pb[y][x] = (byte) (plane[y][x << 1] << 4 | (plane[y][(x << 1) + 1]));
			}
		}

		byte[] d = flattenTransposed(pb, fH, collimit);
		byte[] header = new byte[] { 27, 105, 0, 0, 2, 0, 0, 0, 0 };
		header[2] = (byte) planeNumber;

		header[5] = (byte) ((collimit) % 256);
		header[6] = (byte) ((collimit) / 256);
		header[7] = (byte) ((fH) % 256);
		header[8] = (byte) ((fH) / 256);

		byte[] ffc = new byte[] { '\r' };

		byte[] e = new byte[] { 27, 40, 36, 0x04, 0, -96, 0x07, 0, 0 };

		commands.add(e);
		totalLength += e.length;

		commands.add(header);
		commands.add(d);
		commands.add(ffc);

		totalLength += header.length;
		totalLength += d.length;
		totalLength += ffc.length;
	}

	/**
	 * Mode 8: same plane flow as encodeColorPage, but each plane goes through writeMonoPlaneBlock,
	 * fim, two copies of rd and ei are emitted before the planes, and ffb comes last.
	 */
	private byte[] encodeMonoPage(int w, int h) {
		byte[] fim = new byte[] { 0x00, 0x00, 0x00, 0x1b, 0x01, '@', 'E', 'J',
				'L', ' ', '1', '2', '8', '4', '.', '4', '\n',
				'@', 'E', 'J', 'L', ' ', ' ', ' ', ' ', ' ', '\n',
				0x1b, 0x40, 0x1b, 0x40, 0x1b, '(', 'R', 0x08, 0x00, 0x00,
				'R', 'E', 'M', 'O', 'T', 'E', '1', 'T', 'I', 0x08, 0x00, 0x00,
				0x07, (byte) 0xdf, 0x06, 0x08, 0x11, 0x39, 0x2e,
				'J', 'S', 0x04, 0x00, 0x00, 0x00, 0x00, 0x00,
				'J', 'H', 0x0c, 0x00, 0x00, 0x01, 0x60, (byte) 0xb8, 'y', 'B',
				'p', 'Z', (byte) 0xb6, 'V', (byte) 0xa0, 'W',
				'H', 'D', 0x03, 0x00, 0x00, 0x03, 0x02,
				0x1b, 0x00, 0x00, 0x00 };

		byte[] rd = new byte[32772];

		rd[0] = 0x1b;
		rd[1] = '(';
		rd[2] = 'd';
		rd[3] = (byte) 0xff;
		rd[4] = (byte) 0x7f;

		for (int i = 5; i < rd.length; i++) {
			rd[i] = 0x00;
		}

		byte[] ei = new byte[] { 0x00, 0x00, 0x00, 0x1b, 0x01, '@', 'E', 'J',
				'L', ' ', '1', '2', '8', '4', '.', '4', '\n',
				'@', 'E', 'J', 'L', ' ', ' ', ' ', ' ', ' ', '\n',
				0x1b, 0x40, 0x1b, 0x40, 0x1b, '(', 'R', 0x08, 0x00, 0x00,
				'R', 'E', 'M', 'O', 'T', 'E', '1', 'T', 'I', 0x08, 0x00, 0x00,
				0x07, (byte) 0xdf, 0x06, 0x08, 0x11, 0x39, 0x2e,
				'P', 'M', 0x02, 0x00, 0x00, 0x00,
				'D', 'P', 0x02, 0x00, 0x00, 0x00,
				'S', 'N', 0x01, 0x00, 0x00,
				'M', 'I', 0x04, 0x00, 0x00, 0x01, 0x00, 0x00,
				'U', 'S', 0x03, 0x00, 0x00, 0x00, 0x01,
				'U', 'S', 0x03, 0x00, 0x00, 0x01, 0x00,
				'U', 'S', 0x03, 0x00, 0x00, 0x02, 0x00,
				'U', 'S', 0x03, 0x00, 0x00, 0x05, 0x00,
				'F', 'P', 0x03, 0x00, 0x00, 0x00, 0x00,
				'P', 'P', 0x03, 0x00, 0x00, 0x01, (byte) 0xff,
				0x1b, 0x00, 0x00, 0x00,
				0x1b, '(', 'A', 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00,
				0x1b, '(', 'G', 0x01, 0x00, 0x01,
				0x1b, '(', 'U', 0x05, 0x00, 0x04, 0x04, 0x04, (byte) 0xa0, 0x05,
				0x1b, 'U', 0x00,
				0x1b, '(', 'i', 0x01, 0x00, 0x00,
				0x1b, '(', 'C', 0x04, 0x00, 0x71, 0x10, 0x00, 0x00,
				0x1b, '(', 'c', 0x08, 0x00, (byte) 0xf5, (byte) 0xfe,
				(byte) 0xff, (byte) 0xff, (byte) 0xfb, 0x10, 0x00, 0x00,
				0x1b, '(', 'S', 0x08, 0x00, (byte) 0xa0, 0x0b, 0x00, 0x00,
				0x71, 0x10, 0x00, 0x00,
				0x1b, '(', 'K', 0x02, 0x00, 0x00, 0x02,
				0x1b, '(', 'K', 0x02, 0x00, 0x01, 0x00,
				0x1b, '(', 'D', 0x04, 0x00, 0x40, 0x38, 0x78, 0x28,
				0x1b, '(', 'm', 0x01, 0x00, 0x21,
				0x1b, '(', 'e', 0x02, 0x00, 0x00, 0x10,
				0x1b, '(', 'v', 0x04, 0x00, (byte) 0x99, 0x03, 0x00, 0x00 };

		byte[] ffb = new byte[52];
		ffb[0] = 0x0c;
		ffb[1] = 0x1b;
		ffb[2] = '@';
		ffb[3] = 0x1b;
		ffb[4] = '(';
		ffb[5] = 'R';
		ffb[6] = (byte) 0x08;
		ffb[9] = 'R';
		ffb[10] = 'E';
		ffb[11] = 'M';
		ffb[12] = 'O';
		ffb[13] = 'T';
		ffb[14] = 'E';
		ffb[15] = '1';
		ffb[16] = 'L';
		ffb[17] = 'D';

		ffb[20] = 0x1b;

		ffb[24] = 0x1b;
		ffb[25] = '@';
		ffb[26] = 0x1b;
		ffb[27] = '(';
		ffb[28] = 'R';
		ffb[29] = (byte) 0x08;
		ffb[32] = 'R';
		ffb[33] = 'E';
		ffb[34] = 'M';
		ffb[35] = 'O';
		ffb[36] = 'T';
		ffb[37] = 'E';
		ffb[38] = '1';
		ffb[39] = 'L';
		ffb[40] = 'D';

		ffb[43] = 'J';
		ffb[44] = 'E';
		ffb[45] = 0x01;

		ffb[48] = 0x1b;

		commandChunks = new ArrayList<byte[]>();
		totalLength = 0;

		commandChunks.add(fim);
		commandChunks.add(rd);
		commandChunks.add(rd);

		commandChunks.add(ei);

		// Counted together because all four chunks are added just above; rd is added twice, so its
		// length is counted twice.
		totalLength += fim.length + rd.length + rd.length + ei.length;
		if (blackPlane != null) {
			writeMonoPlaneBlock(0, blackPlane, w, h);
			blackPlane = null;
		}

		if (cyanPlane != null) {
			writeMonoPlaneBlock(2, cyanPlane, w, h);
			cyanPlane = null;
		}

		if (magentaPlane != null) {
			writeMonoPlaneBlock(1, magentaPlane, w, h);
			magentaPlane = null;
		}

		if (yellowPlane != null) {
			writeMonoPlaneBlock(4, yellowPlane, w, h);
			yellowPlane = null;
		}

		commandChunks.add(ffb);
		totalLength += ffb.length;

		int k = 0;
		byte[] output = new byte[totalLength];

		for (Iterator<byte[]> iterator = commandChunks.iterator(); iterator
				.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Mode 2: encodes the 1/0 grid as strips 8 pixels tall, one byte per column. Each inked strip
	 * sends a 5-byte command with mode 0x01 and the trimmed width, the column bytes and ff; blank
	 * strips send only ff. Output starts with selectModeAndDensity and ends with reset and a
	 * newline.
	 */
	private byte[] encodeMonoStrips(int[][] pixelData, int width,
			int borderwidth) {

		// Rounds the height up to whole 8-row strips; row*8+7 stays inside pixelData because its
		// rows are padded to a multiple of 24.
		int rows = (borderwidth + 7) / 8;
		List<byte[]> buffers = new ArrayList<byte[]>();
		// Sent after every strip, blank or not: a zero byte followed by a 0x1b 'J' feed of 15.
		byte[] ff = new byte[] { (byte) 0x00, 0x1b, 'J', 0x0f };
		byte[] newline = new byte[] { (byte) 0x0a };
		byte[] selectModeAndDensity = new byte[] { 0x1b, 'U', 0x01 };
		byte[] y = new byte[] { 0x1b, '3', 0x00 };

		byte[] reset = new byte[] { 0x1b, '2' };

		byte[][] rtn = new byte[1][width];

		int buffersize = 0;

		buffers.add(selectModeAndDensity);
		buffersize += selectModeAndDensity.length;

		for (int row = 0; row < rows; row++) {
			for (int w = 0; w < width; w++) {
				rtn[0][w] = packBits(pixelData[row * 8][w],
						pixelData[row * 8 + 1][w], pixelData[row * 8 + 2][w],
						pixelData[row * 8 + 3][w], pixelData[row * 8 + 4][w],
						pixelData[row * 8 + 5][w], pixelData[row * 8 + 6][w],
						pixelData[row * 8 + 7][w]);
			}

			int lw = width;
			int blank = countBlankColumns(rtn, 1, width);

			lw -= blank;

			if (lw == 0) {
				buffers.add(ff);
				buffersize += ff.length;
				continue;
			}

			byte[] command = new byte[] { 27, '*', 0x01, (byte) (lw % 256),
					(byte) (lw / 256) };

			byte[] pcommand = flattenRows(rtn, 1, lw);

			if (pcommand == null) {
				continue;
			}

			buffers.add(command);
			buffers.add(pcommand);
			buffers.add(ff);

			buffersize += command.length;
			buffersize += pcommand.length;
			buffersize += ff.length;
		}

		buffers.add(reset);
		buffersize += reset.length;
		buffers.add(newline);
		buffersize += newline.length;

		byte[] output = new byte[buffersize];

		int k = 0;

		for (Iterator<byte[]> iterator = buffers.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Default mode: packs each row into bytes of eight pixels, leftmost pixel in the high bit, and
	 * sends them as text. Packed values are placed in pc at y*width/8 + x, passed to
	 * PdfPageDrawer.encodeValues, and appended to an EG prefix giving bytes per row, height and
	 * two zeros, ending with CR LF. Each group reads column j+7, so rows need at least wbytes*8
	 * columns.
	 */
	private static byte[] encodeHexText(int[][] pixelData, int width, int borderheight) {
		// Bytes per row rounded up: width 100 gives 13.
		int wbytes = ((width + 7) / 8);
		Integer[][] pb = new Integer[borderheight][wbytes];
		Integer[] pc = new Integer[borderheight * width / 8];

		for (int y = 0; y < borderheight; y++) {
			for (int x = 0; x < wbytes; x++) {
				int j = x << 3;

				pb[y][x] = (pixelData[y][j + 0] << 7)
						| (pixelData[y][j + 1] << 6)
						| (pixelData[y][j + 2] << 5)
						| (pixelData[y][j + 3] << 4)
						| (pixelData[y][j + 4] << 3)
						| (pixelData[y][j + 5] << 2)
						| (pixelData[y][j + 6] << 1) | pixelData[y][j + 7];

				pc[(y * width / 8) + x] = pb[y][x];
			}
		}

		String prefix = "EG " + wbytes + " " + borderheight + " 0 0 ";

		prefix += PdfPageDrawer.encodeValues(pc);
		prefix += " \r\n";
		Log.d("string mes", prefix);
		return prefix.getBytes();
	}

	/**
	 * Mode 3: packs rows into bytes high bit first and inverts each, so an inked pixel becomes a 0
	 * bit. The text header is GW with origin 0,0, bytes per row and row count, followed by the raw
	 * bytes and CR LF. d has row stride width/8, which equals bytes per row when width is a
	 * multiple of 8.
	 */
	private byte[] encodeGwBitmap(int[][] pixelData, int width,
			int borderheight) {
		byte[][] pb = new byte[borderheight][(width + 7) / 8];
		int l = (width * borderheight / 8);
		byte[] d = new byte[l];
		ArrayList<byte[]> list = new ArrayList<byte[]>();

		for (int y = 0; y < borderheight; y++) {
			for (int x = 0; x < (width + 7) / 8; x++) {
				int j = x << 3;
				pb[y][x] = packBits(pixelData[y][j + 0], pixelData[y][j + 1],
						pixelData[y][j + 2], pixelData[y][j + 3],
						pixelData[y][j + 4], pixelData[y][j + 5],
						pixelData[y][j + 6], pixelData[y][j + 7]);
				// Example: pixels 1,1,0,0,0,0,0,0 pack to 0xC0 and are stored as 0x3F.
				d[y * width / 8 + x] = (byte) ~pb[y][x];
			}
		}

		String prefix = "GW" + "0,0," + (width + 7) / 8 + "," + borderheight
				+ ",";
		byte[] crlf = new byte[] { '\r', '\n' };

		list.add(prefix.getBytes());
		list.add(d);
		list.add(crlf);

		int buffersize = 0;

		// The size is prefix plus CR LF plus data, matching the three chunks in list.
		buffersize += prefix.getBytes().length;
		buffersize += crlf.length;
		buffersize += l;

		int k = 0;
		byte[] output = new byte[buffersize];

		for (Iterator<byte[]> iterator = list.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Mode 4: same packing and inversion as encodeGwBitmap, under a text header BITMAP 0,0, bytes
	 * per row, height and 1, followed by the data and CR LF.
	 */
	private byte[] encodeBitmapCommand(int[][] pixelData, int width,
			int borderheight) {
		byte[][] pb = new byte[borderheight][(width + 7) / 8];
		int l = (width * borderheight / 8);
		byte[] d = new byte[l];
		ArrayList<byte[]> list = new ArrayList<byte[]>();

		for (int y = 0; y < borderheight; y++) {
			for (int x = 0; x < (width + 7) / 8; x++) {
				int j = x << 3;
				pb[y][x] = packBits(pixelData[y][j + 0], pixelData[y][j + 1],
						pixelData[y][j + 2], pixelData[y][j + 3],
						pixelData[y][j + 4], pixelData[y][j + 5],
						pixelData[y][j + 6], pixelData[y][j + 7]);
				d[y * width / 8 + x] = (byte) ~pb[y][x];
			}
		}

		String prefix = "BITMAP " + "0,0," + (width + 7) / 8 + ","
				+ borderheight + ",1,";
		byte[] crlf = new byte[] { '\r', '\n' };

		list.add(prefix.getBytes());
		list.add(d);
		list.add(crlf);

		int buffersize = 0;

		buffersize += prefix.getBytes().length;
		buffersize += crlf.length;
		buffersize += l;

		int k = 0;
		byte[] output = new byte[buffersize];

		for (Iterator<byte[]> iterator = list.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Mode 5: encodes 24-row strips like encodeDensityStrips, but trims both ends of each strip,
	 * sends a horizontal offset before the image, and batches vertical feeds. bb opens the job,
	 * and a second bb closes it after a form feed. nml holds the number of lines to feed before
	 * the next inked strip.
	 */
	private byte[] encodeEscStrips(int[][] pixelData, int width,
			int borderheight) {
		int nm = 24;
		byte[] r = new byte[] { '\r' };
		byte[] bb;
		bb = new byte[] { 27, 29, 30, 6, 1, 1, 27, 29, 31, 27, 64, 27, 116, 1,
				27, 54, 27, 82, (byte) 0, 27, 114, (byte) 0, 27, 25, 48, 27,
				50, 27, 67, 70, 13, 13 };

		// Starting at one strip height means the first inked strip is preceded by a 24-line feed;
		// each inked strip resets nml to 24 for the next.
		int nml = nm;

		int rfg = (borderheight + 23) / nm;
		List<byte[]> fd = new ArrayList<byte[]>();

		byte[][] pb = new byte[3][width];

		int fdlength = 0;
		fd.add(bb);
		fdlength += bb.length;

		for (int row = 0; row < rfg; row++) {
			for (int w = 0; w < width; w++) {
				pb[0][w] = packBits(pixelData[row * nm][w],
						pixelData[row * nm + 1][w],
						pixelData[row * nm + 2][w],
						pixelData[row * nm + 3][w],
						pixelData[row * nm + 4][w],
						pixelData[row * nm + 5][w],
						pixelData[row * nm + 6][w],
						pixelData[row * nm + 7][w]);
				pb[1][w] = packBits(pixelData[row * nm + 8][w],
						pixelData[row * nm + 9][w],
						pixelData[row * nm + 10][w],
						pixelData[row * nm + 11][w],
						pixelData[row * nm + 12][w],
						pixelData[row * nm + 13][w],
						pixelData[row * nm + 14][w],
						pixelData[row * nm + 15][w]);
				pb[2][w] = packBits(pixelData[row * nm + 16][w],
						pixelData[row * nm + 17][w],
						pixelData[row * nm + 18][w],
						pixelData[row * nm + 19][w],
						pixelData[row * nm + 20][w],
						pixelData[row * nm + 21][w],
						pixelData[row * nm + 22][w],
						pixelData[row * nm + 23][w]);
			}

			int lw = width;
			int blank = countBlankColumns(pb, 3, width);

			lw -= blank;

			if (lw == 0) {
				// blank strip: only accumulate the paper feed
				nml += nm;
				continue;
			}

			// feed the accumulated lines, at most 255 per command
			while (true) {
				byte skipLines = (nml > 255) ? (byte) 255 : (byte) nml;

				byte[] ff = new byte[] { 0x1b, 'J', skipLines };
				fd.add(ff);

				fdlength += ff.length;

				if (nml <= 255) {
					break;
				}

				// Example: after 24 blank strips nml is 600, which emits feeds of 255, 255 and 90.
				nml -= 255;
			}

			// Example: first ink at column 5 gives a count of 6, pax becomes 4, the offset sent is
			// 2, and columns 4 up to lw-1 are sent.
			int pax = countLeadingBlankColumns(pb, 3, width);

			if (pax >= 2) {
				pax -= 2;
			}

			// sh joins the offset command, with pax/2 little-endian in bytes 2-3, and the image
			// command with mode 39, whose column count lw-pax is filled in below.
			byte[] sh = new byte[] { 27, '$', (byte) ((pax / 2) % 256),
					(byte) ((pax / 2) / 256), 27, '*', 39, 0x00, 0x00 };

			sh[7] = (byte) ((lw - pax) % 256);
			sh[8] = (byte) ((lw - pax) / 256);

			// Three bytes per column from pax, giving 3*(lw-pax) bytes.
			byte[] pcommand = sliceColumns(pb, 3, lw, pax);

			if (pcommand != null) {
				fd.add(sh);
				fd.add(pcommand);

				fd.add(r);

				fdlength += sh.length;
				fdlength += pcommand.length;
				fdlength += r.length;
			}

			nml = nm;
		}

		// A trailing carriage return is dropped when it is the last chunk; its byte was already
		// counted, so it pays for the 0x0c added next. Otherwise one byte is added for the 0x0c.
		if (fd.get(fd.size() - 1) == r) {
			fd.remove(fd.size() - 1);
		} else {
			fdlength += 1;
		}

		fd.add(new byte[] { 0x0c });

		bb = new byte[] { 27, 64, 27, 29, 30, 6, 1, 0x00, 27, 29, 31 };

		fd.add(bb);

		int k = 0;
		// The closing bb was never added to fdlength, so its length is added here.
		byte[] output = new byte[fdlength + bb.length];

		for (Iterator<byte[]> iterator = fd.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Mode 6: 8-row strips, one byte per column. Each inked strip is sent as 0x1b 'K' with the
	 * trimmed width low byte first, the data and a line feed; blank strips feed 8 lines with 0x1b
	 * 'J'. A 0x1b '1' command with 0 comes first and with 6 last.
	 */
	private byte[] encodeEscBitImage(int[][] pixelData, int width,
			int borderheight) {
		byte[] r = new byte[] { '\n' };
		byte p = (byte) 0;

		List<byte[]> fd = new ArrayList<byte[]>();

		byte[][] pb = new byte[1][width];

		int rops = (borderheight + 7) / 8;

		int fdlength = 0;
		fd.add(new byte[] { 27, '1', 0x00 });

		fdlength += 3;

		for (int row = 0; row < rops; row++) {

			for (int w = 0; w < width; w++) {
				pb[p][w] = packBits(pixelData[row * 8][w], pixelData[row * 8 + 1][w],
						pixelData[row * 8 + 2][w], pixelData[row * 8 + 3][w],
						pixelData[row * 8 + 4][w], pixelData[row * 8 + 5][w],
						pixelData[row * 8 + 6][w], pixelData[row * 8 + 7][w]);
			}

			int lw = width;
			int blank = countBlankColumns(pb, 1, width);

			lw -= blank;

			if (lw == 0) {
				byte skipLines = 8;

				byte[] ff = new byte[] { 0x1b, 'J', skipLines };
				fd.add(ff);

				fdlength += ff.length;

				continue;
			}

			byte[] sh = new byte[] { 27, 'K', 0x00, 0x00 };

			sh[2] = (byte) (lw % 256);
			sh[3] = (byte) (lw / 256);

			byte[] pcommand = flattenRows(pb, 1, lw);

			if (pcommand == null) {
				continue;
			}

			fd.add(sh);
			fd.add(pcommand);

			fd.add(r);

			fdlength += sh.length;
			fdlength += pcommand.length;
			fdlength += r.length;

		}

		fd.add(new byte[] { 0x1b, '1', 6 });
		fdlength += 3;

		int k = 0;
		byte[] output = new byte[fdlength];

		for (Iterator<byte[]> iterator = fd.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();

			for (int i = 0; i < buffer.length; i++) {
				output[k++] = buffer[i];
			}
		}

		return output;
	}

	/**
	 * Rotates bitmap by rotationMatrix, scales it when either factor is not 1, converts the pixels
	 * for imode and returns the encoder's bytes: 1 density strips, 2 mono strips, 3 GW, 4 BITMAP,
	 * 5 offset strips, 6 8-row bit image, 7 colour page, 8 mono page.
	 */
	public final byte[] renderPrintData(int imode) {
		transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), rotationMatrix, true);

		int w0 = transformedBitmap.getWidth();
		int h0 = transformedBitmap.getHeight();

		// Scaling follows rotation, so scaleX applies to the rotated width.
		if (scaleX != 1.0f || scaleY != 1.0f) {
			Matrix scaleMatrix = new Matrix();

			scaleMatrix.postScale(scaleX, scaleY);

			transformedBitmap = Bitmap.createBitmap(transformedBitmap, 0, 0,
					w0, h0, scaleMatrix, true);
		}

		Bitmap dataout = transformedBitmap;

		if (dataout != null) {
			int height = dataout.getHeight();
			int width = dataout.getWidth();
			int[][] pixelData = null;
			// Number of 24-row strips. pixelData and the planes get shades*24 rows, so strip
			// encoders can read whole strips past the image bottom, where the padding stays 0.
			int shades = (height + 23) / 24;

			if (imode != 7 && imode != 8) {
				// rows padded to a multiple of 24 for the strip encoders
				pixelData = new int[shades * 24][width];

				for (int i = 0; i < width; i++) {
					for (int j = 0; j < height; j++) {
						int rgb = dataout.getPixel(i, j);
						int blue = rgb & 0x000000FF;
						int green = (rgb >> 8) & 0x000000FF;
						int red = (rgb >> 16) & 0x000000FF;

						// Weighted brightness. The weights sum to 1.01, so white gives about 257
						// and black 0; any value up to 195 counts as ink (1).
						double value = (red * 0.06) + (green * 0.77)
								+ (blue * 0.18);
						pixelData[j][i] = (int) value <= 195 ? 1 : 0;
					}
				}

			} else {
				if (imode == 7) {
					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							int rgb = dataout.getPixel(x, y);

							// Inverting the channels gives cyan, magenta and yellow amounts in
							// 0..1; black3 is their minimum, and the rest is rescaled against 1 -
							// black3.
							int blue = 255 - (rgb & 0x000000FF);
							int green = 255 - ((rgb >> 8) & 0x000000FF);
							int red = 255 - ((rgb >> 16) & 0x000000FF);

							double cyan = red / 255d;
							double magenta = green / 255d;
							double yellow = blue / 255d;

							double black3 = Math.min(Math.min(cyan, magenta),
									yellow);
							double d0 = 1;
							double cyan2;
							double magenta2;
							double yellow2;

							// A pure black pixel has black3 equal to 1; zeroing the colours avoids
							// a division by zero there.
							if (d0 == black3) {
								cyan2 = 0f;
								magenta2 = 0f;
								yellow2 = 0f;
							} else {
								cyan2 = (cyan - black3) / (d0 - black3);
								magenta2 = (magenta - black3) / (d0 - black3);
								yellow2 = (yellow - black3) / (d0 - black3);
							}

							// Levels run 0 to 6; colours round but black truncates. Example: rgb
							// 64,128,255 gives cyan 0.749, magenta 0.498, yellow 0 and black3 0,
							// so levels 4, 3, 0, 0.
							int vw1 = (int) Math.round(cyan2 * 6.0);
							int vw2 = (int) Math.round(magenta2 * 6.0);
							int vw4 = (int) Math.round(yellow2 * 6.0);
							int vw8 = (int) (black3 * 6.0);

							// Levels above 3 are recoded as 3 in the low two bits plus the excess
							// in bits 2-3: 4 becomes 7, 5 becomes 11 and 6 becomes 15.
							if (vw1 > 3) {
								vw1 -= 3;
								vw1 = 3 | vw1 << 2;
							}

							if (vw2 > 3) {
								vw2 -= 3;
								vw2 = 3 | vw2 << 2;
							}

							if (vw4 > 3) {
								vw4 -= 3;
								vw4 = 3 | vw4 << 2;
							}

							if (vw8 > 3) {
								vw8 -= 3;
								vw8 = 3 | vw8 << 2;
							}

							// A plane is allocated only on its first nonzero level, so a colour
							// absent from the page leaves its field null and the page encoder
							// skips it.
							if (vw1 != 0) {
								if (cyanPlane == null) {
									cyanPlane = new int[shades * 24][width];
								}

								cyanPlane[y][x] = vw1;
							}

							if (vw2 != 0) {
								if (magentaPlane == null) {
									magentaPlane = new int[shades * 24][width];
								}

								magentaPlane[y][x] = vw2;
							}

							if (vw4 != 0) {
								if (yellowPlane == null) {
									yellowPlane = new int[shades * 24][width];
								}

								yellowPlane[y][x] = vw4;
							}

							if (vw8 != 0) {
								if (blackPlane == null) {
									blackPlane = new int[shades * 24][width];
								}

								blackPlane[y][x] = vw8;
							}

						}
					}

				}

				else {

					// Same conversion as mode 7; the two modes differ only in which page encoder
					// consumes the planes.
					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							int rgb = dataout.getPixel(x, y);

							int blue = 255 - (rgb & 0x000000FF);
							int green = 255 - ((rgb >> 8) & 0x000000FF);
							int red = 255 - ((rgb >> 16) & 0x000000FF);

							double cyan = red / 255d;
							double magenta = green / 255d;
							double yellow = blue / 255d;

							double black3 = Math.min(Math.min(cyan, magenta),
									yellow);
							double d0 = 1;
							double cyan2;
							double magenta2;
							double yellow2;

							if (d0 == black3) {
								cyan2 = 0f;
								magenta2 = 0f;
								yellow2 = 0f;
							} else {
								cyan2 = (cyan - black3) / (d0 - black3);
								magenta2 = (magenta - black3) / (d0 - black3);
								yellow2 = (yellow - black3) / (d0 - black3);
							}

							int vw1 = (int) Math.round(cyan2 * 6.0);
							int vw2 = (int) Math.round(magenta2 * 6.0);
							int vw4 = (int) Math.round(yellow2 * 6.0);
							int vw8 = (int) (black3 * 6.0);

							if (vw1 > 3) {
								vw1 -= 3;
								vw1 = 3 | vw1 << 2;
							}

							if (vw2 > 3) {
								vw2 -= 3;
								vw2 = 3 | vw2 << 2;
							}

							if (vw4 > 3) {
								vw4 -= 3;
								vw4 = 3 | vw4 << 2;
							}

							if (vw8 > 3) {
								vw8 -= 3;
								vw8 = 3 | vw8 << 2;
							}

							if (vw1 != 0) {
								if (cyanPlane == null) {
									cyanPlane = new int[shades * 24][width];
								}

								cyanPlane[y][x] = vw1;
							}

							if (vw2 != 0) {
								if (magentaPlane == null) {
									magentaPlane = new int[shades * 24][width];
								}

								magentaPlane[y][x] = vw2;
							}

							if (vw4 != 0) {
								if (yellowPlane == null) {
									yellowPlane = new int[shades * 24][width];
								}

								yellowPlane[y][x] = vw4;
							}

							if (vw8 != 0) {
								if (blackPlane == null) {
									blackPlane = new int[shades * 24][width];
								}

								blackPlane[y][x] = vw8;
							}

						}
					}

				}

			}

			byte[] bytesData = null;

			if (imode == 1) {
				bytesData = encodeDensityStrips(pixelData, width, height);
			} else if (imode == 2) {
				bytesData = encodeMonoStrips(pixelData, width, height);
			} else if (imode == 3) {
				bytesData = encodeGwBitmap(pixelData, width, height);
			} else if (imode == 4) {
				bytesData = encodeBitmapCommand(pixelData, width, height);
			} else if (imode == 5) {
				bytesData = encodeEscStrips(pixelData, width, height);
			} else if (imode == 6) {
				bytesData = encodeEscBitImage(pixelData, width, height);
			} else if (imode == 7) {
				bytesData = encodeColorPage(width, height);
			} else if (imode == 8) {
				bytesData = encodeMonoPage(width, height);
			} else {
				// Any mode other than 1 through 8 falls through to the hex text encoder.
				bytesData = encodeHexText(pixelData, width, height);
			}

			return bytesData;
		}

		// Reached only if the transformed bitmap is null.
		return null;
	}

	/**
	 * Creates the surface at the already padded size in ARGB_4444 with a canvas bound to it;
	 * rotationMatrix starts null.
	 */
	private PrinterBitmap(int w, int h, float scaleBitmapForX,
			float scaleBitmapForY) {
		this.width = w;
		this.height = h;
		this.scaleX = scaleBitmapForX;
		this.scaleY = scaleBitmapForY;

		bitmap = Bitmap.createBitmap(this.width, this.height,
				Bitmap.Config.ARGB_4444);

		canvas = new Canvas(bitmap);
	}

	/**
	 * Replaces any earlier rotation with one of the angle's degrees, which renderPrintData applies
	 * through createBitmap. obtain clears the matrix, so this must follow obtain for each page.
	 * Always returns true.
	 */
	public final boolean setRotation(RotateAngle angle) {
		rotationMatrix = new Matrix();
		Log.d("REGOLIB", "Rotate angle: " + angle.getDegrees());
		rotationMatrix.postRotate(angle.getDegrees());
		return true;
	}

	/**
	 * Maps a coordinate in the scaled output back to bitmap pixels by dividing by scaleX and
	 * truncating: 101 with a scale of 2 gives 50.
	 */
	public final int toBitmapX(float scaledX) {
		int ibrx = (int) (scaledX / scaleX);

		return ibrx;
	}

	/**
	 * Same mapping for the vertical axis, using scaleY.
	 */
	public final int toBitmapY(float scaledY) {
		int ibry = (int) (scaledY / scaleY);

		return ibry;
	}

	/**
	 * Returns the shared instance for a page of w by h, rounding both up to multiples of 24 so
	 * strip encoders see whole strips: 100 becomes 120. The instance is rebuilt when the padded
	 * size differs and reused otherwise. The surface is then cleared to white and the rotation
	 * removed, so each page starts blank and unrotated.
	 */
	public static PrinterBitmap obtain(int w, int h, float scaleBitmapForX,
			float scaleBitmapForY) {
		int bitmapWidth = ((w + 23) / 24) * 24;
		int bitmapHeight = ((h + 23) / 24) * 24;

		if (instance == null) {
			instance = new PrinterBitmap(bitmapWidth, bitmapHeight,
					scaleBitmapForX, scaleBitmapForY);
		} else {
			if (bitmapWidth != instance.width || bitmapHeight != instance.height) {
				instance = new PrinterBitmap(bitmapWidth, bitmapHeight,
						scaleBitmapForX, scaleBitmapForY);
			}
		}

		instance.canvas.drawColor(android.R.color.white);

		{
			PrinterBitmap p = instance;
			int w0 = instance.width;
			int h0 = instance.height;
			{
				Paint defaultPaint = new Paint();

				defaultPaint.setStrokeWidth(1);
				defaultPaint.setColor(Color.WHITE);
				defaultPaint.setStyle(Paint.Style.FILL);
				RectF rect = new RectF();
				rect.left = 0;
				rect.top = 0;
				rect.right = w0;
				rect.bottom = h0;

				// Filling a full-size rectangle through the shared path paints the whole surface
				// white; resetting the path afterwards leaves it empty for callers.
				p.path.addRect(rect, Path.Direction.CCW);
				p.canvas.drawPath(p.path, defaultPaint);
				p.path.reset();
			}
		}

		instance.rotationMatrix = null;

		return instance;
	}

}
