/**
 * Byte array with a read cursor and a count of valid bytes; the default size is 1024, and both
 * counters start at zero.
 */
public class DataBuffer {
   public byte[] data;
   public int readPos;
   public int length;

   public DataBuffer() {
      this.data = new byte[1024];
      this.readPos = 0;
      this.length = 0;
   }

   public DataBuffer(int size) {
      this.data = new byte[size];
      this.readPos = 0;
      this.length = 0;
   }
}
