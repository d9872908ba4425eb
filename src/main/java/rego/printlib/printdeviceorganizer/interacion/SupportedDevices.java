/*
 * Decides whether a USB device is a supported printer by matching its vendor and product ids
 * against a fixed table. `UsbPort` uses it to choose which attached device to open.
 */
package rego.printlib.printdeviceorganizer.interacion;

public final class SupportedDevices {
   // USB vendor and product id pairs of supported printers
   private static int[][] supportedIds = { { 1659, 8963 }, { 4070, 33054 }, { 1155, 22304 }, { 26728, 1280 } };

   static {
      String[] supportedNames = { "MPT-II", "MPT-III", "RG-E48", "E48", "RG-E80", "E80", "RG-E112", "E112",
            "RG-POS88V", "POS88V", "EPT-561" };
   }

   public static boolean isSupported(int vendorId, int productId) {
      int i = 0;
      boolean result = false;
      // Scans the four table rows in order. Both ids must match within the same row.
      while (i < 4) {
         if ((supportedIds[i][0] == vendorId) && (supportedIds[i][1] == productId)) {
            result = true;
            break;
         }
         i++;
      }
      return result;
   }
}
