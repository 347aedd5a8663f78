/*
 * Holds the outcome of one exchange with the cash register: either a status code alone or a parsed
 * reply frame.
 */
package unnamed;

public final class EcrResponse {

    public int sequence;
    public int result;

    private static int ACK = 0x01;
    public static int NACK = 0x02;
    public static int TIMEOUT = 0x03;
    public static int ERROR = 0x04;

    public EcrResponse(final int result) {
        this.result = result;
    }

    /**
     * @param receivedBytes frame-ul primit de la casa
     */
    public EcrResponse(byte[] receivedBytes) {
        // A response built from a frame is always ACK; only the sequence is kept, and the data
        // segments are just printed.
        this.result = ACK;
        // Byte 1 holds the length plus 0x20, so 0x2A gives 10; the search for 0x04 stops before
        // that index.
        int length = receivedBytes[1];
        length -= 0x20;
        this.sequence = receivedBytes[2];

        //cauta separatorul 0x04 de dupa date
        int lastIndex = 0;
        int restarting = 0;
        for (int i = 3; i < length; i++) {
            if (receivedBytes[i] == 0x04) {
                lastIndex = i - 1;
                restarting = i + 1;
                break;
            }
        }

        //primul segment al datelor
        if (4 < lastIndex) {
            byte[] data = new byte[lastIndex - 4];
            System.arraycopy(receivedBytes, 4, data, 0, data.length);
            System.out.println("am primit data " + new String(data));
        }

        //al doilea segment al datelor
        byte[] eastData = new byte[6];
        // Copies six bytes after the separator. With no separator, restarting stays 0, so bytes 0
        // to 5 are printed, and a shorter array throws.
        System.arraycopy(receivedBytes, restarting, eastData, 0, 6);
        System.out.println("am primit data " + new String(eastData));

    }

}
