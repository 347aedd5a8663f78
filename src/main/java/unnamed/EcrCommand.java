package unnamed;

public class EcrCommand {

    /** Tipul comenzii. */
    protected byte type;
    /**
     * Numarul de secventa al comenzii in frame.
     */
    public int sequence;

    /** Informatia comenzii. */
    protected byte[] data;

    /**
     * Construieste frame-ul pt secventa <code>sequence</code> si informatia <code>data</code>.
     */
    public final byte[] buildFrame() {
        int lungime = 10;
        if (this.data != null) {
            lungime += this.data.length;
        }

        byte[] result = new byte[lungime];

        result[0] = (byte) 0x01;
        result[1] = (byte) (lungime - 6 + 0x20);
        result[2] = (byte) sequence;
        result[3] = this.type;

        if (this.data != null) {
            System.arraycopy(this.data, 0, result, 4, this.data.length);
        }

		// terminator date, suma de control si sfarsit de frame
        result[lungime - 6] = 0x05;

        long sum = 0;
        // Adds up bytes 1 through the 0x05 marker as unsigned values, so data bytes above 0x7F
        // count as 0x80-0xFF.
        for (int i = 1; i < lungime - 5; i++) {
            sum += result[i] & 0xFF;
        }

        result[lungime - 1] = 3;
        // Writes the sum as four hex digits, each offset from 0x30 with the low digit last; e.g. a
        // sum of 0x1A3 gives 0x30,0x31,0x3A,0x33.
        result[lungime - 2] = (byte) ((sum % 16) + 0x30);
        sum /= 16;
        result[lungime - 3] = (byte) ((sum % 16) + 0x30);
        sum /= 16;
        result[lungime - 4] = (byte) ((sum % 16) + 0x30);
        sum /= 16;
        result[lungime - 5] = (byte) ((sum % 16) + 0x30);

        return result;
    }
}
