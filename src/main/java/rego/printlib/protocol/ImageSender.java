/*
 * Uploads the command's byte data to the device in numbered blocks of up to 300 bytes, starting
 * after the blocks the device reports it already holds. execute first sends a query, and if the
 * 66-byte reply carries a nonzero count it sends that count, queries again and skips that many
 * blocks. Each block is a 7-byte header with little-endian size and index followed by the payload,
 * then a reply whose bytes 2 to 4 decide whether to stop, continue, or wait in checkStatus. All
 * replies share one buffer, and execute returns 0 on success, 1 when disconnected or on a short
 * read or write, 2 when a block reply has a zero at byte 2, and 3 when checkStatus fails.
 */
package rego.printlib.protocol;

import rego.printlib.printdeviceorganizer.interacion.Connection;

import java.util.ArrayList;

/**
 * Sends the data to the device in blocks of 300 bytes.
 */
public final class ImageSender extends CommandBase
{
    /**
     * Also fixes where each block starts in data: block n begins at offset (n - 1) * 300.
     */
    private final int BLOCK_SIZE = 300;

    private byte[] statusCommand =
            {
                    0x1F, 0x00, 0x14, 0x01
            };

    private byte[] queryCommand =
            {
                    0x1F, 0x00, 0x14, 0x00
            };

    /**
     * Holds every reply; a read that does not fill all 66 bytes counts as failure.
     */
    private byte[] buffer = new byte[66];
    private byte[] blockHeader = new byte[7];
    private byte[] initCommand =
            {
                    0x1F, 0x00, 0x14, 0x02
            };

    private byte[] infoCommand =
            {
                    0x1F, 0x00, 0x15, 0x02
            };

    private byte[] resumeHeader = new byte[5];

    public ImageSender(Connection conn, ArrayList imageData)
    {
        super(conn, imageData);
    }

    /**
     * Zeroes only bytes 0 to 19, which covers every byte the status and block-reply checks look at
     * (indices 0 to 4).
     */
    private void clearStatusBuffer()
    {
        for (int i = 0; i < 20; i++)
            buffer[i] = 0;
    }

    /**
     * Returns 0 unless the reply starts with 15, 1; then bytes 2 and 3 form a little-endian 16-bit
     * value, e.g. 0xD0, 0x07 gives 2000.
     */
    private int getStatusCode()
    {
        int statusCode = 0;

        if (buffer[0] == 15 && buffer[1] == 1) {
            statusCode = buffer[2] & 0xFF;
            statusCode += (buffer[3] & 0xFF) << 8;
        }

        return statusCode;
    }

    //检测状态；响应15，01，xx，xx表示正常
    private boolean checkStatus()
    {
        // Polls until the code reaches 2000 and returns true; while the code keeps rising it
        // sleeps one second between polls, and a code that does not rise, including 0 on the first
        // poll, or any short write or read ends the wait with false.
        int previousTotal = 0;

        do {
            clearStatusBuffer();

            int len = connection.write(statusCommand, 0, statusCommand.length);

            if (len != statusCommand.length)
                return false;

            len = connection.read(buffer, buffer.length);

            if (len != buffer.length)
                return false;

            int total = getStatusCode();

            if (total == 2000)
                return true;

            if (total > previousTotal) {
                previousTotal = total;

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see it.
                    Thread.currentThread().interrupt();
                    return false;
                }

                continue;
            }

            return false;
        } while (true);
    }

    @Override
    public final int execute(int unused)
    {
        if (connection.isConnected() == false)
            return 1;

        //清空缓冲区
        clearStatusBuffer();

        //发送查询指令
        int len = connection.write(queryCommand, 0, queryCommand.length);

        if (len != queryCommand.length)
            return 1;
        //接受响应
        len = connection.read(buffer, buffer.length);

        if (len != buffer.length)
            return 1;
        //清空缓冲区
        int total = 0;
        // The count must be taken before clearStatusBuffer wipes the reply.
        int responseTotal = getStatusCode();
        clearStatusBuffer();

        if (responseTotal > 0) {
            //发送请求总数

            resumeHeader[0] = 0x1F;
            resumeHeader[1] = 0x00;
            resumeHeader[2] = 0x13;

            // Little-endian, e.g. a count of 300 is sent as 44, 1.
            resumeHeader[3] = (byte) (responseTotal % 256);
            resumeHeader[4] = (byte) (responseTotal / 256);

            len = connection.write(resumeHeader, 0, resumeHeader.length);

            // The reply to the count message is read but not inspected; the reply to the follow-up
            // query gives the count actually used.
            if (len != -1) {
                connection.read(buffer, buffer.length);
                clearStatusBuffer();

                //发送查询命令并等待接受响应
                connection.write(queryCommand, 0, queryCommand.length);

                len = connection.read(buffer, buffer.length);

                if (len != buffer.length)
                    return 1;

                responseTotal = getStatusCode();

                if (responseTotal != 0) {
                    // Turns the block count into a byte offset, so a reported count of 2 gives 600
                    // and the loop below starts at block 3.
                    total = responseTotal * BLOCK_SIZE;

                    if (total < 0)
                        total = 0;
                }
            }
        }

        int size;
        // Ceiling division: 650 bytes give 3 blocks of 300, 300 and 50 bytes, while 0 bytes give
        // no blocks, so the loop is skipped and 0 is returned.
        int lastBlockIndex = (totalLength + BLOCK_SIZE - 1) / BLOCK_SIZE;
        int index = 1 + total / BLOCK_SIZE;

        for (; index <= lastBlockIndex; index++) {
            //发送block
            size = (index == lastBlockIndex ? totalLength - (index - 1) * BLOCK_SIZE : BLOCK_SIZE);

            blockHeader[0] = 0x1F;
            blockHeader[1] = 0x00;
            blockHeader[2] = 0x11;

            blockHeader[3] = (byte) (size % 256);
            blockHeader[4] = (byte) (size / 256);

            // Indices are 1-based and sent little-endian like the size.
            blockHeader[5] = (byte) (index % 256);
            blockHeader[6] = (byte) (index / 256);

            len = connection.write(blockHeader, 0, blockHeader.length);

            if (len != blockHeader.length)
                return 1;

            //发送图像数据
            len = connection.write(data, (index - 1) * BLOCK_SIZE, size);
            if (len != size)
                return 1;

            len = connection.write(null, 0, ((Object[]) null).length);
            if (len != ((Object[]) null).length)
                return 1;

            //接受响应
            clearStatusBuffer();
            len = connection.read(buffer, buffer.length);
            if (len != buffer.length)
                return 1;

            // A zero at byte 2 stops the upload with 2; otherwise bytes 3 and 4 hold a
            // little-endian size, and a value below 300 makes the sender wait in checkStatus
            // before the next block.
            if (buffer[2] == 0) {
                len = 1;
            } else {
                size = (buffer[3] & 0xFF) + ((buffer[4] & 0xFF) << 8);
                len = (size < BLOCK_SIZE ? 2 : 0);
            }

            if (len != 0) {
                if (len == 1)
                    return 2;

                if (!checkStatus())
                    return 3;
            }
        }

        return 0;
    }
}
