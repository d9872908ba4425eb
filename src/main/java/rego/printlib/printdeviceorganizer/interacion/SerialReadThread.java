/*
 * Background loop that reads the serial input one byte at a time and turns printer control bytes
 * into state on the owning `SerialPort`. XOFF and XON set `paused`, which `SerialWriteThread`
 * checks before each byte. Byte 18 clears `status`, and any other byte sets it to 3. The loop runs
 * until the stream throws or the thread is interrupted.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;

final class SerialReadThread extends Thread {
   private SerialPort port;
   /**
    * A one-byte buffer, so every incoming byte is handled on its own.
    */
   private byte[] buffer = new byte[1];
   private int bytesRead;

   SerialReadThread(SerialPort port) {
      this.port = port;
   }

   @Override
   public final void run() {
      try {
         while (true) {
            if (port.input.available() > 0) {
               bytesRead = port.input.read(buffer, 0, buffer.length);
               if (bytesRead != 0) {
                  // DC3 (XOFF) pauses writing, DC1 (XON) resumes it
                  if (buffer[0] == 19) {
                     port.paused = true;
                  } else if (buffer[0] == 17) {
                     port.paused = false;
                  } else if (buffer[0] == 18) {
                     port.status = 0;
                  } else {
                     port.status = 3;
                  }
               }
            } else {
               try {
                  // Sleeps 10 ms when idle to avoid spinning. The thread ends on IOException or interrupt.
                  Thread.sleep(10);
               } catch (InterruptedException e) {
                  // Sets the interrupt flag again, then leaves the loop so the thread ends.
                  Thread.currentThread().interrupt();
                  break;
               }
            }
         }
      } catch (IOException e) {
      }
      Log.d("rego", "readThread exit");
   }
}
