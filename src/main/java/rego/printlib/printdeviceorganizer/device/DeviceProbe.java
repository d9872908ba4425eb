package rego.printlib.printdeviceorganizer.device;

import rego.printlib.printxml.PrintType;
import rego.printlib.printxml.PrintXmlReader;

/**
 * What the printer configuration (printconf.xml) says about one printer model: its ports, its
 * verify and image protocols and its scale factors. A model without its own entry gets the
 * "general" one.
 */
public final class DeviceProbe {

    // "horizontal,vertical", or null when the configuration gives none.
    public String scaleFactors;

    private String ports;

    private String verifyProtocol;

    private String imageProtocol;

    public DeviceProbe(PrinterConnection connection) {
        PrintXmlReader reader = new PrintXmlReader();
        reader.printType = PrintType.PT_CONFIG;
        ports = reader.readSettingText(connection.address, "port");
        verifyProtocol = reader.readSettingText(connection.address, "verify");
        imageProtocol = reader.readSettingText(connection.address, "image");
        scaleFactors = reader.readSettingText(connection.address, "scale");
    }

    public final boolean hasPort(String port) {
        return listContains(ports, port);
    }

    public final boolean hasVerifyProtocol(String version) {
        return listContains(verifyProtocol, version);
    }

    public final boolean hasImageProtocol(String version) {
        return listContains(imageProtocol, version);
    }

    // The settings are comma-separated lists, e.g. "bluetooth,usb".
    private static boolean listContains(String list, String value) {
        if (list == null) {
            return false;
        }
        for (String item : list.split(",")) {
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
