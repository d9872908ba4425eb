/*
 * Drives one printer from connect to print. connect picks a Bluetooth, Ethernet, USB or serial
 * port from the shape of the address string, opens it and, when the device probe asks for it, runs
 * a challenge check before accepting the link. A label is then built up in dataBuffer: startLabel
 * adds a start command or creates a PrinterBitmap, the send methods append encoded commands, and
 * printLabel appends the rendered image and an end command before a sender chosen by TemplateMode
 * writes it out. Only writeBytes and checkStatus talk to the port directly.
 */
package rego.printlib.printdeviceorganizer.device;

import rego.printlib.drawing.PdfPageDrawer;

import java.util.ArrayList;

import rego.printlib.engine.encode.ByteEncoder;
import rego.printlib.drawing.PrinterBitmap;
import rego.printlib.protocol.CommandBase;
import rego.printlib.protocol.ImageSender;
import rego.printlib.protocol.PrintCommand;
import rego.printlib.protocol.WriteCommand;
import rego.printlib.export.TemplateMode;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.Connection;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.UsbPort;

public final class PrinterConnection {

    /**
     * Model string from the constructor; passed to the encoder with every command and tested in
     * connect and startLabel.
     */
    String address;

    /**
     * Non-null only after startLabel in graphic mode; every startLabel call clears it, and
     * printLabel renders it when set.
     */
    public PrinterBitmap labelImage;

    private Connection connection;

    private ByteEncoder commandEncoder;

    /**
     * Tells which ports, verification protocols and image protocols this model supports, and
     * supplies its scale factors.
     */
    private DeviceProbe probe;

    /**
     * Encoded chunks waiting for printLabel; null until the first startLabel, which is why the
     * send methods return 0 before it.
     */
    private ArrayList dataBuffer;

    /**
     * Last ';' token of the connect string, the input of the v3 check.
     */
    private String extraInfo = null;

    public PrinterConnection(String deviceAddr) {
        this.address = deviceAddr;
        this.connection = null;
        this.commandEncoder = new ByteEncoder();
        this.probe = new DeviceProbe(this);
        this.dataBuffer = null;
    }

    // Compares the key derived from deviceInfo with the tail of the printer's 48-byte report.
    private boolean verifyV3Handshake(String deviceInfo) {
        new WordCipher();
        // Nine key bytes: a deviceInfo shorter than that leaves zeros to be matched, and a longer
        // one overruns the array, whose IndexOutOfBoundsException makes the check fail.
        byte[] final_ascii = new byte[9];
        byte[] verifyCmd = new byte[]{27, 118};
        byte[] receivedReport = new byte[48];
        byte[] expectedAscii;

        if (deviceInfo == null || deviceInfo.equals("")) {
            return false;
        }

        expectedAscii = PdfPageDrawer.toBytes(deviceInfo);

        try {
            this.connection.write(verifyCmd, 0, verifyCmd.length);
            // Gives the printer time to answer before the single fixed-length read.
            Thread.sleep(100L);

            if (this.connection.read(receivedReport, 48) == 48) {
                int keyPos = 0;
                String keyStr = "rego_wlp";
                int keyStrLen = keyStr.length();
                byte[] keyStrByte = keyStr.getBytes();

                // Each deviceInfo byte is XORed with the key string byte at the same position
                // modulo its length, so byte 8 uses key byte 0 again.
                for (int i = 0; i < expectedAscii.length; i++) {
                    final_ascii[(keyPos++)] = ((byte) (expectedAscii[i] ^ keyStrByte[(i % keyStrLen)]));
                }

                int endIndex = 47;
                int startIndex = final_ascii.length;
                // i runs from 47 down to 39, comparing report bytes 46 down to 38 with key bytes 8
                // down to 0, so report bytes 38 to 46 must equal the nine key bytes in order.
                for (int i = endIndex; i > endIndex - startIndex; i--) {
                    if (receivedReport[(i - 1)] != final_ascii[(i - (endIndex - startIndex) - 1)]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (InterruptedException intrExc) {
            // Restores the interrupt flag; the method then reports a failed check.
            Thread.currentThread().interrupt();
        } catch (IndexOutOfBoundsException bufExc) {
            bufExc.printStackTrace();
            return false;
        }
        return false;
    }

    // Sends a timestamp-based challenge and checks the decrypted reply against it.
    private boolean verifyV2Handshake() {
        WordCipher cipher = new WordCipher();
        // Five header bytes followed by the 8-byte encrypted challenge.
        byte[] handshakeData = new byte[4 * 2 + 5];
        handshakeData[0] = 0x1F;
        handshakeData[1] = 0x0C;
        handshakeData[2] = 0x1D;
        handshakeData[3] = 0x2F;
        handshakeData[4] = 0x3E;

        byte[] plainBlock = new byte[8];
        long timestamp = System.currentTimeMillis();

        // Low 32 bits of the clock, high byte first, repeated in bytes 4 to 7: low bits 0x0A0B0C0D
        // give 0A 0B 0C 0D 0A 0B 0C 0D.
        plainBlock[0] = (byte) (int) (timestamp >> 24 & 0xFF);
        plainBlock[1] = (byte) (int) (timestamp >> 16 & 0xFF);
        plainBlock[2] = (byte) (int) (timestamp >> 8 & 0xFF);
        plainBlock[3] = (byte) (int) (timestamp & 0xFF);

        plainBlock[4] = plainBlock[0];
        plainBlock[5] = plainBlock[1];
        plainBlock[6] = plainBlock[2];
        plainBlock[7] = plainBlock[3];

        byte[] encryptedBlock = new byte[8];
        // Encrypted twice here; the reply is decrypted twice below.
        cipher.encryptBlock(plainBlock, encryptedBlock);

        byte[] finalEncrypted = new byte[8];
        cipher.encryptBlock(encryptedBlock, finalEncrypted);

        for (int i = 0; i < finalEncrypted.length; i++) {
            handshakeData[(i + 5)] = finalEncrypted[i];
            // The cipher's block keeps the plain challenge for the comparison after the reply
            // arrives.
            cipher.block[i] = plainBlock[i];
        }

        byte[] firstDecrypted = new byte[8];
        byte[] secondDecrypted = new byte[8];
        byte[] receivedResponse = new byte[8];

        try {
            this.connection.write(handshakeData, 0, handshakeData.length);
            Thread.sleep(100L);

            // A reply shorter than 8 bytes fails the check.
            if (this.connection.read(receivedResponse, 8) == 8) {
                cipher.decryptBlock(receivedResponse, firstDecrypted);
                cipher.decryptBlock(firstDecrypted, secondDecrypted);

                int matchCount = 4;
                int offset = 4;
                // Challenge bytes 0 to 3 are compared with decrypted bytes 7 down to 4, so for the
                // example challenge the decrypted reply must end in 0D 0C 0B 0A.
                for (int i = 0; i < matchCount; i++) {
                    if (cipher.block[i] != secondDecrypted[(offset + matchCount - 1 - i)]) {
                        return false;
                    }
                }
                return true;
            }
        } catch (InterruptedException intrExc) {
            Thread.currentThread().interrupt();
        } catch (IndexOutOfBoundsException bufExc) {
            bufExc.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the port's disconnect result, or 0 when no port is open; the port reference is
     * cleared either way, so the send methods refuse afterwards.
     */
    public final int finishConnection() {
        int result = 0;
        if (this.connection != null) {
            result = this.connection.disconnect();
            this.connection = null;
        }
        return result;
    }

    public final int connect(String deviceAddr) {
        // The non-short-circuit | evaluates all three tests, so deviceAddr must not be null. A
        // model or address containing "320", or an address over 17 characters, is split on ';':
        // the first token is opened and the last kept as extraInfo; with no ';' both are the whole
        // string.
        if ((address.contains("320")) | deviceAddr.contains("320") | deviceAddr.length() > 17) {
            String[] tokens = deviceAddr.split(";");
            deviceAddr = tokens[0];
            extraInfo = tokens[(tokens.length - 1)];
        }

        int environmentCode = getEnvironmentValue(deviceAddr);

        // A port is created only when the probe lists that kind; otherwise connection keeps its
        // previous value, null for a fresh session, and open is skipped so the result stays 0.
        switch (environmentCode) {
            case 0:
                if (this.probe.hasPort("bluetooth"))
                    this.connection = new BluetoothPort();
                break;
            case 1:
                if (this.probe.hasPort("ethernet"))
                    this.connection = new EthernetPort();
                break;
            case 3:
                if (this.probe.hasPort("serial"))
                    this.connection = new SerialPort();
                break;
            case 2:
                if (this.probe.hasPort("usb")) {
                    this.connection = new UsbPort();
                }
                break;
        }

        int connectionResult = 0;
        if (this.connection != null) {
            connectionResult = this.connection.open(deviceAddr);
        }

        // Verification runs only after a successful open; v2 takes precedence over v3, and a
        // failed check closes the port and returns 0. A model with neither protocol returns the
        // open result as is.
        if (connectionResult == 1) {
            boolean verified = false;
            if (this.probe.hasVerifyProtocol("v2")) {
                verified = verifyV2Handshake();
                if (!verified) {
                    this.connection.disconnect();
                    this.connection = null;
                    return 0;
                }
            } else if (this.probe.hasVerifyProtocol("v3")) {
                verified = verifyV3Handshake(extraInfo);
                if (!verified) {
                    this.connection.disconnect();
                    this.connection = null;
                    return 0;
                }
            }
        }

        return connectionResult;
    }

    /**
     * Appends the encoded command to dataBuffer instead of writing it; returns 1 only when a
     * non-null name encodes to bytes, and 0 without a port or before startLabel.
     */
    public final int sendCommand(String cmdName, ArrayList params, String textValue) {
        if (this.connection == null || this.dataBuffer == null) {
            return 0;
        }

        int resultFlag = 0;
        if (cmdName != null) {
            byte[] encodedCmd = this.commandEncoder.encode(this.address, cmdName, params, textValue);
            if (encodedCmd != null) {
                this.dataBuffer.add(encodedCmd);
                resultFlag = 1;
            }
        }

        return resultFlag;
    }

    /**
     * Same buffering as sendCommand, for commands taking numeric parameters, a modifier and an
     * area string.
     */
    public final int sendCommandWithParams(String cmdName, Integer[] numericParams, String cmdModifier, String area) {
        if (this.connection == null || this.dataBuffer == null) {
            return 0;
        }

        int buffered = 0;
        if (cmdName != null) {
            byte[] encodedCmd = this.commandEncoder.encode(this.address, cmdName, numericParams, cmdModifier, area);
            if (encodedCmd != null) {
                this.dataBuffer.add(encodedCmd);
                buffered = 1;
            }
        }

        return buffered;
    }

    /**
     * Needs startLabel first and a connected port; otherwise returns 0 without sending anything.
     */
    public final int printLabel(TemplateMode templateMode) {
        if (this.dataBuffer == null) {
            return 0;
        }

        if (this.connection == null || !this.connection.isConnected()) {
            return 0;
        }

        // The first of v1 to v8 the probe lists, checked in that order, sets the render level; 9
        // when none matches.
        if (this.labelImage != null) {
            int protocolLevel = 9;
            if (this.probe.hasImageProtocol("v1"))
                protocolLevel = 1;
            else if (this.probe.hasImageProtocol("v2"))
                protocolLevel = 2;
            else if (this.probe.hasImageProtocol("v3"))
                protocolLevel = 3;
            else if (this.probe.hasImageProtocol("v4"))
                protocolLevel = 4;
            else if (this.probe.hasImageProtocol("v5"))
                protocolLevel = 5;
            else if (this.probe.hasImageProtocol("v6"))
                protocolLevel = 6;
            else if (this.probe.hasImageProtocol("v7"))
                protocolLevel = 7;
            else if (this.probe.hasImageProtocol("v8")) {
                protocolLevel = 8;
            }
            byte[] imageData = this.labelImage.renderPrintData(protocolLevel);
            if (imageData != null) {
                this.dataBuffer.add(imageData);
            }
        }

        // The end command follows the image, so the printer receives start, commands, image and
        // end in that order.
        byte[] endLabelCmd = this.commandEncoder.encode(this.address, "labelend", null, null, null);
        if (endLabelCmd != null) {
            this.dataBuffer.add(endLabelCmd);
        }

        CommandBase sendCommand;
        // TM_NONE maps to 1 and a WriteCommand, TM_DT_V1 to 2 and an ImageSender, TM_DT_V2 to 3
        // and a PrintCommand; an unmapped ordinal reads 0 and takes the default. A null
        // templateMode throws here.
        switch (getModeSwitchMap()[templateMode.ordinal()]) {
            case 1:
                sendCommand = new WriteCommand(this.connection, this.dataBuffer);
                break;
            case 2:
                sendCommand = new ImageSender(this.connection, this.dataBuffer);
                break;
            case 3:
                sendCommand = new PrintCommand(this.connection, this.dataBuffer);
                break;
            default:
                sendCommand = new WriteCommand(this.connection, this.dataBuffer);
                break;
        }

        int executeResult;
        // Any nonzero execute result counts as success.
        if (sendCommand.execute(0) == 0)
            executeResult = 0;
        else {
            executeResult = 1;
        }
        return executeResult;
    }

    /**
     * Returns 1 on every path, including when no start command could be encoded.
     */
    public final int startLabel(boolean isGraphicMode, int width, int height) {
        byte[] initCommand = null;
        // Cleared so a bitmap from the previous label is not printed again.
        this.labelImage = null;
        // An existing buffer is kept with its contents.
        if (this.dataBuffer == null) {
            this.dataBuffer = new ArrayList();
        }

        // Height 0 selects text mode, which takes no page size.
        if (height == 0) {
            initCommand = this.commandEncoder.encode(this.address, "labelstartascii", null, null, null);
            if (initCommand == null) {
                return 1;
            }
        } else {
            if (isGraphicMode) {
                float horizontalScale = 1.0F;
                float verticalScale = 1.0F;

                // scaleFactors has the form "h,v": "1.5,2" gives 1.5 across and 2 down; without it
                // both stay 1, and a value without a comma throws.
                if (this.probe.scaleFactors != null) {
                    String[] scaleParts = this.probe.scaleFactors.split(",");
                    horizontalScale = Float.parseFloat(scaleParts[0]);
                    verticalScale = Float.parseFloat(scaleParts[1]);
                }

                this.labelImage = PrinterBitmap.obtain(width, height, horizontalScale, verticalScale);
                // Graphic mode adds no start command; printLabel later turns the bitmap into
                // buffer data.
                return 1;
            }

            Integer[] dimensionParams = {width, height};

            // This model takes its page size as eight values: four zeros, then width and height
            // each multiplied by 8 and split low byte first. Width 60 gives 480, sent as 224 and
            // 1.
            if (this.address.equalsIgnoreCase("RG-MLP58A")) {
                int doubledWidth = width << 3;
                int doubledHeight = height << 3;
                dimensionParams = new Integer[8];
                dimensionParams[0] = 0;
                dimensionParams[1] = 0;
                dimensionParams[2] = 0;
                dimensionParams[3] = 0;
                dimensionParams[4] = doubledWidth % 256;
                dimensionParams[5] = (doubledWidth / 256);
                dimensionParams[6] = doubledHeight % 256;
                dimensionParams[7] = (doubledHeight / 256);
            }

            initCommand = this.commandEncoder.encode(this.address, "labelstartpage", dimensionParams, null, null);
            if (initCommand == null) {
                return 1;
            }
        }

        this.dataBuffer.add(initCommand);
        return 1;
    }

    /**
     * Writes straight to the port, bypassing dataBuffer, and returns the port's write result; 0
     * when not connected.
     */
    public final int writeBytes(byte[] buffer, int offset, int length) {
        if (this.connection == null) {
            return 0;
        }
        return this.connection.write(buffer, offset, length);
    }

    // 0 = ready, 1 = no reply, 3 = unexpected reply, 4 = reply byte 24 where a match was expected.
    public final int checkStatus() {
        if (this.connection == null) {
            return 1;
        }

        byte[] discardBuffer = new byte[50];
        // Drops bytes already waiting so a stale reply is not read as the answer.
        this.connection.clearInput(discardBuffer);

        byte[] statusQuery = this.commandEncoder.encode(this.address, "status", null, null, null);
        byte[] expectedResponse = this.commandEncoder.encode(this.address, "statusreply", null, null, null);
        if ((statusQuery == null) || (expectedResponse == null)) {
            return 1;
        }

        // Reads exactly as many bytes as the expected reply; a failed write or a short read gives
        // 1.
        byte[] printerResponse = new byte[expectedResponse.length];
        if ((this.connection.write(statusQuery, 0, statusQuery.length) <= 0) ||
                (this.connection.read(printerResponse, printerResponse.length) != printerResponse.length)) {
            return 1;
        }

        // The first byte that differs decides between codes 4 and 3.
        for (int i = 0; i < expectedResponse.length; i++) {
            if (expectedResponse[i] != printerResponse[i]) {
                if (printerResponse[i] == 24) {
                    return 4;
                }
                return 3;
            }
        }
        return 0;
    }

    // 0 = bluetooth, 1 = ethernet (ip:port), 2 = usb, 3 = serial device path
    private static int getEnvironmentValue(String connectionString) {
        int result = 2;

        // "usb" is tested before "/dev", and both only in the two spellings shown, so "Usb" falls
        // through to the dot and colon count.
        if ((connectionString.contains("usb")) | (connectionString.contains("USB"))) {
            result = 2;
        } else if ((connectionString.contains("/dev")) | (connectionString.contains("/DEV"))) {
            result = 3;
        } else {
            int dotCount = 0;
            int colonCount = 0;

            for (int i = 0; i < connectionString.length(); i++) {
                if (connectionString.charAt(i) == '.') {
                    dotCount++;
                }
                if (connectionString.charAt(i) == ':') {
                    colonCount++;
                }
            }

            // Exactly three dots and one colon, as in a.b.c.d:port, means Ethernet; anything else,
            // such as a colon-separated address with no dots, is treated as Bluetooth.
            if ((dotCount == 3) && (colonCount == 1)) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Built once and cached in switchMap; maps each TemplateMode ordinal to the case number
     * printLabel switches on, leaving 0 for ordinals not set.
     */
    private static int[] getModeSwitchMap() {
        if (switchMap != null) {
            return switchMap;
        }

        int[] map = new int[TemplateMode.values().length];

        try {
            map[TemplateMode.TM_DT_V1.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            map[TemplateMode.TM_DT_V2.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            map[TemplateMode.TM_NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        switchMap = map;

        return map;
    }

    private static int[] switchMap;

}
