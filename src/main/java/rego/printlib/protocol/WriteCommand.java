/*
 * Writes the combined command bytes in one call and returns the count from Connection.write, or -1
 * when the connection reports it is not connected.
 */
package rego.printlib.protocol;

import rego.printlib.printdeviceorganizer.interacion.Connection;

import java.util.ArrayList;

/**
 * Writes raw command data directly to the connected device.
 */
public final class WriteCommand extends CommandBase
{
    public WriteCommand(Connection conn, ArrayList chunks)
    {
        super(conn, chunks);
    }

    @Override
    public final int execute(int pageIndex)
    {
        if (connection.isConnected() == false)
            return -1;

        return connection.write(data, 0, data.length);
    }
}
