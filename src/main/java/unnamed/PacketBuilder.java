/*
 * Builds the 69-byte frames sent by OptimusDriver: byte 0 is STX (2), bytes 1 to 3 are type
 * letters, the fields are padded with spaces, byte 64 is ETX (3), and bytes 65 to 68 hold four
 * checksum characters from appendChecksum. buildStatusFrame and buildPaymentFrame fill whole
 * frames, while the driver lays out its other frames itself and only calls appendChecksum. The
 * static methods each return a Response with one status.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

public final class PacketBuilder {
    /**
     * Reused by every appendChecksum call and reset to 0 at its start, so a builder makes one
     * frame at a time.
     */
    private Checksum checksumState;
    /**
     * Public and shared by all instances, and sent unchanged after each ENQUIRE, so any change to
     * its contents changes every later reset.
     */
    public static byte[] resetFrame;

    static {
        PacketBuilder.resetFrame = new byte[]{2, 83, 113, 49, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 3, 48, 48, 54, 68};
    }

    public PacketBuilder() {
        this.checksumState = new Checksum();
    }

    /**
     * Sums the payments per type and ignores any other type. If totalSum exceeds all payments
     * together, the gap goes to cash: a total of 100.00 with a 30.00 card payment gives 70.00
     * cash. An overpayment is left as it is, and null or empty payments put the whole total in
     * cash.
     */
    public final byte[] buildPaymentFrame(final double totalSum, final Vector payments) {
        double sumCash = 0.0;
        double sumCheck = 0.0;
        double sumCc = 0.0;
        double sumTicket = 0.0;
        double sumCard = 0.0;
        if (payments != null && payments.size() > 0) {
            for (int i = 0; i < payments.size(); ++i) {
                final PaymentLine payment = (PaymentLine) payments.get(i);
                final PaymentType2 type = payment.getType();
                final double value = payment.getValue();
                if (type == PaymentType2.CASH) {
                    sumCash += value;
                } else if (type == PaymentType2.CHECK) {
                    sumCheck += value;
                } else if (type == PaymentType2.CC) {
                    sumCc += value;
                } else if (type == PaymentType2.COUPON) {
                    sumTicket += value;
                } else if (type == PaymentType2.CARD) {
                    sumCard += value;
                }
            }
        }
        if (totalSum > sumCash + sumCheck + sumCc + sumTicket + sumCard) {
            sumCash += totalSum - sumCash - sumCheck - sumCc - sumTicket - sumCard;
        }
        final byte[] buffer = new byte[69];
        Arrays.fill(buffer, (byte) 32);
        buffer[0] = 2;
        buffer[1] = 68;
        buffer[2] = 113;
        buffer[3] = 52;
        // Fields end just before bytes 14 (total), 24 (cash), 34 (check), 44 (CC), 54 (coupon) and
        // 64 (card). Cash is always written, even at 0, while the other four stay spaces unless
        // positive.
        String price = NumberFormatUtils.formatInteger(totalSum).replace(".", "");
        System.arraycopy(price.getBytes(), 0, buffer, 14 - price.length(), price.length());
        price = NumberFormatUtils.formatInteger(sumCash).replace(".", "");
        System.arraycopy(price.getBytes(), 0, buffer, 24 - price.length(), price.length());
        if (sumCheck > 0.0) {
            price = NumberFormatUtils.formatInteger(sumCheck).replace(".", "");
            System.arraycopy(price.getBytes(), 0, buffer, 34 - price.length(), price.length());
        }
        if (sumCc > 0.0) {
            price = NumberFormatUtils.formatInteger(sumCc).replace(".", "");
            System.arraycopy(price.getBytes(), 0, buffer, 44 - price.length(), price.length());
        }
        if (sumTicket > 0.0) {
            price = NumberFormatUtils.formatInteger(sumTicket).replace(".", "");
            System.arraycopy(price.getBytes(), 0, buffer, 54 - price.length(), price.length());
        }
        if (sumCard > 0.0) {
            price = NumberFormatUtils.formatInteger(sumCard).replace(".", "");
            System.arraycopy(price.getBytes(), 0, buffer, 64 - price.length(), price.length());
        }
        buffer[64] = 3;
        this.appendChecksum(buffer);
        return buffer;
    }

    /**
     * Only the framing and type byte '3' are set; every field stays a space.
     */
    public final byte[] buildStatusFrame() {
        final byte[] buffer = new byte[69];
        Arrays.fill(buffer, (byte) 32);
        buffer[0] = 2;
        buffer[1] = 68;
        buffer[2] = 113;
        buffer[3] = 51;
        buffer[64] = 3;
        this.appendChecksum(buffer);
        return buffer;
    }

    /**
     * XORs bytes 1 to 64, the type letters through ETX, each shifted left by (i-1) % 9: byte 1 is
     * not shifted, byte 2 moves by one bit, byte 10 is not shifted again. A shift of at most 8
     * keeps each term at or below 0xFF00, so crc stays within 16 bits. The two bytes from getCrc
     * are written as four characters, the high then the low nibble of each. The array must hold 69
     * bytes with ETX already at 64.
     */
    public final void appendChecksum(final byte[] data) {
        this.checksumState.crc = 0;
        for (int i = 1; i < 65; ++i) {
            final Checksum checksumState = this.checksumState;
            checksumState.crc ^= (int) (data[i] & 0xFF) << (i - 1) % 9;
        }
        final byte[] stringBytes = this.checksumState.getCrc();
        data[65] = (byte) ByteUtil.highNibbleHex(stringBytes[0]).charAt(0);
        data[66] = (byte) ByteUtil.lowNibbleHex(stringBytes[0]).charAt(0);
        data[67] = (byte) ByteUtil.highNibbleHex(stringBytes[1]).charAt(0);
        data[68] = (byte) ByteUtil.lowNibbleHex(stringBytes[1]).charAt(0);
    }

    /**
     * This and the factories below each return a new Response with one status; only packedResponse
     * also sets a payload.
     */
    public static Response ackResponse() {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.ACK;
        return responseFrame;
    }

    public static Response nackResponse() {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.NACK;
        return responseFrame;
    }

    public static Response endResponse() {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.END;
        return responseFrame;
    }

    public static Response errorResponse() {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.ERROR;
        return responseFrame;
    }

    public static Response enquiryResponse() {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.ENQUIRE;
        return responseFrame;
    }

    /**
     * Stores the given array itself as the payload.
     */
    public static Response packedResponse(final byte[] payload) {
        final Response responseFrame = new Response();
        responseFrame.status = ResponseType.PACKED;
        responseFrame.payload = payload;
        return responseFrame;
    }
}
