package rego.printlib.printxml;

/**
 * Which file PrintXmlReader reads: the commands, the printer settings or the page commands.
 */
public enum PrintType {
	PT_COMMAND,
	PT_CONFIG,
	PT_PAGEMODE
}
