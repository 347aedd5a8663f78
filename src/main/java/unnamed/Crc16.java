/*
 * Computes a 16-bit CRC over the first length bytes of an array, using a 256-entry table shared by
 * all instances.
 */
package unnamed;

public final class Crc16 {
   private static short[] crcTable = new short[256];

   public Crc16() {
      buildTable();
   }

   // Table-driven CRC-16 with polynomial 0x8001
   private static void buildTable() {
      for(int index = 0; index < 256; ++index) {
         int crc = index << 8;

         for(byte bit = 8; bit > 0; --bit) {
            if((crc & 0x8000) != 0) {
               crc = (crc << 1 ^ 0x8001) & 0xffff;
            } else {
               crc = (crc << 1) & 0xffff;
            }
         }

         crcTable[index] = (short)crc;
      }

   }

   public static short checksum(byte[] data, int length) {
      int crc = 0;

      for(int i = 0; i < length; ++i) {
         // Bits above 16 build up in crc but never reach the index, which is masked to 8 bits, or
         // the short result.
         int tableIndex = (data[i] ^ crc >> 8) & 255;
         crc = crcTable[tableIndex] ^ crc << 8;
      }

      return (short)crc;
   }
}
