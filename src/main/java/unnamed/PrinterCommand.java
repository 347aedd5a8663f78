/*
 * Base for serializable printer commands: subclasses supply the payload through buildData, and
 * getBytes wraps it in a frame with a one-byte length, a sequence byte from the address, a 0x05
 * marker, a four-digit checksum and a 0x03 stop byte. It also tracks a retry counter, a
 * last-command flag, a start time and a results folder for the caller.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public abstract class PrinterCommand implements Serializable {
    private static final byte SENT_CMD_LENGTH = 9;
    protected static final long serialVersionUID = -1436793500034970879L;
    protected byte[] crc;
    private int errCount = 0;
    private boolean isLast;
    private Date initiatedAt;
    private String resultsFolder;

    public byte[] getBytes(final int address) {
        final byte[] data = buildData();

        //start byte
        final byte[] result = new byte[SENT_CMD_LENGTH + data.length];
        // With 2 data bytes the frame is 11 long and the single LEN byte is 32+5=37.
        result[0] = (byte) (0x01);
        //LEN
        result[1] = (byte) (32 + (result.length - 6));
        //NUM.SEQ
        result[2] = (byte) (32 + address);
        //data
        System.arraycopy(data, 0, result, 3, data.length);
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
     * Rebuilds the whole frame only to refresh crc, using any subclass override of getBytes; the
     * address byte is part of the checksum, so the result depends on address.
     */
    public byte[] getCrc(final int address) {
        getBytes(address);
        return this.crc;
    }

    protected abstract byte[] buildData();

    public void increaseErrCount() {
        errCount += 1;
    }

    public int getErrCount() {
        return errCount;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(final boolean aLast) {
        isLast = aLast;
    }

    public void clearErrors() {
        errCount = 0;
    }

    public Date getInitiatedAt() {
        return initiatedAt;
    }

    public void setInitiatedAt(final Date initiatedAt) {
        this.initiatedAt = initiatedAt;
    }

    public String getResultsFolder() {
        return resultsFolder;
    }

    public void setResultsFolder(final String resultsFolder) {
        this.resultsFolder = resultsFolder;
    }

}
