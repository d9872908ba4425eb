/*
 * Connects to a paired Bluetooth printer over an RFCOMM socket and moves bytes through the `input`
 * and `output` streams inherited from `Connection`. `connect` finds a bonded device by name or
 * address, opens the socket, then sets `input`, `output` and `connected`; the read and write
 * methods use those streams, and `disconnect` closes the socket. Reads poll `available()` in 100
 * ms steps, and writes are split into 512-byte chunks with pauses between them. The adapter is
 * cached in a static field that the constructor fills, so `connect` finds devices only after an
 * instance has been built.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class BluetoothPort extends Connection {
   /**
    * Shared by all instances. It is null until `isBluetoothReady` first runs, and it stays null on
    * hardware without Bluetooth.
    */
   private static BluetoothAdapter adapter;
   private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

   private BluetoothDevice device;
   private BluetoothSocket socket;

   public BluetoothPort() {
      connected = false;
      isBluetoothReady();
   }

   /**
    * Each entry is the name and address of one bonded device, joined by a comma and ended by a
    * semicolon. The list is empty when there is no adapter. It reads the default adapter directly,
    * so it needs no instance.
    */
   public static ArrayList listPairedDevices() {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      ArrayList btList = new ArrayList();
      if (bluetoothAdapter != null) {
         Set pairedDevices = bluetoothAdapter.getBondedDevices();
         Iterator it = pairedDevices.iterator();
         while (it.hasNext()) {
            BluetoothDevice btDevice = (BluetoothDevice) it.next();
            btList.add(btDevice.getName() + "," + btDevice.getAddress() + ";");
         }
      }
      return btList;
   }

   private static boolean isBluetoothReady() {
      if (adapter == null) {
         adapter = BluetoothAdapter.getDefaultAdapter();
      }
      // True only when an adapter exists and is switched on. The cache is filled even when
      // Bluetooth is off.
      return ( (adapter != null) && (adapter.isEnabled()));
   }

   @Override
   public final int connect(String devPath) {
      // A second `connect` on an open port reports success without touching the socket.
      if (connected) {
         return 1;
      }

      String btAddr = null;
      try {
         if (adapter != null) {
            Iterator it;
            Set pairedDevices = adapter.getBondedDevices();
            int devSize = pairedDevices.size();
            if (devSize > 0) {
               it = pairedDevices.iterator();
               while (it.hasNext()) {
                  BluetoothDevice currDevice = (BluetoothDevice) it.next();
                  // `devPath` may be either the device name or its address, compared ignoring
                  // case, and the first bonded match wins.
                  if ( (currDevice.getName().equalsIgnoreCase(devPath))
                     || (currDevice.getAddress().equalsIgnoreCase(devPath))) {
                     btAddr = currDevice.getAddress();
                     break;
                  }
               }
            }
         }

         // The case of no bonded match, and the case of no cached adapter, both end here and
         // return 0 through the `IOException` handler.
         if (btAddr == null) {
            throw new IOException();
         }

         if (isBluetoothReady()) {
            device = adapter.getRemoteDevice(btAddr);
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
         } else {
            throw new IOException();
         }
      } catch (IllegalArgumentException e) {
         return 0;
      } catch (IOException e) {
         return 0;
      } finally {
         // This runs on every path, including the failure returns, so discovery is cancelled
         // before the socket connect below.
         if (adapter != null) {
            adapter.cancelDiscovery();
         }
      }
      try {
         // Blocks until the link is up or fails. On failure the socket is closed, `connected`
         // stays false and 0 is returned.
         socket.connect();
         input = socket.getInputStream();
         output = socket.getOutputStream();
         connected = true;
         return 1;
      } catch (IOException e) {
         try {
            socket.close();
         } catch (IOException ignored) {
         }
         return 0;
      }
   }

   @Override
   public final int readAvailable(byte[] buff) {
      // Waits at most ten 100 ms pauses, about one second, for the first bytes, then reads only
      // what is already buffered. The result is 0 on timeout, error or interrupt.
      int delay = 0, available;
      try {
         do {
            available = input.available();
            if ((available == 0) && (delay < 10)) {
               delay++;
               Thread.sleep(100);
            } else {
               break;
            }
         } while (true);
         if (available == 0) {
            return 0;
         }
         // The read is capped at `buff.length`, so 300 available bytes and a 256-byte buffer give
         // a 256-byte read.
         return input.read(buff, 0, Math.min(available, buff.length));
      } catch (IOException e) {
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      return 0;
   }

   @Override
   public final int readExact(byte[] buff, int expectedSize) {
      int delay = 0, received, totalReceived = 0;

      try {
         while (true) {
            // wait up to ten times 100 ms for data before each read
            if ((input.available() == 0) && (delay < 10)) {
               delay++;
               Thread.sleep(100);
               continue;
            }

            if (delay >= 10) {
               return 0;
            }

            // Each read asks only for what is still missing, so with 8 expected and 5 received
            // first, the next read asks for 3. The ten-pause budget is counted over the whole call
            // and not reset after a read, so once it is spent the method returns 0, even when some
            // bytes have arrived.
            received = input.read(buff, totalReceived, expectedSize - totalReceived);
            totalReceived += received;
            if (totalReceived == expectedSize) {
               return totalReceived;
            }
         }
      } catch (IOException e) {
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      return 0;
   }

   @Override
   public final int write(byte[] buffer, int offset, int count) {
      // For count 1200 this writes 512, 512 and 176 bytes, with two 100 ms pauses, starting at
      // offset.
      int btBufferLength = 512;
      int sent = 0, position = offset, toSend;
      try {
         toSend = count;
         // send in 512-byte chunks with a pause between them
         while (toSend > btBufferLength) {
            output.write(buffer, position, btBufferLength);
            position += btBufferLength;
            toSend -= btBufferLength;
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               return 0;
            }
         }
         output.write(buffer, position, toSend);
         // `sent` is measured from `offset`, so it equals `count` when every write succeeds. An
         // `IOException` leaves it at 0 even if earlier chunks went out, and an interrupt during a
         // pause also returns 0.
         sent = position + toSend - offset;
      } catch (IOException e) {
      }
      return sent;
   }

   @Override
   public final boolean isOpen() {
      return connected;
   }

   @Override
   public final int disconnect() {
      // Returns 1 even when the port was not connected. Only a failed socket close gives 0.
      int close = 0;
      try {
         if (connected) {
            socket.close();
            connected = false;
         }
         close = 1;
      } catch (IOException e) {
      }
      return close;
   }
}
