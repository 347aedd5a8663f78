/*
 * Serializable base for printer commands. Subclasses set command and, optionally, data. getBytes
 * frames them with a header, a checksum and a terminator. packetNo and errorCount are kept for the
 * code that sends the packet.
 */
package unnamed;

import java.io.Serializable;

public class Packet implements Serializable
{
  protected String command;
  protected byte[] data;
  protected int packetNo;
  protected String logDetails = "NOT SET";

  public String getLogDetails() {
    return this.logDetails;
  }
  public void setLogDetails(String logDetails) {
    this.logDetails = logDetails;
  }

  private int errorCount = 0;

  public void increaseErrorCount() {
    this.errorCount += 1;
  }

  public int getErrorCount()
  {
    return this.errorCount;
  }

  public int getPacketNo()
  {
    return this.packetNo;
  }
  public void setPacketNo(int packetNo) {
    this.packetNo = packetNo;
  }
  public byte[] getData() {
    return this.data;
  }
  public void setData(byte[] data) {
    this.data = data;
  }

  public byte[] getBytes() 
  {
    // The frame is the 4 header bytes, the 2 command bytes, the data, 1 checksum byte and 3
    // terminator bytes. That is 10 bytes plus the data length, so no data gives 10 bytes.
    int i = 10;
    if (this.data != null)  
      i += this.data.length;
    byte[] bytes = new byte[i];
    // antetul pachetului
    bytes[0] = -64;
    // Only the low 8 bits are kept, so packet number 300 is sent as 44.
    bytes[1] = (byte)this.packetNo;
    bytes[2] = -86;
    bytes[3] = 85;
    // Exactly two bytes of the command are copied. A command shorter than two bytes throws
    // ArrayIndexOutOfBoundsException.
    System.arraycopy(this.command.getBytes(), 0, bytes, 4, 2); // codul comenzii, 2 octeti
    if (this.data != null)
    {
      System.arraycopy(this.data, 0, bytes, 6, this.data.length);
    }
    // terminatorul pachetului
    bytes[(i - 3)] = -64;
    bytes[(i - 2)] = -64;
    bytes[(i - 1)] = -64;
    // The sum covers every byte, including the terminators and the checksum slot, which is still
    // 0. The bytes are added as signed values.
    long j = 0L;
    for (int k = 0; k < i; k++)
      j += bytes[k];
    // The remainder keeps the sign of the sum. A sum of 300 gives 44 and a checksum of ~44 = -45,
    // while a sum of -300 gives -44 and a checksum of 43.
    j %= 256L;

    // suma de control: complementul sumei octetilor modulo 256
    bytes[(i - 4)] = ((byte)(int)(~(byte)(int)j));
    return bytes;
  }
}
