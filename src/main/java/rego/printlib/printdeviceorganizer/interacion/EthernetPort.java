/*
 * Serves a network printer through an EthernetConnection whose background reader queues incoming
 * bytes. The reads here poll that queue with take, sleeping 100 ms after each empty poll, and
 * disconnect closes the socket.
 */
package rego.printlib.printdeviceorganizer.interacion;

/**
 * Network printer port. The device path is "ip:port", for example "192.168.1.20:9100".
 */
public final class EthernetPort extends Connection {
   private EthernetConnection link;

   @Override
   public final int connect(String devPath) {
      if (connected) {
         return 1;
      }
      String[] tokens = devPath.split(":");
      // The link is stored only after open succeeds, so a failed connect leaves the port closed
      // and returns 0.
      EthernetConnection candidate = new EthernetConnection();
      if (!candidate.open(tokens[0], Integer.parseInt(tokens[1].trim()))) {
         return 0;
      }
      link = candidate;
      connected = true;
      return 1;
   }

   @Override
   public final int readAvailable(byte[] buff) {
      // Like the Bluetooth port: waits up to 1 s for the first bytes.
      int received = 0;
      for (int delay = 0; (received == 0) && (delay <= 10); delay++) {
         received = link.take(buff, 0, buff.length);
         if (received == 0) {
            pause();
         }
      }
      return received;
   }

   @Override
   public final int readExact(byte[] buff, int expectedSize) {
      int total = 0;
      int delay = 0;
      // Empty polls are counted over the whole call and are not reset when bytes arrive. After ten
      // pauses (about 1 s), the eleventh empty poll returns 0, and any bytes already taken stay in
      // buff.
      while (total < expectedSize) {
         int received = link.take(buff, total, expectedSize - total);
         total += received;
         if (received == 0) {
            if (delay++ >= 10) {
               return 0;
            }
            pause();
         }
      }
      return total;
   }

   @Override
   public final int write(byte[] buffer, int offset, int count) {
      if (link.write(buffer, offset, count)) {
         return count;
      }
      return 0;
   }

   @Override
   public final boolean isOpen() {
      return connected;
   }

   @Override
   public final int disconnect() {
      if (connected) {
         link.close();
         connected = false;
      }
      return 1;
   }

   private static void pause() {
      try {
         // The interrupt flag is set again so callers can see it, and the polling loop still goes
         // on.
         Thread.sleep(100);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
