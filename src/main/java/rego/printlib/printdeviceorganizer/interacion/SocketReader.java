/*
 * Serves one socket of an `EthernetConnection`. The thread copies each chunk read from the socket
 * into a new array and appends it to the owner's `receivedChunks`, while `writeBytes` and
 * `closeSocket` let the owner send data and shut the socket. Appends are synchronized on that
 * list, so code in the owner that reads it must lock the same object. The loop ends when a read
 * throws, which closing the socket causes.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketReader extends Thread {
   private final Socket socket;
   private final InputStream input;
   private final OutputStream output;
   private EthernetConnection owner;

   public SocketReader(EthernetConnection device, Socket socket) {
      owner = device;
      this.socket = socket;

      // A stream whose lookup did not complete stays null. The failure is only logged.
      OutputStream ou = null;
      InputStream in = null;
      try {
         in = socket.getInputStream();
         ou = socket.getOutputStream();
      } catch (IOException exception) {
         Log.e("REGOLIB", "temp sockets not created", exception);
      }
      this.input = in;
      this.output = ou;
   }

   public final void closeSocket() {
      try {
         socket.close();
      } catch (IOException exception) {
         Log.e("REGOLIB", "close() of connect socket failed", exception);
      }
   }

   /**
    * Reports a failed write as false instead of throwing, so the caller learns of a broken link
    * from the result.
    */
   public final boolean writeBytes(final byte[] buffer, int offset, int len) {
      try {
         output.write(buffer, offset, len);
         return true;
      } catch (IOException exception) {
         Log.e("REGOLIB", "Exception during write", exception);
         return false;
      }
   }

   @Override
   public final void run() {
      byte[] buffer = new byte[1024];

      while (true) {
         try {
            // Blocks until data arrives. Only positive counts are stored.
            int bytes = input.read(buffer);
            if (bytes > 0) {
               synchronized (owner.receivedChunks) {
                  // A fresh array sized to the count is stored because the 1024-byte buffer is
                  // reused on the next read, so a 300-byte read adds a 300-byte array.
                  byte[] receivedBuffer = new byte[bytes];
                  for (int i = 0; i < bytes; i++) {
                     receivedBuffer[i] = buffer[i];
                  }
                  owner.receivedChunks.add(receivedBuffer);
               }
            }
         } catch (IOException exception) {
            Log.e("REGOLIB", "disconnected", exception);
            break;
         }
      }
   }
}
