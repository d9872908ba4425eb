package com.welmevan.ubsService.component.printing;

import java.util.ArrayList;
import java.util.Arrays;

import rego.printlib.export.TemplateMode;
import rego.printlib.export.regoPrinter;

/**
 * The Bluetooth receipt printer, reached through the rego print library. Every call returns 0
 * when it worked.
 */
public class ZQPrinter {

	/**
	 * One byte per character, so text already mapped to the printer's code page (as
	 * ArabicTextAlignment does) keeps its bytes.
	 */
	private static final String ENCODING = "ISO-8859-1";

	private regoPrinter printer;

	// The library's session handle; 0 while not connected.
	private int deviceId = 0;

	public ZQPrinter() {
		// Only the library's USB port needs a context.
		printer = new regoPrinter(null);
	}

	/**
	 * address is the printer's Bluetooth name or address; an empty one takes the first paired
	 * device. A session still open from before is closed first.
	 */
	public int Connect(String address) {
		Disconnect();
		String name = address;
		if (address.length() == 0) {
			ArrayList paired = printer.CON_GetWirelessDevices(0);
			if (paired.isEmpty()) {
				return -1;
			}
			// each entry is "name,address;"
			String entry = (String) paired.get(0);
			name = entry.substring(0, entry.lastIndexOf(','));
			address = entry.substring(entry.lastIndexOf(',') + 1, entry.length() - 1);
		}
		deviceId = printer.CON_ConnectDevices(name, address, 0);
		return (deviceId != 0) ? 0 : -1;
	}

	public int Disconnect() {
		if (deviceId == 0) {
			return 0;
		}
		int closed = printer.CON_CloseDevices(deviceId);
		deviceId = 0;
		return (closed == 1) ? 0 : -1;
	}

	/**
	 * alignment: 0 left, 1 centre, 2 right. attribute: 2 bold, 4 underlined. textSize: the
	 * printer's character size, 16 double width, 1 double height, 0 normal.
	 */
	public int PrintText(String text, int alignment, int attribute, int textSize) {
		printer.CON_PageStart(deviceId, false, 0, 0);
		printer.ASCII_CtrlAlignType(deviceId, alignment);
		// the command name, an unused codepage entry, then bold, underline and size
		ArrayList style = new ArrayList();
		style.add("style");
		style.add("");
		style.add((attribute & 2) >> 1);
		style.add((attribute & 4) >> 2);
		style.add(textSize);
		printer.ASCII_PrintInterface(deviceId, style);
		printer.ASCII_PrintString(deviceId, 0, 0, 0, 0, text, ENCODING);
		return pageEnd();
	}

	/**
	 * Sends the bytes to the printer as they are.
	 */
	public int SendCommandData(byte[] data, int offset, int length) {
		byte[] command = Arrays.copyOfRange(data, offset, offset + length);
		return (printer.ASCII_PrintBuffer(deviceId, command, length) == length) ? 0 : -1;
	}

	/**
	 * 0 when the printer answers that it is ready.
	 */
	public int GetStatus() {
		return printer.CON_QueryStatus(deviceId);
	}

	public int LineFeed(int lines) {
		printer.CON_PageStart(deviceId, false, 0, 0);
		printer.ASCII_CtrlFeedLines(deviceId, lines);
		return pageEnd();
	}

	// sends what was queued since CON_PageStart
	private int pageEnd() {
		return (printer.CON_PageEnd(deviceId, TemplateMode.TM_NONE.getValue()) == 1) ? 0 : -1;
	}
}
