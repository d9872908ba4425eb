/*
 * Sends one page as framed packets: a time-sync frame carrying the page size and the current date,
 * an extra exchange when the device answers that frame with 3, then a header from
 * PacketCodec.buildOffsetFrame followed by the raw page bytes. Every reply is parsed with
 * PacketCodec.parseFrame and only its first payload byte is inspected. execute returns totalLength
 * once the device answers 3 after the data, 3 after eight replies of 2, 1 when the header write
 * falls short, and 0 in every other case.
 */
package rego.printlib.protocol;

import rego.printlib.printdeviceorganizer.interacion.Connection;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sends a single print page with the framed protocol used by this device.
 */
public final class PrintCommand extends CommandBase
{
    /**
     * 64 bytes shared by every reply, so a parsed reply frame can carry at most 48 payload bytes.
     */
    private byte[] recvBuffer = new byte[64];

    public PrintCommand(Connection conn, ArrayList chunks)
    {
        super(conn, chunks);
    }

    private byte[] receiveResponse()
    {
        int length = 0;

        do {
            //接受协议数据
            int len = connection.read(recvBuffer, length);

            // A zero-byte read ends the wait with null, which every caller here treats as failure.
            if (len == 0)
                return null;

            //解析数据协议头
            length += len;

            byte[] header = null;

            try {
                header = PacketCodec.parseFrame(recvBuffer, length);
            } catch (Exception e) {
                // Waits 200 ms and reads again, keeping the byte count gathered so far.
                try {
                    Thread.sleep(200);
                    continue;
                } catch (InterruptedException interruptedException) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }

            return header;
        } while (true);
    }

    private int sendTimeSync(int pageSize)
    {
        byte[] packet = new byte[11];

        // Page size as 4 bytes little-endian, e.g. 70000 (0x011170) becomes 0x70, 0x11, 0x01,
        // 0x00.
        packet[0] = (byte) pageSize;
        packet[1] = (byte) (pageSize >> 8);
        packet[2] = (byte) (pageSize >> 16);
        packet[3] = (byte) (pageSize >>> 24);

        Date date = new Date(System.currentTimeMillis());
        // java.util.Date getters: the year counts from 1900, the month starts at 0, and getDay
        // gives the day of the week with 0 for Sunday.
        packet[4] = (byte) date.getYear();
        packet[5] = (byte) date.getMonth();
        packet[6] = (byte) date.getDay();
        packet[7] = (byte) date.getHours();
        packet[8] = (byte) date.getMinutes();
        packet[9] = (byte) date.getSeconds();
        packet[10] = (byte) (date.getSeconds() >> 8);

        byte[] data = PacketCodec.buildFrame((byte) 1, packet.length, 0, packet);

        //发送帧数据
        int result = connection.write(data, 0, data.length);

        if (result != data.length)
            return 0;

        //接受回复的数据
        byte[] response = receiveResponse();

        if (response == null)
            return 0;

        // Shifts reply codes 0 to 3 up by one, so 0 stays free to mean no reply or an unknown
        // code.
        switch (response[0]) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public final int execute(int pageIndex)
    {
        // Only a result of 1 or 4 continues; 0, 2 and 3 end the page with 0.
        int status = sendTimeSync(totalLength);

        switch (status) {
            case 0:
            case 2:
            case 3:
                return 0;
        }

        if (status == 4) {
            // A one-byte zero payload under command 1; a reply of 0 leads to a second time sync
            // that must return 1, while a reply of 1, any other code or a failed exchange ends
            // with 0.
            byte[] data = PacketCodec.buildFrame((byte) 1, 1, 0, new byte[]{0});
            int result = connection.write(data, 0, data.length);

            status = 0;

            if (result == data.length) {
                byte[] response = receiveResponse();

                if (response != null) {
                    switch (response[0]) {
                        case 0:
                            status = 2;
                            break;
                        case 1:
                            status = 1;
                            break;
                    }
                }
            }

            switch (status) {
                case 0:
                case 1:
                    return 0;
                case 2:
                    status = sendTimeSync(totalLength);

                    if (status != 1)
                        return 0;

                    break;
            }
        }

        status = 0;

        // The 16-byte header's checksum covers all of data, and the data itself follows as a
        // separate write.
        byte[] header = PacketCodec.buildOffsetFrame((byte) 32, totalLength, 1, data, 0);

        int result = connection.write(header, 0, header.length);

        if (result != header.length)
            status = 0;
        else {
            if (connection.write(data, 0, totalLength) != totalLength)
                return 0;
            status = 1;
        }

        if (status != 1)
            return 1;

        int retryCount = 0;

        // Waits for the final reply: code 2 is retried up to eight times, code 3 reports success
        // as the byte count, and 0, 1, an unknown code or no reply return 0.
        do {
            byte[] response = receiveResponse();

            status = 0;

            if (response != null) {
                switch (response[0]) {
                    case 0:
                        status = 1;
                        break;
                    case 1:
                        status = 2;
                        break;
                    case 2:
                        status = 3;
                        break;
                    case 3:
                        status = 4;
                        break;
                }
            }

            if (status == 0 || status == 1)
                return 0;

            if (status == 2)
                return 0;

            if (status != 3) {
                if (status == 4)
                    return totalLength;
            } else if (++retryCount >= 8)
                return 3;
        } while (true);
    }
}
