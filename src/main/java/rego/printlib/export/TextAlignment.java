/*
 * Horizontal text alignment; the constructor drops its code, so fromValue alone maps 0 to 2,
 * returning null otherwise.
 */
package rego.printlib.export;

public enum TextAlignment {

	AT_LEFT(0),
	AT_CENTER(1),
	AT_RIGHT(2);

	TextAlignment(int value) {
	}

	public static TextAlignment fromValue(int value) {
		switch (value) {
			case 0:
				return AT_LEFT;
			case 1:
				return AT_CENTER;
			case 2:
				return AT_RIGHT;
			default:
				return null;
		}
	}

}
