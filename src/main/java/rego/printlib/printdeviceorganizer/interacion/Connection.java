package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the printer ports. The ports implement the raw calls; the sessions and commands use
 * open, read, isConnected and clearInput, which go through them.
 */
public abstract class Connection {
   protected boolean connected;
   protected InputStream input;
   protected OutputStream output;

   /**
    * Returns 1 when the port is open, 0 otherwise.
    */
   public abstract int connect(String devPath);

   /**
    * Reads what the printer has sent so far into buff and returns the count.
    */
   public abstract int readAvailable(byte[] buff);

   /**
    * Reads expectedSize bytes into buff and returns that count, or 0 when they did not come.
    */
   public abstract int readExact(byte[] buff, int expectedSize);

   public abstract int write(byte[] buffer, int offset, int count);

   public abstract boolean isOpen();

   public abstract int disconnect();

   public final int open(String devPath) {
      return connect(devPath);
   }

   /**
    * A size of 0 takes whatever has arrived; any other size waits for exactly that many bytes.
    */
   public final int read(byte[] buff, int size) {
      if (size == 0) {
         return readAvailable(buff);
      }
      return readExact(buff, size);
   }

   public final boolean isConnected() {
      return isOpen();
   }

   /**
    * Drops whatever the printer sent before, so the next read sees only the reply to the next
    * write. buff only receives the dropped bytes.
    */
   public final void clearInput(byte[] buff) {
      readAvailable(buff);
   }
}
