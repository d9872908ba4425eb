package rego.printlib.export;

/**
 * Barcode symbologies; the 1D ones are numbered as the printers' GS k command numbers them.
 */
public enum BarcodeType {

	BT_UPCA(0),
	BT_UPCE(1),
	BT_EAN13(2),
	BT_EAN8(3),
	BT_CODE39(4),
	BT_ITF(5),
	BT_CODABAR(6),
	BT_CODE93(7),
	BT_CODE128(8),
	BT_PDF417(9),
	BT_DATAMATIC(10),
	BT_QRCODE(11);

	private int value;

	BarcodeType(int value) {
		this.value = value;
	}

	/**
	 * Any value without a type of its own gives BT_QRCODE.
	 */
	public static BarcodeType fromValue(int value) {
		for (BarcodeType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return BT_QRCODE;
	}
}
