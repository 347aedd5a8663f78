package unnamed;

public final class ByteUtil
{
  private static String[] HEX_DIGITS = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

  public static String toHex(byte b)
  {
    return highNibbleHex(b) + lowNibbleHex(b);
  }

  /**
   * Null or empty input gives null rather than "{ }". For example, {0x1F} becomes "{ 1F }".
   */
  public static String toHexString(byte b[])
  {
    if (b == null || b.length <= 0)
      return null;
    int leng = b.length;
      
    StringBuilder sb = new StringBuilder(leng << 1);

    sb.append("{ ");

    for (int i = 0; i < leng; i++)
    {
      // The mask after the shift clears the sign bits a negative byte would carry, keeping the
      // index between 0 and 15.
      byte nibbleH = (byte) ((byte) ((byte) (b[i] & 0xF0) >>> 4) & 0x0F);
      sb.append(HEX_DIGITS[nibbleH]);

      byte nibbleL = (byte) (b[i] & 0x0F);
      sb.append(HEX_DIGITS[nibbleL]);
      sb.append(" ");
    }

    sb.append("}");

    return sb.toString();
  }

  /**
   * Big-endian: 0x1234 becomes {0x12, 0x34}.
   */
  public static byte[] shortToBytes(short s)
  {
    return new byte[]
    {
      (byte) (s >> 8), (byte) s
    };
  }

  public static int unsigned(byte b)
  {
    return b & 0xff;
  }

  public static byte highNibble(byte b)
  {
    return (byte) ((byte) ((byte) (b & 0xF0) >>> 4) & 0x0F);
  }

  public static byte lowNibble(byte b)
  {
    return (byte) (b & 0x0F);
  }

  public static String highNibbleHex(byte b)
  {
    return HEX_DIGITS[highNibble(b)];
  }

  public static String lowNibbleHex(byte b)
  {
    return HEX_DIGITS[lowNibble(b)];
  }

  /**
   * Copies the characters of the specified string into the byte array, one byte per character.
   * Note that non-ASCII characters are truncated to their low byte!
   * At most min(length, s.length(), dest.length - destOffset) bytes are copied.
   * @param s
   * @param dest
   * @param destOffset
   * @param length
   */
  public static void copyAsciiBytes(String s, byte[] dest, int destOffset, int length)
  {
    if (s == null)
      throw new NullPointerException();

    if (length < 0)
      throw new IllegalArgumentException("length is < 0");

    // A destOffset beyond dest.length makes the bound negative, so nothing is copied.
    int maxToCopy = Math.min(Math.min(length, s.length()), dest.length - destOffset);
    for (int i = 0; i < maxToCopy; i++)
    {
      byte b = (byte) s.charAt(i);
      dest[destOffset + i] = b;
    }

  }
}
