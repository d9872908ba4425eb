/*
 * Formatting and file checks for receipt printing: centring text with left padding for a line
 * width, a variant keyed on printer model, and tests of a logo bitmap file's existence and size.
 */
package com.welmevan.ubsService.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class Util {

	// Pads the text with leading spaces so that it is centred
	// in a print line of the given width.
	public static String getCenterText(String str, int charInLine) {
		int len = str.length();
		String newStr = "";
		if (len >= charInLine) {
			return str;
		}
		// The subtraction is integer division before widening, so width 32 and length 9 give 11
		// spaces; only the left side is padded.
		double a = (charInLine - len) / 2;
		for (int i = 0; i < a; i++) {
			newStr += " ";
		}
		newStr += str;
		return newStr;
	}

	public static String getCenterText(String model, String str, int charInLine) {

		String newStr = "";

		// Only the two model strings below are handled; any other model returns str with no
		// padding.
		if (model.equals("INCUBE N3T-2I")) {
			int len = str.length();
			if (len >= charInLine) {
				return str;
			}
			double a = (charInLine - len) / 2;
			for (int i = 0; i < a; i++) {
				newStr += " ";
			}
			newStr += str;
			return newStr;
		} else if (model.equals("INCUBE N3T-3I")) {
			int len = str.length();
			// the 3 inch printer fits one and a half times the characters per line
			double wideCharInLine = charInLine * 1.5;
			if (len >= wideCharInLine) {
				return str;
			}
			// Here the division is in floating point and the loop runs while i < a, so a half
			// rounds up: width 32 becomes 48.0, and length 9 gives 19.5, hence 20 spaces.
			double a = (wideCharInLine - len) / 2.0;
			for (int i = 0; i < a; i++) {
				newStr += " ";
			}
			newStr += str;
			return newStr;
		}
		return str;
	}

	public static boolean isLogoFileExists(String fileUri) {
		// Any existing path counts, a directory included.
		File logofile = new File(fileUri);
		if (logofile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the 14-byte BMP file header and then the 40-byte info header; width and height are the
	 * little-endian ints at offsets 4 and 8 of the info header.
	 */
	public static boolean isLogoFileValid(FileInputStream is) throws Exception {
		DataInputStream dis = new DataInputStream(is);

		byte[] bmpHeader = new byte[14];
		dis.read(bmpHeader, 0, 14);
		byte[] bmpInfo = new byte[40];
		dis.read(bmpInfo, 0, 40);

		int bmpWidth = (int)(bmpInfo[4] & 0xFF | (bmpInfo[5] & 0xFF) << 8 | (bmpInfo[6] & 0xFF) << 16 | (bmpInfo[7] & 0xFF) << 24);
		int bmpHeight = (int)(bmpInfo[8] & 0xFF | (bmpInfo[9] & 0xFF) << 8 | (bmpInfo[10] & 0xFF) << 16 | (bmpInfo[11] & 0xFF) << 24);
		// Size in bytes at one bit per pixel; e.g. 384 by 400 gives 19200, under 21000, so the
		// logo is accepted.
		int dataSize = bmpWidth * bmpHeight/8;
		if(dataSize>=21000) {
			return false;
		} else {
			return true;
		}
	}
}
