/*
 * Quarter-turn label rotations, each keeping its angle in degrees; fromDegrees maps 0, 90, 180 and
 * 270 back to a constant and turns any other value into RA_0.
 */
package rego.printlib.export;

public enum RotateAngle {
	RA_0(0),
	RA_90(90),
	RA_180(180),
	RA_270(270);

	private int degrees;

	RotateAngle(int degrees) {
		this.degrees = degrees;
	}

	public static RotateAngle fromDegrees(int degrees) {
		switch (degrees) {
			case 0:
			default:
				return RA_0;
			case 90:
				return RA_90;
			case 180:
				return RA_180;
			case 270:
				return RA_270;
		}
	}

	public final int getDegrees() {
		return this.degrees;
	}
}
