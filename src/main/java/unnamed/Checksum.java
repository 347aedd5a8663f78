/*
 * Holds a running CRC value and exposes its low 16 bits, cut off by the short cast, as two bytes
 * through ByteUtil.shortToBytes.
 */
package unnamed;

public final class Checksum {
    int crc = 0;

    final public byte[] getCrc() {
        return ByteUtil.shortToBytes((short)this.crc);
    }

    @Override
    public final String toString() {
        return "crc: " + ByteUtil.toHexString(getCrc());
    }
}
