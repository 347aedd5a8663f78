/*
 * Builds the framed packet for a fiscal command whose code comes from CMD and whose payload comes
 * from the subclass's buildData. The frame writes length, sequence and command as digits offset by
 * 0x30, then data, a 0x05 marker, a four-digit checksum from PrinterUtils.computeCrc and a 0x03
 * stop byte. The checksum is also stored in the inherited crc field. Equality depends only on
 * class and positionForCompare.
 */
package unnamed;

public abstract class FiscalCommand extends PrinterCommand {
    private static final byte EMPTY_DATA_LENGTH = 16;
    protected static final long serialVersionUID = -1436793500034970879L;
    public int CMD;
    private int positionForCompare;

    @Override
    public byte[] getBytes(final int address) {
        final byte[] data = buildData();

        //start byte
        final byte[] result = new byte[EMPTY_DATA_LENGTH + data.length];

        // 16 fixed bytes surround the data; with 3 data bytes the frame is 19 long and LEN is
        // 32+13=45, written as 0x30 0x30 0x32 0x3D.
        result[0] = (byte) (0x01);
        //LEN
        byte[] elem = getCmdArray(32 + (result.length - 6));
        System.arraycopy(elem, 0, result, 1, elem.length);
        //NUM.SEQ
        result[5] = (byte) (32 + address);
        elem = getCmdArray(CMD);
        System.arraycopy(elem, 0, result, 6, elem.length);
        //data

        if (data.length > 0) {
            System.arraycopy(data, 0, result, 10, data.length);
        }

        //end-of-data byte
        result[result.length - 6] = (byte) 0x05;
        //crc
        final byte[] localCrc = PrinterUtils.computeCrc(result);
        this.crc = localCrc;
        System.arraycopy(localCrc, 0, result, result.length - 5, 4);
        //stop byte
        result[result.length - 1] = (byte) (0x03);

        return result;
    }

    /**
     * Writes the low 16 bits of aCmd as four digits, most significant first, each added to 0x30,
     * so digits 10 to 15 become 0x3A to 0x3F.
     */
    private byte[] getCmdArray(int aCmd) {
        byte[] result = new byte[4];

        for (int i = 3; i >= 0; i--) {
            byte current = (byte) (aCmd % 16);
            result[i] = (byte) (current + 0x30);
            aCmd /= 16;
        }
        System.out.println();
        return result;
    }

    @Override
    public abstract byte[] buildData();

    public int getPositionForCompare() {
        return positionForCompare;
    }

    public void setPositionForCompare(final int positionForCompare) {
        this.positionForCompare = positionForCompare;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FiscalCommand that = (FiscalCommand) o;

        if (positionForCompare != that.positionForCompare) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return positionForCompare;
    }

    public int getCMD() {
        return this.CMD;
    }
}
