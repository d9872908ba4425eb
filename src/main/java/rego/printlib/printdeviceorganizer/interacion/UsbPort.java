/*
 * Talks to the first attached USB printer whose ids `SupportedDevices` accepts, using the Android
 * USB host API. `connect` finds the device, records its IN and OUT endpoints, opens it and claims
 * an interface. The read methods send a control transfer, wait 100 ms, then bulk-read from the IN
 * endpoint, and `write` bulk-sends 50-byte chunks to the OUT endpoint. `DeviceOrganizer.context`
 * must be set, and USB permission granted, before `connect`.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

import rego.printlib.printdeviceorganizer.device.DeviceOrganizer;

public final class UsbPort extends Connection {
   private UsbEndpoint inEndpoint;
   private UsbEndpoint outEndpoint;
   private UsbDeviceConnection connection;
   private UsbManager usbManager = null;
   private UsbDevice usbDevice = null;
   private boolean forceClaim = true;

   @Override
   public final int connect(String devPath) {
      // "usb" is the name of the system USB service.
      usbManager = (UsbManager) DeviceOrganizer.context.getSystemService("usb");
      if (usbManager == null) {
         return 0;
      }
      HashMap usbDeviceList = usbManager.getDeviceList();
      boolean hasDevice = false;
      if (!usbDeviceList.isEmpty()) {
         for (Iterator deviceIterator = usbDeviceList.values().iterator(); deviceIterator.hasNext();) {
            UsbDevice tmpDevice = (UsbDevice) deviceIterator.next();
            // Only the first supported device in the map's iteration order is used.
            if (SupportedDevices.isSupported(tmpDevice.getVendorId(), tmpDevice.getProductId())) {
               usbDevice = tmpDevice;
               hasDevice = true;
               break;
            }
         }
      }

      // Permission is only checked here, never requested, so without it `connect` returns 0.
      if ( (!hasDevice) || (!usbManager.hasPermission(usbDevice))) {
         return 0;
      }

      UsbInterface iface;
      if (usbDevice != null) {
         for (int intIndex = 0; intIndex < usbDevice.getInterfaceCount(); intIndex++) {
            iface = usbDevice.getInterface(intIndex);
            for (int epIndex = 0; epIndex < iface.getEndpointCount(); epIndex++) {
               // A later endpoint of the same direction overwrites an earlier one.
               UsbEndpoint currentEndPoint = iface.getEndpoint(epIndex);
               if (currentEndPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                  inEndpoint = currentEndPoint;
               } else if (currentEndPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                  outEndpoint = currentEndPoint;
               }
            }

            // Opening happens inside the interface loop, so the first interface whose open
            // succeeds is claimed and the method returns. If opening fails, the next interface is
            // scanned and the open is tried again. With `forceClaim` true, Android may detach a
            // kernel driver to claim it.
            connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
               connection.claimInterface(iface, forceClaim);
               connected = true;
               return 1;
            }
         }
      }
      connected = false;
      return 0;
   }

   @Override
   public final int readAvailable(byte[] buffer) {
      byte[] usbBuffer = new byte[buffer.length];
      int requested = buffer.length;
      int val = 192;
      int in = 3;
      int idx = 0;
      int len = requested;
      // The control transfer uses `buffer` itself as its data area, with a length equal to the
      // buffer size.
      connection.controlTransfer(val, in, len, idx, buffer, requested, 1000);
      try {
         Thread.sleep(100);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      // The bulk result lands in `usbBuffer` and is copied over the start of `buffer`. The count
      // returned is negative when the transfer fails.
      int returenValue = connection.bulkTransfer(inEndpoint, usbBuffer, usbBuffer.length, 1000);
      for (int i = 0; i < returenValue; i++) {
         buffer[i] = usbBuffer[i];
      }
      return returenValue;
   }

   @Override
   public final int readExact(byte[] buffer, int expectedSize) {
      byte[] usbBuffer = new byte[expectedSize];
      int received;
      int total = 0;
      connection.controlTransfer(192, 3, expectedSize, 0, buffer, expectedSize, 1000);
      try {
         Thread.sleep(100);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }

      for (;;) {
         // Chunks are appended at `total` until `expectedSize` is reached. With 8 expected and
         // chunks of 4 and 4, the result is 8. A -1 ends the loop and returns the partial count.
         received = connection.bulkTransfer(inEndpoint, usbBuffer, usbBuffer.length, 1000);
         if (received == -1) {
            break;
         }
         int i = 0;
         int y = total;
         while (y < total + received) {
            buffer[y] = usbBuffer[i];
            i++;
            y++;
         }
         total += received;
         if (total == expectedSize) {
            break;
         }
      }
      return total;
   }

   @Override
   public final int write(byte[] buffer, int offset, int count) {
      // sent starts at offset, so offset is taken off the result. Offset 10 and count 120 send 50,
      // 50 and 20 bytes and return 120.
      int sent = offset;
      int toSend = count;
      int chunkSize = 50;
      byte[] sendBuffer;

      do {
         if (toSend <= chunkSize) {
            sendBuffer = new byte[toSend];
         } else {
            sendBuffer = new byte[chunkSize];
         }
         for (int i = sent; i < sendBuffer.length + sent; i++) {
            sendBuffer[i - sent] = buffer[i];
         }
         int bulkValue = connection.bulkTransfer(outEndpoint, sendBuffer, sendBuffer.length, 1000);
         // A failed or empty transfer stops sending, and the result then counts only the chunks
         // already sent. A count of 0 sends one empty transfer and returns 0.
         if (bulkValue <= 0) {
            break;
         }
         sent += bulkValue;
         toSend -= bulkValue;

         if (toSend == 0) {
            break;
         }

         // A 3 ms pause between chunks. An interrupt stops sending and returns what was sent so
         // far.
         try {
            Thread.sleep(3);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            break;
         }
      } while (true);
      return sent - offset;
   }

   @Override
   public final boolean isOpen() {
      return connected;
   }

   @Override
   public final int disconnect() {
      // Releases every interface of the device, not only the claimed one, then closes the
      // connection. The method returns 1 in all cases, including when nothing was open.
      if (!((connection == null) || !connected)) {
         for (int intIndex = 0; intIndex < usbDevice.getInterfaceCount(); intIndex++) {
            connection.releaseInterface(usbDevice.getInterface(intIndex));
         }
         connection.close();
         connected = false;
      }
      connected = false;
      return 1;
   }
}
