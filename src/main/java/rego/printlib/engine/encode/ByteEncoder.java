package rego.printlib.engine.encode;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.printxml.PrintType;
import rego.printlib.printxml.PrintXmlReader;

/**
 * Turns a command name and its parameters into the printer's bytes. The command's template is
 * looked up for the printer model in printcmd.xml, then in pagecmd.xml. A template is a list of
 * tokens separated by blanks: two hex digits give that byte, $0, $1, ... give the parameter at
 * that position and $t gives the text. A number parameter gives one byte, a text parameter its
 * bytes in the given encoding (the platform's when null), a null parameter nothing. For example
 * "1B 64 $0" with parameter 3 gives 1B 64 03.
 */
public final class ByteEncoder {

	private PrintXmlReader reader = new PrintXmlReader();

	/**
	 * The parameters come in a list; encoding is used for the ones that are text.
	 */
	public final byte[] encode(String printerName, String commandName, ArrayList params, String encoding) {
		return encode(printerName, commandName, params == null ? null : params.toArray(), null, encoding);
	}

	public final byte[] encode(String printerName, String commandName, Integer[] params, String text, String encoding) {
		return encode(printerName, commandName, (Object[]) params, text, encoding);
	}

	// Returns null when the printer has no such command or the encoding is unknown.
	private byte[] encode(String printerName, String commandName, Object[] params, String text, String encoding) {
		reader.printType = PrintType.PT_COMMAND;
		String template = reader.readSettingText(printerName, commandName);
		if (template == null) {
			reader.printType = PrintType.PT_PAGEMODE;
			template = reader.readSettingText(printerName, commandName);
		}
		if (template == null) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (String token : template.trim().split("\\s+")) {
				if (token.length() == 0) {
					continue;
				}
				if (token.equals("$t")) {
					writeValue(out, text, encoding);
				} else if (token.startsWith("$")) {
					int index = Integer.parseInt(token.substring(1));
					if ((params != null) && (index < params.length)) {
						writeValue(out, params[index], encoding);
					}
				} else {
					out.write(Integer.parseInt(token, 16));
				}
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return out.toByteArray();
	}

	private static void writeValue(ByteArrayOutputStream out, Object value, String encoding)
			throws UnsupportedEncodingException {
		if (value instanceof Number) {
			out.write(((Number) value).intValue());
		} else if (value != null) {
			String text = value.toString();
			byte[] bytes = (encoding == null) ? text.getBytes() : text.getBytes(encoding);
			out.write(bytes, 0, bytes.length);
		}
	}
}
