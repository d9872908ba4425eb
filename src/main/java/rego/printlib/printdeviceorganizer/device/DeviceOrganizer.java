/*
 * Keeps the open printer sessions and hands out an int handle for each. openDevice builds a
 * PrinterConnection, connects it and lists it only when the connect succeeds. getSession,
 * getLabelImage and closeDevice find a session by scanning that list for a matching hashCode, and
 * closeDevice drops it once its connection reports a clean close. Building an organizer also loads
 * the "print" entries of the configuration XML into the static printConfigs.
 */
package rego.printlib.printdeviceorganizer.device;

import android.content.Context;

import java.util.ArrayList;

import rego.printlib.drawing.PrinterBitmap;
import rego.printlib.printxml.PrintType;
import rego.printlib.printxml.PrintXmlReader;

public final class DeviceOrganizer {

    public static Context context;
    /**
     * Static, so each new DeviceOrganizer replaces the list read by the previous one.
     */
    public static ArrayList printConfigs;

    private PrintXmlReader printReader = new PrintXmlReader();

    private ArrayList sessions = new ArrayList();

    public DeviceOrganizer() {
        printReader.printType = PrintType.PT_CONFIG;
        // PT_CONFIG is set first so the reader opens the configuration file rather than the
        // command file.
        printConfigs = printReader.readAttributeValues("print", 0);
    }

    // Returns the session's hash code as handle, or 0 if the device could not be opened.
    public final int openDevice(String target, String deviceInfo) {
        PrinterConnection session = new PrinterConnection(target);
        int openFlag = session.connect(deviceInfo);
        if (openFlag == 1) {
            this.sessions.add(session);
            return session.hashCode();
        }
        return 0;
    }

    /**
     * Linear scan in list order: the first session whose hashCode equals the handle is returned,
     * or null when none matches, as for handle 0.
     */
    public final PrinterConnection getSession(int sessionHash) {
        PrinterConnection connection = null;
        for (Object os : this.sessions) {
            connection = (PrinterConnection) os;
            if (connection.hashCode() == sessionHash) {
                break;
            }
            // Reset so that running off the end of the list leaves null rather than the last
            // session checked.
            connection = null;
        }
        return connection;
    }

    public final PrinterBitmap getLabelImage(int sessionHash) {
        PrinterConnection session = null;
        PrinterBitmap image = null;
        for (Object os : this.sessions) {
            session = (PrinterConnection) os;
            if (session.hashCode() == sessionHash) {
                break;
            }
            session = null;
        }
        // Null both for an unknown handle and for a session with no graphic label started.
        if (session != null) {
            image = session.labelImage;
        }
        return image;
    }

    public final int closeDevice(int sessionHash) {
        PrinterConnection session = this.getSession(sessionHash);
        int disconnectFlag = 0;
        if (session == null) {
            return 0;
        }
        // finishConnection drops the session's port even when it returns something other than 1;
        // such a session stays in the list and its handle still resolves.
        int closeResult = session.finishConnection();
        if (closeResult == 1) {
            this.sessions.remove(session);
            disconnectFlag = 1;
        }
        return disconnectFlag;
    }

}
