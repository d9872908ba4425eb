package rego.printlib.protocol;

import rego.printlib.printdeviceorganizer.interacion.Connection;

import java.util.ArrayList;

/**
 * Base class for concrete print commands executed over a connection.
 */
public abstract class CommandBase
{
    protected Connection connection;
    protected int totalLength;
    protected byte[] data;

    /**
     * Concatenates the chunks into data in list order, e.g. chunks of 3 and 5 bytes give 8 bytes.
     * Every element must be a byte[]. The caller's list is emptied, so it cannot rebuild the
     * command.
     */
    CommandBase(Connection conn, ArrayList chunks)
    {
        connection = conn;
        totalLength = 0;

        for (byte[] chunk : (ArrayList<byte[]>) chunks)
            totalLength += chunk.length;

        data = new byte[totalLength];

        int dataIndex = 0;

        for (byte[] chunk : (ArrayList<byte[]>) chunks) {
            for (int k = 0; k < chunk.length; k++)
                data[dataIndex++] = chunk[k];
        }

        chunks.removeAll(chunks);
        chunks.clear();
    }

    /**
     * Runs the command and returns the protocol-specific result code.
     */
    public abstract int execute(int pageIndex);
}
