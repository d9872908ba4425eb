/*
 * Vertical text alignment; the constructor drops its code, so fromValue alone maps 0 to 2,
 * returning null otherwise.
 */
package rego.printlib.export;

public enum VerticalAlign {

	VT_TOP(0),
	VT_MIDDLE(1),
	VT_BOTTOM(2);

	VerticalAlign(int value) {
	}

	public static VerticalAlign fromValue(int value) {
		switch (value) {
			case 0:
				return VT_TOP;
			case 1:
				return VT_MIDDLE;
			case 2:
				return VT_BOTTOM;
			default:
				return null;
		}
	}
}
