/*
 * Writes one buffer range to the serial port byte by byte, flushing after each byte, and waits
 * whenever the read thread has set `paused`. When it finishes, it stores the number of bytes
 * written in `port.status`, which `SerialPort.write` returns after joining this thread.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;

final class SerialWriteThread extends Thread {
   private SerialPort port;
   private byte[] data;
   private int offset;
   private int length;

   SerialWriteThread(SerialPort port, byte[] data, int offset, int len) {
      this.port = port;
      this.data = data;
      this.offset = offset;
      this.length = len;
   }

   @Override
   public final void run() {
      int writeLen = 0;
      // Index, relative to `offset`, of the byte being written. It starts at -1 so that the first
      // increment points at `offset`.
      int btAddres = -1;
      int total = length;
      Log.d("send", "buffer total length " + total);

      if (!port.connected) {
         return;
      }

      try {
         // write one byte at a time, waiting while the printer has paused the flow
         while (true) {
            Log.d("send",
                  "!stop:" + !port.paused + "-----btBuffer.length" + data.length);
            // While paused, the loop spins without sleeping until the read thread sees XON.
            if (!port.paused) {
               if (total > 0) {
                  writeLen = 1;
                  btAddres++;
               } else {
                  writeLen = total;
                  btAddres++;
               }
               port.serialOutput.write(data, offset + btAddres, writeLen);
               port.serialOutput.flush();
               total -= writeLen;
               if (total == 0) {
                  break;
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      // With a length of 3, `btAddres` ends at 2 and `writeLen` at 1, so `status` becomes 3. If
      // the port was not connected, `run` returned early and `status` is left as `write` set it.
      port.status = btAddres + writeLen;
   }
}
