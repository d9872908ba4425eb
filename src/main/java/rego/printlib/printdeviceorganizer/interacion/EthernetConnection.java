package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * TCP link to a network printer. A SocketReader queues what the printer sends in receivedChunks,
 * and take hands it out in arrival order.
 */
final class EthernetConnection {
   final ArrayList<byte[]> receivedChunks = new ArrayList<byte[]>();
   private SocketReader reader;

   final boolean open(String host, int port) {
      Socket socket = new Socket();
      try {
         socket.connect(new InetSocketAddress(host, port), 5000);
      } catch (IOException e) {
         return false;
      }
      reader = new SocketReader(this, socket);
      reader.start();
      return true;
   }

   final boolean write(byte[] buffer, int offset, int count) {
      return reader.writeBytes(buffer, offset, count);
   }

   /**
    * Moves up to max queued bytes into buff at offset and returns how many. A chunk taken only in
    * part keeps its rest at the head of the queue.
    */
   final int take(byte[] buff, int offset, int max) {
      int taken = 0;
      synchronized (receivedChunks) {
         while ((taken < max) && !receivedChunks.isEmpty()) {
            byte[] chunk = receivedChunks.get(0);
            int count = Math.min(chunk.length, max - taken);
            System.arraycopy(chunk, 0, buff, offset + taken, count);
            if (count == chunk.length) {
               receivedChunks.remove(0);
            } else {
               byte[] rest = new byte[chunk.length - count];
               System.arraycopy(chunk, count, rest, 0, rest.length);
               receivedChunks.set(0, rest);
            }
            taken += count;
         }
      }
      return taken;
   }

   final void close() {
      reader.closeSocket();
   }
}
