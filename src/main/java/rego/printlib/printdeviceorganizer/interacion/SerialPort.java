/*
 * Opens a serial device node through a native library and talks to a printer on it with software
 * flow control. `connect` parses a path and a baud rate, makes the node readable and writable
 * through su if needed, gets a `FileDescriptor` from native `open`, and starts a
 * `SerialReadThread` that watches incoming bytes. `write` runs a `SerialWriteThread` and joins it.
 * `paused` and `status` are shared by the threads: the read thread sets both, and the write thread
 * obeys `paused` and leaves its byte count in `status`.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort extends Connection {
   static {
      // The native `open` and `close` come from this library, and loading it at class
      // initialisation fails if it is absent.
      System.loadLibrary("serialportprinter");
   }

   private static native FileDescriptor open(String path, int baudrate, int flags);

   private static native void close();

   /**
    * Result slot written by both worker threads and returned by `write`.
    */
   int status = 0;
   /**
    * Set true by the read thread on XOFF. The write thread loops without writing while it is true.
    */
   boolean paused = false;
   protected OutputStream serialOutput;
   private SerialReadThread readThread;
   private SerialWriteThread writeThread;
   private boolean connecting = false;

   @Override
   public final int connect(String devPath) {
      connected = false;
      // `devPath` is the device path, a colon, then the baud rate, for example a path followed by
      // ":9600".
      String[] tokens = devPath.split(":");
      if (tokens == null) {
         return 0;
      }

      File device = new File(tokens[0]);
      int baudrate = Integer.parseInt(tokens[1].trim());
      // try to gain access to the device node through su
      if (!device.canRead() || !device.canWrite()) {
         try {
            Process p = Runtime.getRuntime().exec("/system/bin/su");
            // The path is single-quoted so that spaces or quotes in it cannot split the `chmod`
            // command.
            String cmd = "chmod 777 " + shellQuote(device.getAbsolutePath()) + "\n" + "exit\n";
            p.getOutputStream().write(cmd.getBytes());
            p.getOutputStream().flush();
            // Access is checked again after su exits. A nonzero exit status, or a node that is
            // still unreadable or unwritable, returns 0.
            if ((p.waitFor() != 0) || !device.canRead()) {
               return 0;
            }
            if (!device.canWrite()) {
               return 0;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }
      // A null descriptor from the native side means the open failed and `connected` stays false.
      FileDescriptor nativeFD = open(device.getAbsolutePath(), baudrate, 0);
      if (nativeFD == null) {
         return 0;
      }
      input = new FileInputStream(nativeFD);
      serialOutput = new FileOutputStream(nativeFD);
      connected = true;

      // The read thread starts only after `input` is set, because it polls `port.input` from its
      // first pass.
      readThread = new SerialReadThread(this);
      readThread.start();
      connecting = false;
      return 1;
   }

   @Override
   public final int readAvailable(byte[] buff) {
      int available;
      int read = 0;
      try {
         int recevieBytes = 0;
         // Returns 0 at once when nothing is buffered. Unlike `readExact`, it does not wait.
         available = input.available();
         if (available == 0) {
            return 0;
         }

         do {
            recevieBytes = input.read(buff, read, buff.length);
         } while ((read += recevieBytes) != recevieBytes);
         return read;
      } catch (IOException e) {
         e.printStackTrace();
      }
      return 0;
   }

   @Override
   public final int readExact(byte[] buff, int expectLen) {
      int delay = 0, available, received, bytesRec = 0;

      try {
         // Up to ten 100 ms pauses for the first byte. If none arrives, the result is 0.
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

         // The rest is awaited as the first bytes were: ten pauses of 100 ms in all.
         while ((bytesRec < expectLen) && (delay < 10)) {
            // Each read is capped by what is buffered and what is still missing, so with 10
            // expected and 4 available it reads 4, then at most 6. End of stream stops the loop
            // and returns the partial count.
            if (available == 0) {
               delay++;
               Thread.sleep(100);
            } else if ((received = input.read(buff, bytesRec, Math.min(available, expectLen - bytesRec))) < 0) {
               break;
            } else {
               bytesRec += received;
            }
            available = input.available();
         }
         return bytesRec;
      } catch (IOException e) {
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      return 0;
   }

   @Override
   public final int write(byte[] buffer, int offset, int count) {
      status = 0;
      paused = false;
      // A new thread is made for each call and joined, so `write` is synchronous. `status` and
      // `paused` were reset first so that an earlier XOFF or result does not carry over.
      writeThread = new SerialWriteThread(this, buffer, offset, count);
      writeThread.start();
      try {
         writeThread.join();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      return status;
   }

   @Override
   public final boolean isOpen() {
      return connected;
   }

   @Override
   public final int disconnect() {
      // Native `close` takes no descriptor, and `disconnect` always reports 1.
      close();
      connected = false;
      return 1;
   }

   private static String shellQuote(String value) {
      // Wraps the value in single quotes and turns each embedded quote into close, escaped quote
      // and reopen, so a'b becomes 'a'\''b'.
      return "'" + value.replace("'", "'\\''") + "'";
   }
}
