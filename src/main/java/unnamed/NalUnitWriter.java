/*
 * Appends byte ranges into a growable byte array, and does nothing unless started is set; size
 * counts the bytes written so far.
 */
package unnamed;

import java.util.Arrays;

public final class NalUnitWriter {
   public static final byte[] START_CODE = {0, 0, 1};
   public Object buffer;
   public int offset;
   public int size;
   public boolean started;

   public void write(int start, int end, byte[] data) {
      if (this.started) {
         int length = end - start;
         byte[] current = (byte[])this.buffer;
         int capacity = current.length;
         int required = this.size + length;
         // When the array is too small it grows to twice the required size: size 10 plus 6 new
         // bytes with capacity 12 becomes 32.
         if (capacity < required) {
            this.buffer = Arrays.copyOf(current, required + required);
         }

         System.arraycopy(data, start, (byte[])this.buffer, this.size, length);
         this.size += length;
      }
   }
}
