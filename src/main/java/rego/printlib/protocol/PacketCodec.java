/*
 * Wraps payloads in a frame made of an 8-byte fixed header, a command byte, a 24-bit little-endian
 * length, two further header bytes, a 16-bit checksum and the payload, and extracts the payload
 * from a received frame. The checksum is the sum of unsigned header bytes 0 to 13 plus every
 * payload byte, keeping only the low 16 bits. buildOffsetFrame produces the 16-byte header alone
 * for a payload sent separately, while parseFrame returns null rather than throwing on malformed
 * input.
 */
package rego.printlib.protocol;

import rego.printlib.drawing.PdfPageDrawer;

import android.util.Log;

import java.util.ArrayList;

/**
 * Builds and parses the framed protocol used by the printer transport.
 */
public final class PacketCodec
{
    private static final byte[] frameHeader = PdfPageDrawer.hexToBytes("5AA525255750531A");

    public static byte[] buildFrame(byte command, int length, int extra, byte[] dataParameter)
    {
        // 16 header bytes then the payload, e.g. an 11-byte payload gives a 27-byte frame whose
        // bytes 9 to 11 are 11, 0, 0.
        byte[] frame = new byte[length + 16];

        //复制协议头
        for (int i = 0; i < frameHeader.length; i++) frame[i] = frameHeader[i];

        frame[8] = command;
        frame[9] = (byte) length;
        frame[10] = (byte) (length >> 8);
        frame[11] = (byte) (length >> 16);
        // Byte 12 is zero here, while buildOffsetFrame puts its extra argument there; byte 13
        // repeats the middle length byte.
        frame[12] = 0;
        frame[13] = frame[10];

        int checksum = 0;

        //计算帧头的校验和
        for (int i = 0; i < 14; i++) checksum += frame[i] & 0xFF;

        // dataParameter must hold at least length bytes, or an ArrayIndexOutOfBoundsException
        // escapes to the caller.
        for (int i = 0; i < length; i++) {
            checksum += dataParameter[i] & 0xFF;

            // For command 32 the payload still counts toward the checksum but is not copied,
            // leaving zeros after the header.
            if (command == 32)
                continue;

            frame[i + 16] = dataParameter[i];
        }

        //保存帧校验和
        frame[14] = (byte) checksum;
        frame[15] = (byte) (checksum >> 8);
        Log.d("PRINTLIB", "Send: " + PdfPageDrawer.toHexString(frame, frame.length));
        return frame;
    }

    public static byte[] buildOffsetFrame(byte command, int length, int extra, byte[] dataParameter, int offset)
    {
        byte frame[] = new byte[16];
        for (int i = 0; i < frameHeader.length; i++) frame[i] = frameHeader[i];

        // The command byte is always 32 here, whatever command is passed.
        frame[8] = 32;
        frame[9] = (byte) length;
        frame[10] = (byte) (length >> 8);
        frame[11] = (byte) (length >> 16);
        frame[12] = (byte) extra;
        frame[13] = frame[10];

        int checksum = 0;

        for (int i = 0; i < 14; i++) checksum += frame[i] & 0xFF;

        // Sums the length payload bytes that start at offset.
        for (int i = offset; i < offset + length; i++) checksum += dataParameter[i] & 0xFF;

        //保存帧校验和
        frame[14] = (byte) checksum;
        frame[15] = (byte) (checksum >> 8);
        Log.d("PRINTLIB", "Send: " + PdfPageDrawer.toHexString(frame, frame.length));
        return frame;
    }

    //解析接收数据
    public static byte[] parseFrame(byte[] recvBuffer, int extra)
    {
        ArrayList<byte[]> frame = new ArrayList();
        Log.d("PRINTLIB", "Recv: " + PdfPageDrawer.toHexString(recvBuffer, extra));
        //去除协议头和校验和，然后整合数据
        byte[] dataBuffer = null;
        int counter = 0;

        do {
            try {
                // Fewer than 16 received bytes cannot hold a header, so the frame is rejected.
                if (extra < 16)
                    throw new Exception();

                //验证协议头
                for (int i = 0; i < 8; i++) {
                    if (frameHeader[i] != recvBuffer[i])
                        throw new Exception();
                }

                // Same 24-bit little-endian layout that buildFrame writes into bytes 9 to 11.
                int length = (recvBuffer[9] & 0xFF) | ((recvBuffer[10] & 0xFF) << 8);
                length |= ((recvBuffer[11] & 0xFF) << 16);
                dataBuffer = new byte[length];
                int limit = 16 + length;

                // Copies from the receive buffer without checking against extra; a length reaching
                // past the array end throws, and the catch below turns that into null.
                for (int i = 16, n = 0; i < limit; n++) {
                    dataBuffer[n] = recvBuffer[i];
                    i++;
                    counter = n + 1;
                }

                frame.add(dataBuffer);
            } catch (Throwable e) {
                // Any failure, including a header mismatch, resets the result to null instead of
                // throwing.
                counter = 0;
                dataBuffer = null;
            }

            // The loop body runs exactly once per call, so at most one frame is collected.
            break;
        } while (true);

        //如果读取的数据超出了一个数据帧
        if (frame.size() > 1) {
            dataBuffer = new byte[counter + 0];
            int i = 0;

            for (byte[] chunk : frame) {
                for (int k = 0; k < chunk.length; i++, k++)
                    dataBuffer[i] = chunk[k];
            }
        }

        return dataBuffer;
    }
}
